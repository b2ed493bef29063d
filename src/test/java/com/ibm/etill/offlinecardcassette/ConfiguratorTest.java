/*
 * Runs the cassette configurator against a table in an older key layout and checks that the key
 * moves into ETKEY and the old table is dropped. A second run, followed by starting and stopping a
 * server, must still leave exactly one key with the same bytes. So neither the repeat run nor the
 * server start adds a key.
 */
package com.ibm.etill.offlinecardcassette;

import com.ibm.commerce.payments.configurator.GenericCassetteConfigurator;
import com.ibm.etill.framework.supervisor.PaymentServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The configurator's migration of an older release's key table, on a database of its own. */
public class ConfiguratorTest {

    private static final String[] MIGRATE =
        {"com.ibm.etill.offlinecardcassette.configurator.OfflineCardCassetteConfigurator"};

    @Test
    public void migrationMovesTheOldKeyOnceAndTheCassetteStartsWithIt() throws Exception {
        // The database name differs from the one ServerTestBase uses. DB_CLOSE_DELAY=-1 keeps the
        // H2 in-memory data alive between the separate connections of the steps below.
        System.setProperty("etill.url", "jdbc:h2:mem:configurator;DB_CLOSE_DELAY=-1");
        ServerTestBase.update("CREATE TABLE OFFLINECARDKEY (ComponentName VARCHAR(64), KeyType VARCHAR(16), "
            + "KEYPAIR VARBINARY(64), FirstKeyHash VARBINARY(64), SecondKeyHash VARBINARY(64), "
            + "TimeCreated TIMESTAMP, ExpirationTime TIMESTAMP)");
        ServerTestBase.update("INSERT INTO OFFLINECARDKEY VALUES ('OfflineCardCassette', '3DES', X'0102', X'03', "
            + "NULL, CURRENT_TIMESTAMP, NULL)");

        GenericCassetteConfigurator.main(MIGRATE);
        assertEquals("0102", ServerTestBase.query("SELECT RAWTOHEX(KEYPAIR) FROM ETKEY"));
        assertEquals("0", ServerTestBase.query(
            "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'OFFLINECARDKEY'"));

        // The second run finds no old table left to migrate.
        GenericCassetteConfigurator.main(MIGRATE);
        PaymentServer server = new PaymentServer();
        server.start();
        server.stop();
        assertEquals("1", ServerTestBase.query("SELECT COUNT(*) FROM ETKEY"));
        assertEquals("0102", ServerTestBase.query("SELECT RAWTOHEX(KEYPAIR) FROM ETKEY"));
    }
}
