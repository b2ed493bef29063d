// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.archive.Archivable;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.CassetteOrder;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The framework's side of an order, with its payments and credits. It writes its row in ETORDER
 * and then has its cassette order write its own.
 */
public class Order implements Archivable {

    private static final String[] COLUMNS = {"MerchantName", "OrderNumber", "AccountNumber", "Amount",
        "Currency", "ORDERSTATE"};

    private final String merchantNumber;
    private final String orderNumber;
    private String accountNumber;
    private final Amount amount;
    private int currentState;
    private CassetteOrder cassetteOrder;
    private final Hashtable payments = new Hashtable();
    private final Hashtable credits = new Hashtable();

    public Order(String merchantNumber, String orderNumber, String accountNumber, Amount amount) {
        this.merchantNumber = merchantNumber;
        this.orderNumber = orderNumber;
        this.accountNumber = accountNumber;
        this.amount = amount;
    }

    public String getMerchantNumber() { return merchantNumber; }

    public String getOrderNumber() { return orderNumber; }

    public String getAccountNumber() { return accountNumber; }

    public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }

    public Amount getAmount() { return amount; }

    public int getCurrentState() { return currentState; }

    public void setCurrentState(int currentState) { this.currentState = currentState; }

    public CassetteOrder getCassetteOrder() { return cassetteOrder; }

    public void setCassetteOrder(CassetteOrder cassetteOrder) { this.cassetteOrder = cassetteOrder; }

    public Payment getPayment(String paymentNumber) { return (Payment) payments.get(paymentNumber); }

    public Credit getCredit(String creditNumber) { return (Credit) credits.get(creditNumber); }

    public Enumeration getPayments() { return payments.elements(); }

    public Enumeration getCredits() { return credits.elements(); }

    public void addPayment(Payment payment) { payments.put(payment.getTransactionNumber(), payment); }

    public void addCredit(Credit credit) { credits.put(credit.getTransactionNumber(), credit); }

    public void removePayment(Payment payment) { payments.remove(payment.getTransactionNumber()); }

    public void removeCredit(Credit credit) { credits.remove(credit.getTransactionNumber()); }

    /** The order amount less the payments that are approved, deposited or closed (states 1, 2, 3). */
    public int getUnapprovedAmount() {
        int unapproved = amount.getAmount();
        for (Enumeration e = payments.elements(); e.hasMoreElements(); ) {
            Payment payment = (Payment) e.nextElement();
            if (payment.getCurrentState() >= 1 && payment.getCurrentState() <= 3) {
                unapproved -= payment.getAmount();
            }
        }
        return unapproved;
    }

    private Object[] values() {
        return new Object[] {merchantNumber, orderNumber, accountNumber, amount.getAmount(),
                             amount.getCurrencyAsString(), currentState};
    }

    public void createRecord(Connection connection) throws ETillAbortOperation {
        ETillArchive.writeRow(connection, "INSERT", "ETORDER", COLUMNS, values(), 2);
        cassetteOrder.createRecord(connection);
    }

    public void updateRecord(Connection connection) throws ETillAbortOperation {
        ETillArchive.writeRow(connection, "UPDATE", "ETORDER", COLUMNS, values(), 2);
        cassetteOrder.updateRecord(connection);
    }

    public void deleteRecord(Connection connection) throws ETillAbortOperation {
        ETillArchive.writeRow(connection, "DELETE", "ETORDER", COLUMNS, values(), 2);
        cassetteOrder.deleteRecord(connection);
    }
}
