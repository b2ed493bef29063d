// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.archive.Archivable;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.CassetteTransaction;

import java.sql.Connection;

/**
 * The framework's side of a payment or credit of an order. It writes its row in the stand-in's
 * table and then has its cassette transaction write its own.
 */
public abstract class Transaction implements Archivable {

    private final Order order;
    private final String transactionNumber;
    private int amount;
    private int currentState;
    private String batchNumber;
    private String referenceNumber;
    private boolean newTransaction = true;
    private CassetteTransaction cassetteTransaction;

    protected Transaction(Order order, String transactionNumber, int amount) {
        this.order = order;
        this.transactionNumber = transactionNumber;
        this.amount = amount;
    }

    public Order getOrder() { return order; }

    public String getMerchantName() { return order.getMerchantNumber(); }

    public String getMerchantNumber() { return order.getMerchantNumber(); }

    public String getOrderNumber() { return order.getOrderNumber(); }

    public String getTransactionNumber() { return transactionNumber; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    public int getCurrentState() { return currentState; }

    public void setCurrentState(int currentState) { this.currentState = currentState; }

    public String getBatchNumber() { return batchNumber; }

    public void setBatchNumber(String batchNumber) { this.batchNumber = batchNumber; }

    public String getReferenceNumber() { return referenceNumber; }

    public void setReferenceNumber(String referenceNumber) { this.referenceNumber = referenceNumber; }

    public boolean isNewTransaction() { return newTransaction; }

    public void setNewTransaction(boolean newTransaction) { this.newTransaction = newTransaction; }

    public CassetteTransaction getCassetteTransaction() { return cassetteTransaction; }

    public void setCassetteTransaction(CassetteTransaction cassetteTransaction) {
        this.cassetteTransaction = cassetteTransaction;
    }

    /** The table, its column names and this transaction's values, the three key columns first. */
    protected abstract String table();

    protected abstract String[] columns();

    protected abstract Object[] values();

    public void createRecord(Connection connection) throws ETillAbortOperation {
        ETillArchive.writeRow(connection, "INSERT", table(), columns(), values(), 3);
        cassetteTransaction.createRecord(connection);
    }

    public void updateRecord(Connection connection) throws ETillAbortOperation {
        ETillArchive.writeRow(connection, "UPDATE", table(), columns(), values(), 3);
        cassetteTransaction.updateRecord(connection);
    }

    public void deleteRecord(Connection connection) throws ETillAbortOperation {
        ETillArchive.writeRow(connection, "DELETE", table(), columns(), values(), 3);
        cassetteTransaction.deleteRecord(connection);
    }
}
