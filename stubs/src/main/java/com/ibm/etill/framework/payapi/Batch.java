// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.archive.Archivable;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.CassetteBatch;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The framework's side of a batch of one account. Its lists hold the TransactionKeys of its
 * payments and credits; a transaction's own row keeps its batch number. It writes its row in
 * ETBATCH and then has its cassette batch write its own.
 */
public class Batch implements Archivable {

    private static final String[] COLUMNS = {"MerchantName", "BatchNumber", "AccountNumber", "BatchState",
        "BatchStatus", "CloseAllowed", "PurgeAllowed", "TimeCreated", "TimeClosed"};

    private final String merchantNumber;
    private final String accountNumber;
    private final String batchNumber;
    private final Timestamp timeCreated;
    private Timestamp timeClosed;
    private int currentState;
    private short batchStatus;
    private boolean closeAllowed;
    private boolean purgeAllowed;
    private CassetteBatch cassetteBatch;
    private final Vector paymentList = new Vector();
    private final Vector creditList = new Vector();

    public Batch(String merchantNumber, String accountNumber, String batchNumber, Timestamp timeCreated) {
        this.merchantNumber = merchantNumber;
        this.accountNumber = accountNumber;
        this.batchNumber = batchNumber;
        this.timeCreated = timeCreated;
    }

    public String getMerchantNumber() { return merchantNumber; }

    public String getAccountNumber() { return accountNumber; }

    public String getBatchNumber() { return batchNumber; }

    public Timestamp getTimeCreated() { return timeCreated; }

    public void setTimeClosed(Timestamp timeClosed) { this.timeClosed = timeClosed; }

    public int getCurrentState() { return currentState; }

    public void setCurrentState(int currentState) { this.currentState = currentState; }

    public void setBatchStatus(short batchStatus) { this.batchStatus = batchStatus; }

    public void setCloseAllowed(boolean closeAllowed) { this.closeAllowed = closeAllowed; }

    public boolean getPurgeAllowed() { return purgeAllowed; }

    public void setPurgeAllowed(boolean purgeAllowed) { this.purgeAllowed = purgeAllowed; }

    public CassetteBatch getCassetteBatch() { return cassetteBatch; }

    public void setCassetteBatch(CassetteBatch cassetteBatch) { this.cassetteBatch = cassetteBatch; }

    /** The keys of the batch's payments, as they are now; the batch may change while they are read. */
    public Enumeration getPaymentList() { return ((Vector) paymentList.clone()).elements(); }

    public Enumeration getCreditList() { return ((Vector) creditList.clone()).elements(); }

    public void addPayment(Payment payment) { add(paymentList, payment); }

    public void addCredit(Credit credit) { add(creditList, credit); }

    public void removePayment(Payment payment) { remove(paymentList, payment); }

    public void removeCredit(Credit credit) { remove(creditList, credit); }

    private void add(Vector list, Transaction transaction) {
        TransactionKey key = new TransactionKey(transaction.getOrderNumber(), transaction.getTransactionNumber());
        if (!list.contains(key)) {
            list.addElement(key);
        }
        transaction.setBatchNumber(batchNumber);
    }

    private void remove(Vector list, Transaction transaction) {
        list.removeElement(new TransactionKey(transaction.getOrderNumber(), transaction.getTransactionNumber()));
        transaction.setBatchNumber(null);
    }

    private Object[] values() {
        return new Object[] {merchantNumber, batchNumber, accountNumber, currentState, batchStatus,
                             closeAllowed, purgeAllowed, timeCreated, timeClosed};
    }

    public void createRecord(Connection connection) throws ETillAbortOperation {
        ETillArchive.writeRow(connection, "INSERT", "ETBATCH", COLUMNS, values(), 2);
        cassetteBatch.createRecord(connection);
    }

    public void updateRecord(Connection connection) throws ETillAbortOperation {
        ETillArchive.writeRow(connection, "UPDATE", "ETBATCH", COLUMNS, values(), 2);
        cassetteBatch.updateRecord(connection);
    }

    public void deleteRecord(Connection connection) throws ETillAbortOperation {
        ETillArchive.writeRow(connection, "DELETE", "ETBATCH", COLUMNS, values(), 2);
        cassetteBatch.deleteRecord(connection);
    }
}
