// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.payapi;

/** The payment API's constants. The cassette uses none of them by name. */
public interface PaymentAPIConstants {
}
