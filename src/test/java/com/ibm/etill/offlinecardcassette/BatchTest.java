/*
 * Exercises batch close, purge, delete and open on one account that is opened once for the class.
 * deposited() is the only way tests get a batch: each call makes a new order and approves it with
 * the deposit flag, which puts the payment in the open batch. It then reads back that batch
 * number. Each test closes its batch before it ends, because a payment deposited while a batch is
 * open joins that batch.
 */
package com.ibm.etill.offlinecardcassette;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Batch close, purge and delete, on merchant B's started account; each test empties the open batch first. */
public class BatchTest extends ServerTestBase {

    /**
     * A counter shared by all tests of the class. Incrementing before use gives order numbers 1,
     * 2, 3 and so on, which never repeat whatever order the tests run in.
     */
    private static int orders;

    @BeforeClass
    public static void openAccount() {
        // JUnit runs the inherited startServer before this method, so the server is up when the
        // account is made.
        account("B");
    }

    /** A new order of merchant B with payment 1 of 100 deposited; returns its batch number. */
    private static String deposited() throws Exception {
        String order = String.valueOf(++orders);
        order("B", order);
        ok("APPROVE MERCHANTNUMBER=B ORDERNUMBER=" + order + " PAYMENTNUMBER=1 AMOUNT=100 $AUTHCODE=A DEPOSITFLAG=1");
        // Reads back the batch by the order number just used.
        return query("SELECT BatchNumber FROM ETPAYMENT WHERE MerchantName = 'B' AND OrderNumber = ?", order);
    }

    private static String batchState(String batch) throws Exception {
        return query("SELECT BatchState FROM ETBATCH WHERE MerchantName = 'B' AND BatchNumber = ?", batch);
    }

    @Test
    public void batchCloseClosesTheBatchWithItsPaymentsAndCredits() throws Exception {
        String batch = deposited();
        // orders still holds this test's order number, so the credit of 10 goes against it and
        // into the same open batch.
        ok("REFUND MERCHANTNUMBER=B ORDERNUMBER=" + orders + " CREDITNUMBER=1 AMOUNT=10 $AUTHCODE=R");
        ok("BATCHCLOSE MERCHANTNUMBER=B BATCHNUMBER=" + batch + " $FIBATCHID=F1");
        assertEquals("4", batchState(batch));
        assertEquals("F1", query("SELECT FIBatchId FROM OFFLINECARDBATCH WHERE BatchNumber = ?", batch));
        assertEquals("3", query("SELECT PaymentState FROM ETPAYMENT WHERE BatchNumber = ?", batch));
        assertEquals("2", query("SELECT CreditState FROM ETCREDIT WHERE BatchNumber = ?", batch));
        // The close has settled both the payment and the credit, so the order can now be closed.
        ok("CLOSEORDER MERCHANTNUMBER=B ORDERNUMBER=" + orders);
    }

    @Test
    public void batchPurgeReturnsDepositedPaymentsToApprovedOnlyOnAnOpenBatch() throws Exception {
        String batch = deposited();
        ok("BATCHPURGE MERCHANTNUMBER=B BATCHNUMBER=" + batch);
        assertEquals("1", query("SELECT PaymentState FROM ETPAYMENT WHERE MerchantName = 'B' AND OrderNumber = ?",
                                String.valueOf(orders)));
        assertNull(query("SELECT PaymentNumber FROM ETPAYMENT WHERE BatchNumber = ?", batch));

        ok("BATCHCLOSE MERCHANTNUMBER=B BATCHNUMBER=" + batch);
        // Once closed, the batch can't be purged: 11 207.
        assertEquals("11 207", run("BATCHPURGE MERCHANTNUMBER=B BATCHNUMBER=" + batch));
    }

    @Test
    public void deleteBatchDeletesOnlyAClosedEmptyBatch() throws Exception {
        String full = deposited();
        // An open batch can't be deleted (11 207), and neither can a closed one that still holds a
        // payment (59 207).
        assertEquals("11 207", run("DELETEBATCH MERCHANTNUMBER=B BATCHNUMBER=" + full));
        // Closing here also makes the next deposited() open a fresh batch instead of joining this
        // one.
        ok("BATCHCLOSE MERCHANTNUMBER=B BATCHNUMBER=" + full);
        assertEquals("59 207", run("DELETEBATCH MERCHANTNUMBER=B BATCHNUMBER=" + full));

        String empty = deposited();
        // Purging takes the payment out, so this batch is empty when closed and the delete
        // succeeds. A second delete of the removed batch answers 2 207.
        ok("BATCHPURGE MERCHANTNUMBER=B BATCHNUMBER=" + empty);
        ok("BATCHCLOSE MERCHANTNUMBER=B BATCHNUMBER=" + empty);
        ok("DELETEBATCH MERCHANTNUMBER=B BATCHNUMBER=" + empty);
        assertNull(batchState(empty));
        assertNull(query("SELECT Currency FROM OFFLINECARDBATCH WHERE BatchNumber = ?", empty));
        assertEquals("2 207", run("DELETEBATCH MERCHANTNUMBER=B BATCHNUMBER=" + empty));
    }

    @Test
    public void batchOpenIsNotSupported() throws Exception {
        String batch = deposited();
        assertEquals("55 0", run("BATCHOPEN MERCHANTNUMBER=B BATCHNUMBER=" + batch));
        // Closing keeps the batch from staying open, where the next test's deposit would join it.
        ok("BATCHCLOSE MERCHANTNUMBER=B BATCHNUMBER=" + batch);
    }
}
