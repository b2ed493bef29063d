// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.payapi;

import java.sql.Timestamp;

/** A payment of an order. States: 0 reset, 1 approved, 2 deposited, 3 closed, 4 declined, 5 void, 7 expired. */
public class Payment extends Transaction {

    private static final String[] COLUMNS = {"MerchantName", "OrderNumber", "PaymentNumber", "Amount",
        "PaymentState", "BatchNumber", "ReferenceNumber", "DepositAmount", "ApproveTime"};

    private int depositAmount;
    private Timestamp approveTime;

    public Payment(Order order, String paymentNumber, int amount) {
        super(order, paymentNumber, amount);
    }

    public int getDepositAmount() { return depositAmount; }

    public void setDepositAmount(int depositAmount) { this.depositAmount = depositAmount; }

    /** Records when the payment was approved; the flag says whether the time came from the authority. */
    public void setApproveTime(long millis, boolean fromAuthority) {
        approveTime = new Timestamp(millis);
    }

    protected String table() { return "ETPAYMENT"; }

    protected String[] columns() { return COLUMNS; }

    protected Object[] values() {
        return new Object[] {getMerchantNumber(), getOrderNumber(), getTransactionNumber(), getAmount(),
                             getCurrentState(), getBatchNumber(), getReferenceNumber(), depositAmount, approveTime};
    }
}
