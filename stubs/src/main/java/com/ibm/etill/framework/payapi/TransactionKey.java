// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.payapi;

/** Names a payment or credit in a batch by its order and transaction numbers. */
public class TransactionKey {

    private final String orderNumber;
    private final String transactionNumber;

    public TransactionKey(String orderNumber, String transactionNumber) {
        this.orderNumber = orderNumber;
        this.transactionNumber = transactionNumber;
    }

    public String getOrderNumber() { return orderNumber; }

    public String getTransactionNumber() { return transactionNumber; }

    public boolean equals(Object other) {
        return other instanceof TransactionKey
            && orderNumber.equals(((TransactionKey) other).orderNumber)
            && transactionNumber.equals(((TransactionKey) other).transactionNumber);
    }

    public int hashCode() { return orderNumber.hashCode() * 31 + transactionNumber.hashCode(); }
}
