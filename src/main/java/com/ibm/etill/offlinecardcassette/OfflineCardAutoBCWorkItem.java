package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.admin.Admin;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.BatchCloseRequest;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.cassette.CassetteWorkItem;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.supervisor.AdminObjectKey;
import com.ibm.etill.framework.supervisor.Supervisor;
import com.ibm.etill.framework.supervisor.TimeableTransaction;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Work item that closes all open batches of one account and queues itself again for the account's
 * next batch close time.
 */
public final class OfflineCardAutoBCWorkItem extends CassetteWorkItem implements OfflineCardConstants {

    private static final String COPYRIGHT = " Licensed Materials - Property of Example Vendor. All Rights Reserved.";

    OfflineCardAccount objAccount = null;

    // The account object to be used by the Auto-BatchClose timeable

    public OfflineCardAutoBCWorkItem(OfflineCardAccount argAccount)
	               throws ETillAbortOperation {
        // fetchCassette is static because no instance member can be used before the super call
        // returns.
        super(1208, fetchCassette());
	    objAccount = argAccount;
    }

    private static Cassette fetchCassette() {
        return Admin.getCassetteAdminObject("OfflineCard").getCassette();
    }

    private void queueWorkItem() {
	     if (Trace.isAnyoneTracing() ) Trace.traceFunctionEntry("OfflineCard",
			     "OfflineCardAutoBCWorkItem.queueWorkItem");
	     // Collection of open batches for this account
	     Enumeration varOpenBatches = null;

	     // If AutoBatchClose is supposed to be set, set the timeable
	     if ( objAccount.getBatchCloseTime() != null) {
	         // First go through all open batches and close them

		     varOpenBatches = Supervisor.batchesForAccount(
			 objAccount.getMerchantNumber(),"OfflineCard",
			 objAccount.getAccountNumber()).elements();
		     // The catch sits inside this loop. An abort on one batch is logged and the
		     // remaining batches are still closed.
		     while (varOpenBatches.hasMoreElements()) {
		         Batch varBatch = (Batch)varOpenBatches.nextElement();
			 BatchCloseRequest varRequest = new BatchCloseRequest
			     (null,varBatch,null,null);
			 try {
			 ((OfflineCardCassette) fetchCassette()).service(
			 		varRequest,new APIResponse(null));
			 } catch (ETillAbortOperation e) {
			      ErrorLog.printStackTrace(e);
			 }
		     }

		 // Construct the DateTime for the timeable
		 Calendar varDateToClose = new GregorianCalendar();
			// Hour 24 rolls over under lenient Calendar rules to midnight at the start of
			// tomorrow, in the default time zone. The close time is then added as minutes past
			// that midnight; for example, 90 gives 01:30 tomorrow.
			varDateToClose.set(Calendar.HOUR_OF_DAY, 24);
			varDateToClose.set(Calendar.MINUTE, 0);
			varDateToClose.set(Calendar.SECOND, 0);
			varDateToClose.set(Calendar.MILLISECOND, 0);
			varDateToClose.add(Calendar.MINUTE,
						objAccount.getBatchCloseTime());

		 // Stick the task into the timeable queue.
		 TimeableTransaction varTT =
				new TimeableTransaction(this,
				varDateToClose.getTime().getTime());
		 // The timeable carries this same work item, queued for the computed time in epoch
		 // milliseconds.
		 Supervisor.addItemToTimerQueue(varTT);
		 // Kept with the account's work items, so that a stop or modify of the account takes it
		 // off the queue as well.
		 Vector varItems = (Vector)OfflineCardCassette.clsWorkItems.get(new AdminObjectKey(
			 objAccount.getMerchantNumber(), objAccount.getAccountNumber()));
		 if (varItems != null)
		     varItems.addElement(varTT);
	     }
	     if (Trace.isAnyoneTracing() ) Trace.traceFunctionExit("OfflineCard",
			                       "OfflineCardAutoBCWorkItem.queueWorkItem");
    }

    // Implement the doYourWork method
    public void doYourWork() {
	queueWorkItem();
    }
}
