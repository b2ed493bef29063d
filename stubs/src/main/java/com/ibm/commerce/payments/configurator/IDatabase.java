// Stand-in for the payment server's configurator, written for this project from the cassette configurator's calls.
package com.ibm.commerce.payments.configurator;

import java.sql.Connection;
import java.sql.SQLException;

/** The database a migration works on. */
public interface IDatabase {

    Connection getConnection() throws SQLException;
}
