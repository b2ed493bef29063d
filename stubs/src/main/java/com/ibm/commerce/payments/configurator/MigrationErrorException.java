// Stand-in for the payment server's configurator, written for this project from the cassette configurator's calls.
package com.ibm.commerce.payments.configurator;

/** A migration failed; what failed was traced. */
public class MigrationErrorException extends Exception {
}
