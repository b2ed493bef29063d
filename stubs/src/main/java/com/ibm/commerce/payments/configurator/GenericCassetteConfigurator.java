// Stand-in for the payment server's configurator, written for this project from the cassette configurator's calls.
package com.ibm.commerce.payments.configurator;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.supervisor.PaymentServer;

import java.sql.Connection;

/**
 * Migrates a cassette's database to this release: creates the server's and the cassette's tables
 * that are missing. main(configuratorClass [version]) runs a cassette's configurator on the
 * server's database (the same settings as the server).
 */
public class GenericCassetteConfigurator {

    public void migrate(IDatabase database, String currentVersion) throws MigrationErrorException {
        try {
            PaymentServer.createTables(database.getConnection());
        } catch (Exception e) {
            Trace.exception(e, 3);
            throw new MigrationErrorException();
        }
    }

    public static void main(String[] args) throws Exception {
        try (Connection connection = ETillArchive.getConnection()) {
            GenericCassetteConfigurator configurator = (GenericCassetteConfigurator)
                Class.forName(args[0]).getDeclaredConstructor().newInstance();
            configurator.migrate(() -> connection, args.length > 1 ? args[1] : null);
            System.out.println("migrated with " + args[0]);
        }
    }
}
