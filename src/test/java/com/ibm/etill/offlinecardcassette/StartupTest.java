/*
 * Exercises the server's start, stop and restart with the cassette, the key the cassette keeps in
 * ETKEY, and the batch close work item. restart() replaces the shared server field, so
 * ServerTestBase's stopServer stops whichever server is current. Tests that restart therefore
 * leave a running server for the next test. Log checks read the shared stderr buffer, which
 * gathers output from every start in the class.
 */
package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.supervisor.PaymentServer;
import com.ibm.etill.framework.supervisor.Supervisor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Start, shutdown and restart of the server with the cassette, and the batch close work item. */
public class StartupTest extends ServerTestBase {

    private static final String KEYS = "SELECT COUNT(*) FROM ETKEY WHERE ComponentName = 'OfflineCardCassette' AND KeyType = '3DES'";

    /**
     * Stops the current server before starting a new one on the same database. Data written before
     * the restart must therefore come back from the tables.
     */
    private static void restart() throws Exception {
        server.stop();
        server = new PaymentServer();
        server.start();
    }

    @Test
    public void startMakesTheKeyOnceAndLogsStartAndShutdown() throws Exception {
        // The first start made exactly one 3DES key for the cassette. The restart below must reuse
        // it, so the count stays at 1 and the bytes stay the same.
        assertEquals("1", query(KEYS));
        String key = query("SELECT RAWTOHEX(KEYPAIR) FROM ETKEY");
        assertTrue(log.toString().contains("OfflineCard 1000 I"));
        restart();
        assertTrue(log.toString().contains("OfflineCard 1001 I"));
        assertEquals("1", query(KEYS));
        assertEquals(key, query("SELECT RAWTOHEX(KEYPAIR) FROM ETKEY"));

        // A cassette built outside the server returns an empty collection from createComPoints. It
        // throws ETillCassetteException from createProtocolRequest and logs message 1002.
        OfflineCardCassette cassette = new OfflineCardCassette();
        assertTrue(cassette.createComPoints().isEmpty());
        try {
            cassette.createProtocolRequest(null);
            fail();
        } catch (ETillCassetteException e) {
            assertTrue(log.toString().contains("OfflineCard 1002 E"));
        }
    }

    @Test
    public void aWrongMessageIdAbortsTheStart() throws Exception {
        // This message ID makes the start throw and log 1003. The finally block clears the
        // property and restarts, so later tests still have a working server.
        System.setProperty("etill.messageID", "Offline");
        try {
            new PaymentServer().start();
            fail();
        } catch (ETillCassetteException e) {
            assertTrue(log.toString().contains("OfflineCard 1003 E"));
        } finally {
            System.clearProperty("etill.messageID");
            restart();
        }
    }

    @Test
    public void aRestartBringsBackAccountsBrandsOrdersPaymentsCreditsAndBatches() throws Exception {
        account("R");
        ok("ACCEPTPAYMENT MERCHANTNUMBER=R ORDERNUMBER=1 AMOUNT=100 CURRENCY=840 $PAN=4111111111111111 "
           + "$EXPIRY=202912 $BRAND=VISA");
        ok("APPROVE MERCHANTNUMBER=R ORDERNUMBER=1 PAYMENTNUMBER=1 AMOUNT=60 $AUTHCODE=A1 $AVSCODE=Y");
        ok("REFUND MERCHANTNUMBER=R ORDERNUMBER=1 CREDITNUMBER=1 AMOUNT=10 $AUTHCODE=R1");
        restart();

        // The account survived the restart, so creating it again answers 8 115, and a new order on
        // it is accepted.
        assertEquals("8 115", run("CREATEACCOUNT MERCHANTNUMBER=R ACCOUNTNUMBER=1 $CURRENCY=978"));
        order("R", "2");
        ok("DEPOSIT MERCHANTNUMBER=R ORDERNUMBER=1 PAYMENTNUMBER=1");
        assertEquals("Y", query("SELECT AVSCode FROM OFFLINECARDPAYMENT WHERE MerchantNumber = 'R'"));
        assertEquals("A1", query("SELECT AuthCode FROM OFFLINECARDPAYMENT WHERE MerchantNumber = 'R'"));
        // The 60 approved before the restart still counts: 60 + 50 exceeds the order's 100, so
        // payment 2 is refused with 7 117.
        assertEquals("7 117", run("APPROVE MERCHANTNUMBER=R ORDERNUMBER=1 PAYMENTNUMBER=2 AMOUNT=50 $AUTHCODE=A2"));

        // The deposit after the restart joined the batch the refund had opened before it, so the
        // payment and the credit share one batch.
        String batch = query("SELECT BatchNumber FROM ETCREDIT WHERE MerchantName = 'R'");
        assertEquals(batch, query("SELECT BatchNumber FROM ETPAYMENT WHERE MerchantName = 'R'"));
        ok("BATCHCLOSE MERCHANTNUMBER=R BATCHNUMBER=" + batch);
        assertEquals("R1", query("SELECT AuthCode FROM OFFLINECARDCREDIT WHERE MerchantNumber = 'R'"));
        assertEquals("4111111111111111", query("SELECT Pan FROM OFFLINECARDORDER WHERE OrderNumber = '1'"));
        ok("CLOSEORDER MERCHANTNUMBER=R ORDERNUMBER=1");
    }

    @Test
    public void theBatchCloseWorkItemClosesOverdueBatchesAndRequeuesItself() throws Exception {
        account("W");
        order("W", "1");
        ok("APPROVE MERCHANTNUMBER=W ORDERNUMBER=1 PAYMENTNUMBER=1 AMOUNT=100 $AUTHCODE=A DEPOSITFLAG=1");
        // Backdating the batch by three days makes it overdue, so the work item queued at the
        // restart closes it right away.
        update("UPDATE ETBATCH SET TimeCreated = DATEADD(DAY, -3, CURRENT_TIMESTAMP) WHERE MerchantName = 'W'");
        restart();

        // Polls up to 50 times at 100 ms intervals, about 5 seconds, for the work item to run.
        for (int wait = 0; wait < 50 && !"4".equals(query("SELECT BatchState FROM ETBATCH WHERE MerchantName = 'W'")); wait++) {
            Thread.sleep(100);
        }
        assertEquals("4", query("SELECT BatchState FROM ETBATCH WHERE MerchantName = 'W'"));
        assertEquals("3", query("SELECT PaymentState FROM ETPAYMENT WHERE MerchantName = 'W'"));
        // After running, the work item has requeued itself for the account's 01:30 close tomorrow.
        // The queue is read while holding Supervisor.LOCK.
        synchronized (Supervisor.LOCK) {
            assertEquals(AccountTest.tomorrowAt(1, 30), AccountTest.queuedCloseTime("W") / 1000);
        }
        // Stopping the account removes the requeued item as well.
        ok("STOPACCOUNT MERCHANTNUMBER=W ACCOUNTNUMBER=1");
        assertNull(AccountTest.queuedCloseTime("W"));
    }
}
