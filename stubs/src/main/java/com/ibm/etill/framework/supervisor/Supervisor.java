// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.admin.AccountAdmin;
import com.ibm.etill.framework.admin.Admin;
import com.ibm.etill.framework.archive.Archivable;
import com.ibm.etill.framework.archive.CommitPoint;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;

import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The server's memory: the loaded cassette, its orders (with their payments and credits) and its
 * batches, the commit point of each thread, and the timer that runs queued work items. Commands and
 * timer work run one at a time under LOCK.
 */
public final class Supervisor {

    public static final Object LOCK = new Object();

    private static final ThreadLocal commitPoints = ThreadLocal.withInitial(CommitPoint::new);
    private static final Hashtable orders = new Hashtable();
    private static final Hashtable batches = new Hashtable();
    private static final Hashtable timerTasks = new Hashtable();
    private static Cassette cassette;
    private static String cassetteName;
    private static int lastBatchNumber;
    private static Timer timer;

    private Supervisor() {
    }

    /** Forgets the orders and batches of an earlier start and starts the timer. */
    static void start(Cassette loadedCassette, String loadedCassetteName) {
        cassette = loadedCassette;
        cassetteName = loadedCassetteName;
        orders.clear();
        batches.clear();
        timerTasks.clear();
        lastBatchNumber = 0;
        timer = new Timer("etill-timer", true);
    }

    static void stop() {
        timer.cancel();
    }

    public static Cassette getCassette() { return cassette; }

    public static CommitPoint getThreadCommitPoint() {
        return (CommitPoint) commitPoints.get();
    }

    public static Timestamp getTimestamp(long millis) {
        return new Timestamp(millis);
    }

    public static Order retrieveOrder(String merchantNumber, String orderNumber) {
        return (Order) orders.get(new AdminObjectKey(merchantNumber, orderNumber));
    }

    static void addOrder(Order order) {
        orders.put(new AdminObjectKey(order.getMerchantNumber(), order.getOrderNumber()), order);
    }

    static void removeOrder(Order order) {
        orders.remove(new AdminObjectKey(order.getMerchantNumber(), order.getOrderNumber()));
    }

    /** Drops the merchant's orders and queues their rows, and their payments' and credits', for deletion. */
    public static void pruneOrders(String merchantNumber, Enumeration orderNumbers) {
        while (orderNumbers.hasMoreElements()) {
            Order order = (Order) orders.remove(new AdminObjectKey(merchantNumber, (String) orderNumbers.nextElement()));
            if (order != null) {
                for (Enumeration e = order.getPayments(); e.hasMoreElements(); ) {
                    getThreadCommitPoint().addToDeleteList((Archivable) e.nextElement());
                }
                for (Enumeration e = order.getCredits(); e.hasMoreElements(); ) {
                    getThreadCommitPoint().addToDeleteList((Archivable) e.nextElement());
                }
                getThreadCommitPoint().addToDeleteList(order);
            }
        }
    }

    /** Numbers a new batch, stamps its creation time, makes its cassette batch and lists it as open. */
    public static Batch createBatch(String merchantNumber, String accountNumber, String cassetteName)
        throws ETillAbortOperation {
        Batch batch = new Batch(merchantNumber, accountNumber, String.valueOf(lastBatchNumber + 1),
                                getTimestamp(System.currentTimeMillis()));
        batch.setCassetteBatch(Supervisor.cassette.newCassetteBatch(batch, new ParameterTable()));
        addBatch(batch, true);
        return batch;
    }

    static void addBatch(Batch batch, boolean open) {
        batches.put(new AdminObjectKey(batch.getMerchantNumber(), batch.getBatchNumber()), batch);
        lastBatchNumber = Math.max(lastBatchNumber, Integer.parseInt(batch.getBatchNumber()));
        if (open) {
            account(batch).addOpenBatch(batch);
        }
    }

    /** Takes the batch off its account's open batches; it can still be found by number. */
    public static void removeBatch(Batch batch) {
        account(batch).removeOpenBatch(batch);
    }

    /** Forgets a deleted batch. */
    static void forgetBatch(Batch batch) {
        batches.remove(new AdminObjectKey(batch.getMerchantNumber(), batch.getBatchNumber()));
    }

    public static Batch retrieveBatch(String merchantNumber, String batchNumber) {
        return (Batch) batches.get(new AdminObjectKey(merchantNumber, batchNumber));
    }

    /** The account's open batches by batch number. */
    public static Hashtable batchesForAccount(String merchantNumber, String cassetteName, String accountNumber) {
        return Admin.getAccountAdminObject(cassetteName, merchantNumber, accountNumber).batchesForAccount();
    }

    private static AccountAdmin account(Batch batch) {
        return Admin.getAccountAdminObject(cassetteName, batch.getMerchantNumber(), batch.getAccountNumber());
    }

    /** Runs the work item at its time (at once when that has passed), under LOCK. */
    public static void addItemToTimerQueue(final TimeableTransaction item) {
        TimerTask task = new TimerTask() {
            public void run() {
                synchronized (LOCK) {
                    timerTasks.remove(item);
                    try {
                        item.getWorkItem().doYourWork();
                    } catch (RuntimeException e) {
                        ErrorLog.printStackTrace(e);
                    } finally {
                        getThreadCommitPoint().clear();
                    }
                }
            }
        };
        timerTasks.put(item, task);
        timer.schedule(task, Math.max(0, item.getTime() - System.currentTimeMillis()));
    }

    public static void removeItemFromTimerQueue(TimeableTransaction item) {
        TimerTask task = (TimerTask) timerTasks.remove(item);
        if (task != null) {
            task.cancel();
        }
    }

    /** The work items waiting on the timer. */
    public static Vector getTimerQueue() {
        return new Vector(timerTasks.keySet());
    }
}
