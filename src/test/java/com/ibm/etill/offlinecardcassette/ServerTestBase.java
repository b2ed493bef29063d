package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.supervisor.PaymentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;

/**
 * Starts the stand-in server with the cassette on an in-memory database of its own (each test class
 * runs in a JVM of its own) and drives it with command lines, as its standard input does.
 */
public abstract class ServerTestBase {

    protected static PaymentServer server;
    /** What the server and the cassette wrote to standard error. */
    protected static ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("etill.url", "jdbc:h2:mem:etill;DB_CLOSE_DELAY=-1");
        System.setErr(new PrintStream(log, true));
        server = new PaymentServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs a command line; returns its return codes, "0 0" on success. */
    protected static String run(String line) {
        String answer = server.execute(line);
        return answer.substring(answer.indexOf(' ') + 1);
    }

    protected static void ok(String line) {
        assertEquals(line, "0 0", run(line));
    }

    /** The first column of the first row of the query, as text; null when there is no row. */
    protected static String query(String sql, String... values) throws Exception {
        ETillArchive database = new ETillArchive();
        try {
            ResultSet result = database.beginQuery(sql, values);
            return result.next() ? result.getString(1) : null;
        } finally {
            database.endQuery();
        }
    }

    protected static void update(String sql) throws Exception {
        try (Connection connection = ETillArchive.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.executeUpdate();
        }
    }

    /** A started US dollar account 1 of the merchant, closing its batches at 01:30, with the brand VISA. */
    protected static void account(String merchant) {
        ok("CREATEACCOUNT MERCHANTNUMBER=" + merchant + " ACCOUNTNUMBER=1 $CURRENCY=840 $BATCHCLOSETIME=90");
        ok("CREATECASSETTEOBJECT MERCHANTNUMBER=" + merchant + " ACCOUNTNUMBER=1 OBJECTNAME=BRAND $BRAND=VISA");
        ok("STARTACCOUNT MERCHANTNUMBER=" + merchant + " ACCOUNTNUMBER=1");
    }

    /** An accepted order of 100 on the merchant's account. */
    protected static void order(String merchant, String order) {
        ok("ACCEPTPAYMENT MERCHANTNUMBER=" + merchant + " ORDERNUMBER=" + order
           + " AMOUNT=100 CURRENCY=840 $PAN=4111111111111111 $EXPIRY=202912 $BRAND=VISA");
    }
}
