/*
 * Covers the order commands end to end on merchant O: accept, approve and its reversal,
 * expiration, deposit and its reversal, refund and its reversal, cancel and close. Each test uses
 * its own order numbers, so the tests can run in any order against the one shared account. They
 * read states and amounts back through the queries below. The order helper asks for 100 in
 * currency 840 with brand VISA, and that 100 is the ceiling the approval amounts are measured
 * against.
 */
package com.ibm.etill.offlinecardcassette;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Orders, their payments and their credits, on merchant O's started account with the brand VISA. */
public class OrderTest extends ServerTestBase {

    /**
     * Each of these queries takes the order number as its one parameter and looks only at payment
     * or credit number 1.
     */
    private static final String PAYMENT_STATE =
        "SELECT PaymentState FROM ETPAYMENT WHERE MerchantName = 'O' AND OrderNumber = ? AND PaymentNumber = '1'";
    private static final String PAYMENT_BATCH =
        "SELECT BatchNumber FROM ETPAYMENT WHERE MerchantName = 'O' AND OrderNumber = ? AND PaymentNumber = '1'";
    private static final String CREDIT_STATE =
        "SELECT CreditState FROM ETCREDIT WHERE MerchantName = 'O' AND OrderNumber = ? AND CreditNumber = '1'";
    private static final String CREDIT_BATCH =
        "SELECT BatchNumber FROM ETCREDIT WHERE MerchantName = 'O' AND OrderNumber = ? AND CreditNumber = '1'";
    /**
     * The order's running total of approved amounts: approvals raise it, and reversals and
     * expirations lower it.
     */
    private static final String APPROVED =
        "SELECT AmountApproved FROM OFFLINECARDORDER WHERE MerchantNumber = 'O' AND OrderNumber = ?";

    @BeforeClass
    public static void openAccount() {
        account("O");
    }

    private static void approve(String order, int amount) {
        // Without DEPOSITFLAG the payment is approved but stays out of any batch until a DEPOSIT.
        ok("APPROVE MERCHANTNUMBER=O ORDERNUMBER=" + order + " PAYMENTNUMBER=1 AMOUNT=" + amount + " $AUTHCODE=A1");
    }

    private static void refund(String order) {
        ok("REFUND MERCHANTNUMBER=O ORDERNUMBER=" + order + " CREDITNUMBER=1 AMOUNT=10 $AUTHCODE=R1");
    }

    @Test
    public void acceptPaymentStoresTheOrderWithItsCardData() throws Exception {
        // The cardholder name is quoted because it holds a space, and the quotes don't reach the
        // stored value.
        ok("ACCEPTPAYMENT MERCHANTNUMBER=O ORDERNUMBER=accept AMOUNT=100 CURRENCY=840 $PAN=4111111111111111 "
           + "$EXPIRY=202912 $BRAND=VISA $CARDHOLDERNAME=\"Ann Lee\" $AVS.POSTALCODE=12345");
        assertEquals("4111111111111111", query("SELECT Pan FROM OFFLINECARDORDER WHERE OrderNumber = 'accept'"));
        assertEquals("Ann Lee", query("SELECT CardHolder FROM OFFLINECARDORDER WHERE OrderNumber = 'accept'"));
        assertEquals("12345", query("SELECT PostalCode FROM OFFLINECARDORDER WHERE OrderNumber = 'accept'"));
        // No ACCOUNTNUMBER was given, yet the order is stored against account 1, which is O's only
        // account.
        assertEquals("1", query("SELECT AccountNumber FROM OFFLINECARDORDER WHERE OrderNumber = 'accept'"));
        assertEquals("1", query("SELECT ORDERSTATE FROM ETORDER WHERE OrderNumber = 'accept'"));
    }

    @Test
    public void acceptPaymentRefusesBadCardDataAndBrands() throws Exception {
        String order = "ACCEPTPAYMENT MERCHANTNUMBER=O ORDERNUMBER=refused AMOUNT=100 CURRENCY=840 $EXPIRY=202912 ";
        // A too-short PAN answers 7 1015 and a missing one 3 1015. An unknown brand and a brand
        // that exists but is disabled both answer 2 21010.
        assertEquals("7 1015", run(order + "$PAN=4111 $BRAND=VISA"));
        assertEquals("3 1015", run(order + "$BRAND=VISA"));
        assertEquals("2 21010", run(order + "$PAN=4111111111111111 $BRAND=DINERS"));
        ok("CREATECASSETTEOBJECT MERCHANTNUMBER=O ACCOUNTNUMBER=1 OBJECTNAME=BRAND $BRAND=AMEX ENABLED=0");
        assertEquals("2 21010", run(order + "$PAN=4111111111111111 $BRAND=AMEX"));
        // None of the refused attempts stored the order.
        assertNull(query("SELECT Pan FROM OFFLINECARDORDER WHERE OrderNumber = 'refused'"));
    }

    @Test
    public void tracingShowsOnlyTheLastFourDigitsOfThePan() {
        // The property is cleared in finally so that no later test traces, even if the order
        // fails.
        System.setProperty("etill.trace", "true");
        try {
            order("O", "traced");
        } finally {
            System.clearProperty("etill.trace");
        }
        // A 16-digit PAN is shown as 12 asterisks followed by its last four digits, and the full
        // number appears nowhere in the log.
        assertTrue(log.toString().contains("$PAN=************1111"));
        assertFalse(log.toString().contains("4111111111111111"));
    }

    @Test
    public void approveWithAnAuthorizationCodeApprovesThePayment() throws Exception {
        order("O", "approve");
        approve("approve", 60);
        assertEquals("1", query(PAYMENT_STATE, "approve"));
        // Approving 60 of the order's 100 raises the approved total from 0 to 60.
        assertEquals("60", query(APPROVED, "approve"));
        assertEquals("A1", query("SELECT AuthCode FROM OFFLINECARDPAYMENT WHERE OrderNumber = 'approve'"));
    }

    @Test
    public void approveRefusesDeclinesAndAmountsPastTheOrder() throws Exception {
        order("O", "decline");
        String approve = "APPROVE MERCHANTNUMBER=O ORDERNUMBER=decline PAYMENTNUMBER=1 ";
        // An authorization code together with a decline reason is refused (32 1098). An amount of
        // 150 exceeds the order's 100 (7 117).
        assertEquals("32 1098", run(approve + "AMOUNT=50 $AUTHCODE=A $DECLINEREASON=NO"));
        assertEquals("7 117", run(approve + "AMOUNT=150 $AUTHCODE=A"));
        // A decline reason alone records a declined payment: it gets state 4 and the approved
        // total stays 0.
        assertEquals("34 1041", run(approve + "AMOUNT=50 $DECLINEREASON=NO"));
        assertEquals("4", query(PAYMENT_STATE, "decline"));
        assertEquals("0", query(APPROVED, "decline"));
    }

    @Test
    public void approveWithTheDepositFlagDepositsIntoABatch() throws Exception {
        order("O", "flag");
        ok("APPROVE MERCHANTNUMBER=O ORDERNUMBER=flag PAYMENTNUMBER=1 AMOUNT=100 $AUTHCODE=A DEPOSITFLAG=1");
        assertEquals("2", query(PAYMENT_STATE, "flag"));
        // The deposit flag puts the payment into the merchant's newest batch in the same step as
        // the approval.
        assertEquals(query("SELECT MAX(BatchNumber) FROM ETBATCH WHERE MerchantName = 'O'"), query(PAYMENT_BATCH, "flag"));
    }

    @Test
    public void approveReversalVoidsOrLowersTheApproval() throws Exception {
        order("O", "void");
        approve("void", 60);
        // Reversing to 0 voids the payment (state 5) and takes all 60 off the approved total.
        ok("APPROVEREVERSAL MERCHANTNUMBER=O ORDERNUMBER=void PAYMENTNUMBER=1 AMOUNT=0");
        assertEquals("5", query(PAYMENT_STATE, "void"));
        assertEquals("0", query(APPROVED, "void"));

        order("O", "partial");
        approve("partial", 60);
        // Reversing to 40 keeps the payment approved and lowers the total from 60 to 40.
        ok("APPROVEREVERSAL MERCHANTNUMBER=O ORDERNUMBER=partial PAYMENTNUMBER=1 AMOUNT=40");
        assertEquals("1", query(PAYMENT_STATE, "partial"));
        assertEquals("40", query(APPROVED, "partial"));

        // An expired approval has left the approved total already.
        order("O", "expired");
        approve("expired", 60);
        // Expiration drops the total from 60 to 0, so payment 2 can approve the full 100 without
        // passing the order amount.
        ok("APPROVALEXPIRATION MERCHANTNUMBER=O ORDERNUMBER=expired PAYMENTNUMBER=1");
        ok("APPROVE MERCHANTNUMBER=O ORDERNUMBER=expired PAYMENTNUMBER=2 AMOUNT=100 $AUTHCODE=A2");
        // The expired payment can't be reversed to 50. A reversal to 0 is accepted and leaves the
        // total at 100, not 40, because the expired 60 is not subtracted a second time.
        assertEquals("7 117", run("APPROVEREVERSAL MERCHANTNUMBER=O ORDERNUMBER=expired PAYMENTNUMBER=1 AMOUNT=50"));
        ok("APPROVEREVERSAL MERCHANTNUMBER=O ORDERNUMBER=expired PAYMENTNUMBER=1 AMOUNT=0");
        assertEquals("100", query(APPROVED, "expired"));
    }

    @Test
    public void depositPutsPaymentsOfACurrencyIntoTheOpenBatch() throws Exception {
        order("O", "deposit1");
        order("O", "deposit2");
        approve("deposit1", 100);
        approve("deposit2", 100);
        ok("DEPOSIT MERCHANTNUMBER=O ORDERNUMBER=deposit1 PAYMENTNUMBER=1");
        ok("DEPOSIT MERCHANTNUMBER=O ORDERNUMBER=deposit2 PAYMENTNUMBER=1");
        assertEquals("2", query(PAYMENT_STATE, "deposit1"));
        // Both payments are in currency 840, so the second deposit joins the first one's batch,
        // and the batch records that currency.
        assertEquals(query(PAYMENT_BATCH, "deposit1"), query(PAYMENT_BATCH, "deposit2"));
        assertEquals("840", query("SELECT Currency FROM OFFLINECARDBATCH WHERE BatchNumber = ?",
                                  query(PAYMENT_BATCH, "deposit1")));

        // A payment that is already deposited can't be deposited again: 11 205.
        assertEquals("11 205", run("DEPOSIT MERCHANTNUMBER=O ORDERNUMBER=deposit1 PAYMENTNUMBER=1"));
    }

    @Test
    public void depositReversalTakesThePaymentOutOfItsBatch() throws Exception {
        order("O", "undeposit");
        approve("undeposit", 100);
        ok("DEPOSIT MERCHANTNUMBER=O ORDERNUMBER=undeposit PAYMENTNUMBER=1");
        ok("DEPOSITREVERSAL MERCHANTNUMBER=O ORDERNUMBER=undeposit PAYMENTNUMBER=1");
        assertEquals("1", query(PAYMENT_STATE, "undeposit"));
        // The reversal returns the payment to approved and clears its batch.
        assertNull(query(PAYMENT_BATCH, "undeposit"));
    }

    @Test
    public void approvalExpirationExpiresThePayment() throws Exception {
        order("O", "expire");
        approve("expire", 60);
        ok("APPROVALEXPIRATION MERCHANTNUMBER=O ORDERNUMBER=expire PAYMENTNUMBER=1");
        // The payment takes state 7 and its 60 leaves the approved total.
        assertEquals("7", query(PAYMENT_STATE, "expire"));
        assertEquals("0", query(APPROVED, "expire"));
    }

    @Test
    public void refundPutsTheCreditIntoABatchOrDeclinesIt() throws Exception {
        order("O", "refund");
        // A refund with an authorization code goes straight into the merchant's newest batch with
        // credit state 1.
        refund("refund");
        assertEquals("1", query(CREDIT_STATE, "refund"));
        assertEquals("R1", query("SELECT AuthCode FROM OFFLINECARDCREDIT WHERE OrderNumber = 'refund'"));
        assertEquals(query("SELECT MAX(BatchNumber) FROM ETBATCH WHERE MerchantName = 'O'"), query(CREDIT_BATCH, "refund"));

        order("O", "norefund");
        // A refund with only a decline reason answers 34 1041, as the declined approval does, and
        // leaves the credit in state 3.
        assertEquals("34 1041", run("REFUND MERCHANTNUMBER=O ORDERNUMBER=norefund CREDITNUMBER=1 AMOUNT=10 $DECLINEREASON=NO"));
        assertEquals("3", query(CREDIT_STATE, "norefund"));
    }

    @Test
    public void refundReversalVoidsTheCredit() throws Exception {
        order("O", "unrefund");
        refund("unrefund");
        // Voiding the credit gives it state 4 and takes it out of its batch.
        ok("REFUNDREVERSAL MERCHANTNUMBER=O ORDERNUMBER=unrefund CREDITNUMBER=1");
        assertEquals("4", query(CREDIT_STATE, "unrefund"));
        assertNull(query(CREDIT_BATCH, "unrefund"));
    }

    @Test
    public void cancelOrderOnlyWithoutApprovalsOrRefunds() throws Exception {
        order("O", "cancel");
        approve("cancel", 60);
        // Cancel is refused while a payment is approved (11 205). Once that payment is voided,
        // cancel is still refused while a refund is live (11 206).
        assertEquals("11 205", run("CANCELORDER MERCHANTNUMBER=O ORDERNUMBER=cancel"));
        refund("cancel");
        ok("APPROVEREVERSAL MERCHANTNUMBER=O ORDERNUMBER=cancel PAYMENTNUMBER=1 AMOUNT=0");
        assertEquals("11 206", run("CANCELORDER MERCHANTNUMBER=O ORDERNUMBER=cancel"));
        ok("REFUNDREVERSAL MERCHANTNUMBER=O ORDERNUMBER=cancel CREDITNUMBER=1");

        // With both reversed, the order cancels to state 5, and a second cancel answers 11 204.
        ok("CANCELORDER MERCHANTNUMBER=O ORDERNUMBER=cancel");
        assertEquals("5", query("SELECT ORDERSTATE FROM ETORDER WHERE OrderNumber = 'cancel'"));
        assertEquals("11 204", run("CANCELORDER MERCHANTNUMBER=O ORDERNUMBER=cancel"));
    }

    @Test
    public void closeOrderOnlyWhenItsPaymentsAndCreditsAreFinished() throws Exception {
        order("O", "close");
        approve("close", 60);
        // The refused close also writes cassette message 4010 to the log.
        assertEquals("11 205", run("CLOSEORDER MERCHANTNUMBER=O ORDERNUMBER=close"));
        assertTrue(log.toString().contains("OfflineCard 4010"));
        ok("APPROVEREVERSAL MERCHANTNUMBER=O ORDERNUMBER=close PAYMENTNUMBER=1 AMOUNT=0");
        refund("close");
        // As with cancel, once the approval is voided a live refund still blocks the close with 11
        // 206.
        assertEquals("11 206", run("CLOSEORDER MERCHANTNUMBER=O ORDERNUMBER=close"));
        ok("REFUNDREVERSAL MERCHANTNUMBER=O ORDERNUMBER=close CREDITNUMBER=1");

        // The close sets state 6, and closing again answers 11 204.
        ok("CLOSEORDER MERCHANTNUMBER=O ORDERNUMBER=close");
        assertEquals("6", query("SELECT ORDERSTATE FROM ETORDER WHERE OrderNumber = 'close'"));
        assertEquals("11 204", run("CLOSEORDER MERCHANTNUMBER=O ORDERNUMBER=close"));
    }

    @Test
    public void receivePaymentIsNotSupported() {
        order("O", "receive");
        // RECEIVEPAYMENT is refused with 55 0, even on an accepted order.
        assertEquals("55 0", run("RECEIVEPAYMENT MERCHANTNUMBER=O ORDERNUMBER=receive"));
    }
}
