/*
 * Drives the account and brand admin commands through the running server and checks their effect
 * on the database tables and on the Supervisor timer queue. Each test uses its own merchant
 * number, so the tests share one database without touching each other's rows. Two static helpers
 * turn a queued batch close work item and an expected clock time into comparable seconds:
 * queuedCloseTime reads the queue, and tomorrowAt builds the expected time. StartupTest reuses
 * both helpers.
 */
package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.supervisor.Supervisor;
import com.ibm.etill.framework.supervisor.TimeableTransaction;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The admin commands on accounts and brands. */
public class AccountTest extends ServerTestBase {

    /**
     * Takes the merchant and the brand as parameters. The column holds the text TRUE or FALSE, as
     * the assertions below read it.
     */
    private static final String BRAND_ACTIVE =
        "SELECT ACTIVE FROM OFFLINECARDBRAND WHERE MerchantNumber = ? AND BrandId = ?";

    /** The time the account's batch close work item is queued for, or null when none is queued. */
    static Long queuedCloseTime(String merchant) {
        // Walks the whole queue and returns the first entry whose work item belongs to the
        // merchant. Every entry is cast to a batch close work item, so the queue is expected to
        // hold only those.
        for (Object item : Supervisor.getTimerQueue()) {
            TimeableTransaction queued = (TimeableTransaction) item;
            if (((OfflineCardAutoBCWorkItem) queued.getWorkItem()).objAccount.getMerchantNumber().equals(merchant)) {
                // The queued time is in milliseconds, so callers divide by 1000 before comparing
                // it with tomorrowAt.
                return queued.getTime();
            }
        }
        return null;
    }

    /** Tomorrow at the hour and minute, to the second. */
    static long tomorrowAt(int hour, int minute) {
        Calendar calendar = new GregorianCalendar();
        // The day is added before the fields are set, so Calendar handles month and year rollover;
        // for example, the last day of a month moves to the 1st of the next.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Milliseconds keep their current value, but the division by 1000 below drops them, so the
        // result compares at whole seconds.
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * A close time of 90 is stored as given. The later runs are all for a second account of
     * merchant C: a missing currency answers 3 1060, currency 999 answers 7 1060, and even a valid
     * 840 answers 8 1060. Nothing is stored for account 2.
     */
    @Test
    public void createAccountStoresTheAccountAndRefusesABadCurrency() throws Exception {
        ok("CREATEACCOUNT MERCHANTNUMBER=C ACCOUNTNUMBER=1 $CURRENCY=840 $BATCHCLOSETIME=90");
        assertEquals("840", query("SELECT Currency FROM OFFLINECARDACCOUNT WHERE MerchantNumber = 'C'"));
        assertEquals("90", query("SELECT BatchCloseTime FROM OFFLINECARDACCOUNT WHERE MerchantNumber = 'C'"));

        assertEquals("3 1060", run("CREATEACCOUNT MERCHANTNUMBER=C ACCOUNTNUMBER=2"));
        assertEquals("7 1060", run("CREATEACCOUNT MERCHANTNUMBER=C ACCOUNTNUMBER=2 $CURRENCY=999"));
        assertEquals("8 1060", run("CREATEACCOUNT MERCHANTNUMBER=C ACCOUNTNUMBER=2 $CURRENCY=840"));
        assertNull(query("SELECT Currency FROM OFFLINECARDACCOUNT WHERE MerchantNumber = 'C' AND AccountNumber = '2'"));
    }

    @Test
    public void modifyAccountStoresTheCloseTimeAndRequeuesTheWorkItemWithoutClosingNow() throws Exception {
        account("M");
        order("M", "1");
        // The deposit opens a batch, so the account has a work item in the queue for the modify
        // command to move.
        ok("APPROVE MERCHANTNUMBER=M ORDERNUMBER=1 PAYMENTNUMBER=1 AMOUNT=100 $AUTHCODE=A DEPOSITFLAG=1");

        ok("MODIFYACCOUNT MERCHANTNUMBER=M ACCOUNTNUMBER=1 $BATCHCLOSETIME=90");
        // A close time of 90 minutes past midnight lands at 01:30 tomorrow, and the 120 below
        // lands at 02:00.
        assertEquals(tomorrowAt(1, 30), queuedCloseTime("M") / 1000);
        ok("MODIFYACCOUNT MERCHANTNUMBER=M ACCOUNTNUMBER=1 $BATCHCLOSETIME=120");
        assertEquals(tomorrowAt(2, 0), queuedCloseTime("M") / 1000);
        assertEquals("120", query("SELECT BatchCloseTime FROM OFFLINECARDACCOUNT WHERE MerchantNumber = 'M'"));
        // The wait gives the requeued work item time to run. A BatchState still at 1 shows the
        // change only moved the close and did not close the open batch.
        Thread.sleep(500);
        assertEquals("1", query("SELECT BatchState FROM ETBATCH WHERE MerchantName = 'M'"));

        // The currency can't be changed: the same command with $CURRENCY answers 58 1060.
        assertEquals("58 1060", run("MODIFYACCOUNT MERCHANTNUMBER=M ACCOUNTNUMBER=1 $CURRENCY=978"));
    }

    @Test
    public void deleteAccountRemovesItsBrandsAndItsRow() throws Exception {
        account("D");
        ok("DELETEACCOUNT MERCHANTNUMBER=D ACCOUNTNUMBER=1");
        assertNull(query("SELECT BrandId FROM OFFLINECARDBRAND WHERE MerchantNumber = 'D'"));
        assertNull(query("SELECT Currency FROM OFFLINECARDACCOUNT WHERE MerchantNumber = 'D'"));
        // Removing the account clears the framework's ETACCOUNT row as well as the cassette's own
        // tables.
        assertNull(query("SELECT ACTIVE FROM ETACCOUNT WHERE MerchantName = 'D'"));
    }

    @Test
    public void startAccountActivatesItsEnabledBrandsAndQueuesTheBatchClose() throws Exception {
        ok("CREATEACCOUNT MERCHANTNUMBER=S ACCOUNTNUMBER=1 $CURRENCY=840 $BATCHCLOSETIME=90");
        ok("CREATECASSETTEOBJECT MERCHANTNUMBER=S ACCOUNTNUMBER=1 OBJECTNAME=BRAND $BRAND=VISA");
        // ENABLED=0 keeps AMEX out of the activation at start, so it stays FALSE while VISA turns
        // TRUE.
        ok("CREATECASSETTEOBJECT MERCHANTNUMBER=S ACCOUNTNUMBER=1 OBJECTNAME=BRAND $BRAND=AMEX ENABLED=0");

        ok("STARTACCOUNT MERCHANTNUMBER=S ACCOUNTNUMBER=1");
        assertEquals("TRUE", query(BRAND_ACTIVE, "S", "VISA"));
        assertEquals("FALSE", query(BRAND_ACTIVE, "S", "AMEX"));
        // Start queues the close at the stored time, so 90 becomes 01:30 tomorrow.
        assertEquals(tomorrowAt(1, 30), queuedCloseTime("S") / 1000);
    }

    @Test
    public void stopAccountDeactivatesItsBrandsAndCancelsTheBatchClose() throws Exception {
        account("T");
        ok("STOPACCOUNT MERCHANTNUMBER=T ACCOUNTNUMBER=1");
        assertEquals("FALSE", query(BRAND_ACTIVE, "T", "VISA"));
        // Stopping leaves no work item for T in the queue.
        assertNull(queuedCloseTime("T"));

        // Two open batches (an order in another currency gets a batch of its own): one work item each.
        ok("STARTACCOUNT MERCHANTNUMBER=T ACCOUNTNUMBER=1");
        order("T", "1");
        ok("ACCEPTPAYMENT MERCHANTNUMBER=T ORDERNUMBER=2 ACCOUNTNUMBER=1 AMOUNT=100 CURRENCY=978 "
           + "$PAN=4111111111111111 $EXPIRY=202912 $BRAND=VISA");
        for (String order : new String[] {"1", "2"}) {
            ok("APPROVE MERCHANTNUMBER=T ORDERNUMBER=" + order + " PAYMENTNUMBER=1 AMOUNT=100 $AUTHCODE=A DEPOSITFLAG=1");
        }
        // queuedCloseTime returns null only when no item of T remains. This check therefore fails
        // if an item for either batch survives the stops, including after the restart in between.
        ok("STOPACCOUNT MERCHANTNUMBER=T ACCOUNTNUMBER=1");
        ok("STARTACCOUNT MERCHANTNUMBER=T ACCOUNTNUMBER=1");
        ok("STOPACCOUNT MERCHANTNUMBER=T ACCOUNTNUMBER=1");
        assertNull(queuedCloseTime("T"));
    }

    @Test
    public void createCassetteObjectStoresTheBrandAndRefusesBadRequests() throws Exception {
        ok("CREATEACCOUNT MERCHANTNUMBER=B ACCOUNTNUMBER=1 $CURRENCY=840");
        ok("CREATECASSETTEOBJECT MERCHANTNUMBER=B ACCOUNTNUMBER=1 OBJECTNAME=BRAND $BRAND=VISA");
        assertEquals("VISA", query("SELECT BrandId FROM OFFLINECARDBRAND WHERE MerchantNumber = 'B'"));

        // Each bad request gives its own code: no $BRAND, OBJECTNAME=CARD, the unknown account 9
        // and the lowercase spelling visa.
        assertEquals("3 1014", run("CREATECASSETTEOBJECT MERCHANTNUMBER=B ACCOUNTNUMBER=1 OBJECTNAME=BRAND"));
        assertEquals("7 619", run("CREATECASSETTEOBJECT MERCHANTNUMBER=B ACCOUNTNUMBER=1 OBJECTNAME=CARD $BRAND=MC"));
        assertEquals("57 604", run("CREATECASSETTEOBJECT MERCHANTNUMBER=B ACCOUNTNUMBER=9 OBJECTNAME=BRAND $BRAND=MC"));
        assertEquals("8 21010", run("CREATECASSETTEOBJECT MERCHANTNUMBER=B ACCOUNTNUMBER=1 OBJECTNAME=BRAND $BRAND=visa"));
    }

    @Test
    public void deleteCassetteObjectRemovesTheBrandAndItsOrdersUnlessAnOrderIsOpen() throws Exception {
        account("X");
        order("X", "open");
        // The accepted order is still open, so the VISA brand can't be deleted (59 204). MC was
        // never created on the account (2 21010).
        assertEquals("59 204", run("DELETECASSETTEOBJECT MERCHANTNUMBER=X ACCOUNTNUMBER=1 OBJECTNAME=BRAND $BRAND=VISA"));
        assertEquals("2 21010", run("DELETECASSETTEOBJECT MERCHANTNUMBER=X ACCOUNTNUMBER=1 OBJECTNAME=BRAND $BRAND=MC"));

        ok("CANCELORDER MERCHANTNUMBER=X ORDERNUMBER=open");
        // Once the order is cancelled, deleting the brand also removes the order from
        // OFFLINECARDORDER and ETORDER.
        ok("DELETECASSETTEOBJECT MERCHANTNUMBER=X ACCOUNTNUMBER=1 OBJECTNAME=BRAND $BRAND=VISA");
        assertNull(query("SELECT BrandId FROM OFFLINECARDBRAND WHERE MerchantNumber = 'X'"));
        assertNull(query("SELECT Pan FROM OFFLINECARDORDER WHERE MerchantNumber = 'X'"));
        assertNull(query("SELECT ORDERSTATE FROM ETORDER WHERE MerchantName = 'X'"));
    }

    @Test
    public void refusedAdminCommandsAnswer55() {
        account("R");
        // The cassette refuses this admin command with 55 0, the same answer as BATCHOPEN and
        // RECEIVEPAYMENT get in the other tests.
        assertEquals("55 0", run("MODIFYCASSETTEOBJECT MERCHANTNUMBER=R ACCOUNTNUMBER=1 OBJECTNAME=BRAND $BRAND=VISA"));
    }
}
