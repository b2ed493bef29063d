// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.payapi;

/** A credit (refund) of an order. States: 0 reset, 1 refunded, 2 closed, 3 declined, 4 void. */
public class Credit extends Transaction {

    private static final String[] COLUMNS = {"MerchantName", "OrderNumber", "CreditNumber", "Amount",
        "CreditState", "BatchNumber", "ReferenceNumber"};

    public Credit(Order order, String creditNumber, int amount) {
        super(order, creditNumber, amount);
    }

    protected String table() { return "ETCREDIT"; }

    protected String[] columns() { return COLUMNS; }

    protected Object[] values() {
        return new Object[] {getMerchantNumber(), getOrderNumber(), getTransactionNumber(), getAmount(),
                             getCurrentState(), getBatchNumber(), getReferenceNumber()};
    }
}
