/*
 * Keeps the cassette's record of one offline card payment, holding an authorization code, decline
 * reason and AVS code beside a framework Payment, and moves that payment through approve, deposit,
 * reversal, expiration and close requests. Each request method checks the payment's current state
 * and asks the order's OfflineCardAccount to authorize, capture, void or expire. It then sets the
 * new state and return codes and queues the changed payment, order or batch on the thread's commit
 * point. The three codes are shared between the account calls and the database methods, which
 * store them in the OFFLINECARDPAYMENT row keyed by merchant, order and payment number.
 */
package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.ApprovalExpirationRequest;
import com.ibm.etill.framework.cassette.ApproveRequest;
import com.ibm.etill.framework.cassette.ApproveReversalRequest;
import com.ibm.etill.framework.cassette.CassetteTransaction;
import com.ibm.etill.framework.cassette.DepositRequest;
import com.ibm.etill.framework.cassette.DepositReversalRequest;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.supervisor.Supervisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Implements the framework's CassetteTransaction interface; the message and return-code constants
 * used in the error paths come from OfflineCardConstants.
 */
public final class OfflineCardPayment implements CassetteTransaction, OfflineCardConstants
{
	private static final String COPYRIGHT = " " +
		"Licensed Materials - Property of Acme (c) Copyright Acme 1997, 2001.  " +
		"All Rights Reserved.   US Government Users Restricted Rights - Use," +
		" duplication or  disclosure restricted by GSA ADP Schedule " +
		"Contract with Acme."; 

	// Payment states used here: 0 reset, 1 approved, 2 deposited, 3 closed,
	// 4 declined, 5 void, 7 approval expired.
	private Payment objFrameworkPayment = null;
	/**
	 * Authorization code: null until a setter or the database load fills it, and copied into the
	 * framework payment's reference number after each successful authorization, capture or void.
	 */
	private String	objAuthCode = null;
	/**
	 * Decline reason, appended to the trace message of each declined authorization, capture or
	 * void.
	 */
	private String	objDeclineReason = null;
	/**
	 * Stored in the AVSCode column together with the other two codes; approve takes it from the
	 * $AVSCODE protocol parameter when that parameter is present.
	 */
	private String	objAVSCode = null;
	//***************************************************************************
	/** Constructs an OfflineCardPayment Object
	 *
	 *****************************************************************************/
	public OfflineCardPayment (Payment argFrameworkPayment, ParameterTable argProtocolData)
	{
		// Entry and exit traces are guarded by isAnyoneTracing, so their strings are built only
		// while tracing is on.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardPayment.OfflineCardPayment()");

		// Wraps the framework payment only. argProtocolData is not read, so all three codes start
		// null; approve later takes them from its request's own protocol data.
		objFrameworkPayment = argFrameworkPayment;

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardPayment.OfflineCardPayment()");
	}
	//***************************************************************************
	/** Constructs an OfflineCardPayment Object from database.
	 *
	 *****************************************************************************/
	public OfflineCardPayment (Payment argFrameworkPayment) throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardPayment.OfflineCardPayment()");

		objFrameworkPayment = argFrameworkPayment;
		// Loads the stored codes immediately, so constructing from the database fails with
		// ETillAbortOperation when the row is missing or the query fails.
		resurrectPayment ();

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardPayment.OfflineCardPayment()");
	}
	//***************************************************************************
	/** Forces the cassette transaction to erase all learned information from
	 *  previous request and to prime the cassette transaction for its current
	 *  request.
	 *
	 *****************************************************************************/
	public void resetTransaction()
	{
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardPayment.resetTransaction()");

		// Clears only the cassette's three codes; the framework payment's state, amounts and
		// reference number are left as they are.
		objAuthCode = null;
		objDeclineReason = null;
		objAVSCode = null;

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardPayment.resetTransaction()");
	}
	//***************************************************************************
	/** Loads the authorization code, decline reason and AVS code of this
	 *  payment from the database.
	 *
	 *****************************************************************************/
	private void resurrectPayment () throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardPayment.resurrectPayment()");

		// Builds a literal SQL string keyed by merchant name, order number and transaction number.
		// Each value passes through escapeQuotes, so an embedded quote as in ab'c becomes ab''c
		// and stays inside its literal.
		String varSelect = new StringBuffer (" SELECT * FROM ")
			.append (ETillArchive.geteTillDatabaseOwner ())
			.append (".")
			.append ("OFFLINECARDPAYMENT")
			.append (" WHERE ")
			.append ("MerchantNumber")
			.append (" = '")
			.append (escapeQuotes (objFrameworkPayment.getMerchantName ()))
			.append ("' AND ")
			.append ("OrderNumber")
			.append (" = '")
			.append (escapeQuotes (objFrameworkPayment.getOrderNumber ()))
			.append ("' AND ")
			.append ("PaymentNumber")
			.append (" = '")
			.append (escapeQuotes (objFrameworkPayment.getTransactionNumber ()))
			.append ("'")
			.toString ();

		// A new archive object owns this query. The endQuery call in the finally block runs on
		// every path, including the missing-row and SQL-failure throws.
		ETillArchive varDatabase = new ETillArchive ();
		try
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceDatabaseRead ("OfflineCard", new StringBuffer ("\n")
					.append(varSelect)
					.toString ());

			ResultSet varResult = varDatabase.beginQuery (varSelect);

			// An empty result is treated as an error, not as a payment with no codes: it is logged
			// with the three key values and aborts with primary code 14. Only the first matching
			// row is read; any further rows are ignored.
			if (!varResult.next ())
			{
				if (Trace.isAnyoneTracing ())
					Trace.traceErrorOccurred ("OfflineCard", 
						"OfflineCardPayment Resurrection failure.\n\tPRC = " + 
						"14" + "\n\tRC = " + 
						"24001");

				ErrorLog.logError ("OfflineCard", MSG_PAYMENT_SELECT_PAYMENT_MISSING, null,
					objFrameworkPayment.getMerchantName (),
					objFrameworkPayment.getOrderNumber (),
					objFrameworkPayment.getTransactionNumber ());

				throw new ETillAbortOperation ((short)14, RC_PAYMENT_SELECT_PAYMENT_MISSING);
			}
			// Overwrites the null authorization code, decline reason and AVS code left by the
			// constructor.
			setAuthCode (ETillArchive.readString (varResult, "AuthCode"));
			setReason (ETillArchive.readString (varResult, "DeclineReason"));
			setAVSCode (ETillArchive.readString (varResult, "AVSCode"));
		}
		catch (SQLException varException) 
		{
			// Any SQLException from the query or the column reads is logged with the key values
			// and rethrown as an ETillAbortOperation, so callers see only the framework exception.
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", 
					"OfflineCardPayment SQLException caught.\n\tPRC = " + 
					"14" + "\n\tRC = " + 
					"24002");

			ErrorLog.logError ("OfflineCard", MSG_PAYMENT_SELECT_SQL_FAILURE, varException,
				objFrameworkPayment.getMerchantName (),
				objFrameworkPayment.getOrderNumber (),
				objFrameworkPayment.getTransactionNumber ());

			throw new ETillAbortOperation ((short)14, RC_PAYMENT_SELECT_SQL_FAILURE);
		}
		finally
		{
			try
			{
				// A failure while closing is logged and never rethrown. It therefore cannot
				// replace an exception already in flight or fail a load that succeeded.
				varDatabase.endQuery ();
			}
			catch (SQLException varException)
			{
				if (Trace.isAnyoneTracing ())
					Trace.traceErrorOccurred ("OfflineCard", 
						"OfflineCardPayment SQL Exception caught.\n\tPRC = " + 
						"14" + "\n\tRC = " + 
						"24003");

				ErrorLog.logError ("OfflineCard", MSG_PAYMENT_SELECT_CLOSE_FAILURE, varException,
					objFrameworkPayment.getMerchantName (),
					objFrameworkPayment.getOrderNumber (),
					objFrameworkPayment.getTransactionNumber ());
			}
		}

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardPayment.resurrectPayment()");
	}
	//***************************************************************************
	/** Doubles single quotes so a value can be placed in a quoted SQL literal.
	 *
	 *****************************************************************************/
	private static String escapeQuotes (String argValue)
	{
		// Null comes back as null; in resurrectPayment, StringBuffer.append then writes it as the
		// text null between the quotes. Every single quote is doubled, so it's becomes it''s.
		return argValue == null ? null : argValue.replace ("'", "''");
	}
	//***************************************************************************
	/** Creates a record for this Payment Object.
 	 *
	 *****************************************************************************/
	public void createRecord (Connection argConnection) throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardPayment.createRecord()");

		try
		{
			// Uses bound parameters instead of escapeQuotes. The column order here must match
			// addString indexes 1 to 6 below.
			String varInsert = new StringBuffer (" INSERT INTO ")
				.append (ETillArchive.geteTillDatabaseOwner ())
				.append (".")
				.append ("OFFLINECARDPAYMENT")
				.append (" (")
				.append ("MerchantNumber")
				.append (", ")
				.append ("OrderNumber")
				.append (", ")
				.append ("PaymentNumber")
				.append (", ")
				.append ("AuthCode")
				.append (", ")
				.append ("DeclineReason")
				.append (", ")
				.append ("AVSCode")
				.append (") VALUES (?, ?, ?, ?, ?, ?)")
				.toString ();

			// The trace lists every bound value in insert order, so a traced write shows what will
			// be stored.
			if (Trace.isAnyoneTracing ())
				Trace.traceDatabaseWrite ("OfflineCard", new StringBuffer ("\n")
					.append(varInsert)
					.append("\n")
					.append("MerchantNumber")
					.append(" = ")
					.append(objFrameworkPayment.getMerchantName ())
					.append("\n")
					.append("OrderNumber")
					.append(" = ")
					.append(objFrameworkPayment.getOrderNumber ())
					.append("\n")
					.append("PaymentNumber")
					.append(" = ")
					.append(objFrameworkPayment.getTransactionNumber ())
					.append("\n")
					.append("AuthCode")
					.append(" = ")
					.append(getAuthCode ())
					.append("\n")
					.append("DeclineReason")
					.append(" = ")
					.append(getReason ())
					.append("\n")
					.append("AVSCode")
					.append(" = ")
					.append(getAVSCode ())
					.append("\n")
					.toString ());

			// try-with-resources closes the statement whether executeUpdate succeeds or throws.
			// The connection is not closed or committed here; that is left to the caller.
			try (PreparedStatement varStatement = argConnection.prepareStatement (varInsert))
			{
				varStatement.clearParameters ();

				// The key columns take the framework payment's merchant name, order number and
				// transaction number, the same triple used by the select, update and delete.
				ETillArchive.addString (objFrameworkPayment.getMerchantName (), varStatement, 1);
				ETillArchive.addString (objFrameworkPayment.getOrderNumber (), varStatement, 2);
				ETillArchive.addString (objFrameworkPayment.getTransactionNumber (), varStatement, 3);
				// The three codes are passed as they stand, including null when a code was never
				// set.
				ETillArchive.addString (getAuthCode (), varStatement, 4);
				ETillArchive.addString (getReason (), varStatement, 5);
				ETillArchive.addString (getAVSCode (), varStatement, 6);

				// The inserted-row count is not read; a duplicate key shows up only if the
				// database raises an SQLException.
				varStatement.executeUpdate ();
			}
		}
		catch (SQLException varException) 
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", 
					"OfflineCardPayment SQLException caught.\n\tPRC = " + 
					"14" + "\n\tRC = " + 
					"24005");

			ErrorLog.logError ("OfflineCard", MSG_PAYMENT_CREATE_SQL_FAILURE, varException,
				objFrameworkPayment.getMerchantName (),
				objFrameworkPayment.getOrderNumber (),
				objFrameworkPayment.getTransactionNumber ());

			// Each record method throws its own return-code constant, so an insert failure can be
			// told apart from an update or delete failure.
			throw new ETillAbortOperation ((short)14, RC_PAYMENT_CREATE_SQL_FAILURE);
		}

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardPayment.createRecord()");
	}
	//***************************************************************************
	/** Updates a record for this Payment Object.
 	 *
	 *****************************************************************************/
	public void updateRecord (Connection argConnection) throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardPayment.updateRecord()");

		try
		{
			// The SET values use indexes 1 to 3 and the WHERE keys use 4 to 6, the reverse of
			// createRecord's order. If the statement text changes, the addString indexes must
			// change with it.
			String varUpdate = new StringBuffer (" UPDATE ")
				.append (ETillArchive.geteTillDatabaseOwner ())
				.append (".")
				.append ("OFFLINECARDPAYMENT")
				.append (" SET ")
				.append ("AuthCode")
				.append ("= ?, ")
				.append ("DeclineReason")
				.append ("= ?, ")
				.append ("AVSCode")
				.append ("= ?  ")
				.append (" WHERE ")
				.append ("MerchantNumber")
				.append (" = ? AND ")
				.append ("OrderNumber")
				.append (" = ? AND ")
				.append ("PaymentNumber")
				.append (" = ?")
				.toString ();

			if (Trace.isAnyoneTracing ())
				Trace.traceDatabaseWrite ("OfflineCard", new StringBuffer ("\n")
					.append(varUpdate)
					.append("\n")
					.append("AuthCode")
					.append(" = ")
					.append(getAuthCode ())
					.append("\n")
					.append("DeclineReason")
					.append(" = ")
					.append(getReason ())
					.append("\n")
					.append("AVSCode")
					.append(" = ")
					.append(getAVSCode ())
					.append("\n")
					.append("MerchantNumber")
					.append(" = ")
					.append(objFrameworkPayment.getMerchantName ())
					.append("\n")
					.append("OrderNumber")
					.append(" = ")
					.append(objFrameworkPayment.getOrderNumber ())
					.append("\n")
					.append("PaymentNumber")
					.append(" = ")
					.append(objFrameworkPayment.getTransactionNumber ())
					.append("\n")
					.toString ());

			try (PreparedStatement varStatement = argConnection.prepareStatement (varUpdate))
			{
				varStatement.clearParameters ();

				ETillArchive.addString (getAuthCode (), varStatement, 1);
				ETillArchive.addString (getReason (), varStatement, 2);
				ETillArchive.addString (getAVSCode (), varStatement, 3);
				ETillArchive.addString (objFrameworkPayment.getMerchantName (), varStatement, 4);
				ETillArchive.addString (objFrameworkPayment.getOrderNumber (), varStatement, 5);
				ETillArchive.addString (objFrameworkPayment.getTransactionNumber (), varStatement, 6);

				// The count of matched rows is not read, so zero matched rows does not raise an
				// error here.
				varStatement.executeUpdate ();
			}
		}
		catch (SQLException varException) 
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", 
					"OfflineCardPayment SQLException caught.\n\tPRC = " + 
					"14" + "\n\tRC = " + 
					"24007");

			ErrorLog.logError ("OfflineCard", MSG_PAYMENT_UPDATE_SQL_FAILURE, varException,
				objFrameworkPayment.getMerchantName (),
				objFrameworkPayment.getOrderNumber (),
				objFrameworkPayment.getTransactionNumber ());

			throw new ETillAbortOperation ((short)14, RC_PAYMENT_UPDATE_SQL_FAILURE);
		}

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardPayment.updateRecord()");
	}
	//***************************************************************************
	/** Deletes a record for this Payment Object.
 	 *
	 *****************************************************************************/
	public void deleteRecord (Connection argConnection) throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardPayment.deleteRecord()");

		try
		{
			// Removes only the cassette's row for the three key values. The framework payment and
			// its state are not touched.
			String varDelete = new StringBuffer (" DELETE FROM ")
				.append (ETillArchive.geteTillDatabaseOwner ())
				.append (".")
				.append ("OFFLINECARDPAYMENT")
				.append (" WHERE ")
				.append ("MerchantNumber")
				.append (" = ? AND ")
				.append ("OrderNumber")
				.append (" = ? AND ")
				.append ("PaymentNumber")
				.append (" = ?")
				.toString ();

			if (Trace.isAnyoneTracing ())
				Trace.traceDatabaseWrite ("OfflineCard", new StringBuffer ("\n")
					.append(varDelete)
					.append("\n")
					.append("MerchantNumber")
					.append(" = ")
					.append(objFrameworkPayment.getMerchantName ())
					.append("\n")
					.append("OrderNumber")
					.append(" = ")
					.append(objFrameworkPayment.getOrderNumber ())
					.append("\n")
					.append("PaymentNumber")
					.append(" = ")
					.append(objFrameworkPayment.getTransactionNumber ())
					.append("\n")
					.toString ());

			try (PreparedStatement varStatement = argConnection.prepareStatement (varDelete))
			{
				varStatement.clearParameters ();

				ETillArchive.addString (objFrameworkPayment.getMerchantName (), varStatement, 1);
				ETillArchive.addString (objFrameworkPayment.getOrderNumber (), varStatement, 2);
				ETillArchive.addString (objFrameworkPayment.getTransactionNumber (), varStatement, 3);

				varStatement.executeUpdate ();
			}
		}
		catch (SQLException varException) 
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", 
					"OfflineCardPayment SQLException caught.\n\tPRC = " + 
					"14" + "\n\tRC = " + 
					"24009");

			ErrorLog.logError ("OfflineCard", MSG_PAYMENT_DELETE_SQL_FAILURE, varException,
				objFrameworkPayment.getMerchantName (),
				objFrameworkPayment.getOrderNumber (),
				objFrameworkPayment.getTransactionNumber ());

			throw new ETillAbortOperation ((short)14, RC_PAYMENT_DELETE_SQL_FAILURE);
		}

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardPayment.deleteRecord()");
	}
	//***************************************************************************
	/** Approve method for the OfflineCard transaction.
	 *
	 *****************************************************************************/ 
	public void approve (ApproveRequest argRequest, APIResponse argResponse) 
		throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardPayment.approve()");

		// Approval is allowed only from reset, declined or void (states 0, 4 and 5), so a declined
		// or fully voided payment can be approved again. Any other state aborts with 11/205 before
		// anything is changed.
		if (objFrameworkPayment.getCurrentState () != 0 &&
			objFrameworkPayment.getCurrentState () != 4 &&
			objFrameworkPayment.getCurrentState () != 5)
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
					("OfflineCardPayment Approve was requested but the payment" +
				 		" is not in PAYMENT_RESET, PAYMENT_DECLINED, " +
						" or PAYMENT_VOID state.\n\tPRC    = 11" +
						"\n\tRC    = 205" +
						"\n\tState  = ")
						.append(objFrameworkPayment.getCurrentState ())
						.toString());

			throw new ETillAbortOperation ((short)11, (short)205);
		}

		ParameterTable varParameters = argRequest.getProtocolData ();
		// A request that carries both an explicit authorization code and a decline reason is
		// rejected with 32/1098, before the amount check or any account call.
		if (varParameters.get ("$AUTHCODE") != null && 
			varParameters.get ("$DECLINEREASON") != null)
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", 
					"OfflineCardPayment Payment authorization declined. " +
					"\n\tPRC = 32" +
					"\n\tRC = 1098" +
					"\n\tReason = Both cannot be specified on the same request.");

			throw new ETillAbortOperation ((short)32, (short)1098);
		}

		Order varFrameworkOrder = argRequest.getOrder ();
		// The cast expects this cassette's OfflineCardOrder. That object keeps the running
		// approved total and supplies the account used for every decision below.
		OfflineCardOrder varCassetteOrder = (OfflineCardOrder)varFrameworkOrder.getCassetteOrder ();
		OfflineCardAccount varAccount = varCassetteOrder.getAccount ();

		// Runs before any code is copied or the account is called, so an over-limit request leaves
		// the payment untouched.
		checkApprovalAmount (varFrameworkOrder, varCassetteOrder);

		// Only parameters that are present overwrite the current codes; an absent one keeps
		// whatever an earlier request or the database load left.
		if (varParameters.get ("$AUTHCODE") != null)
			setAuthCode ((String)varParameters.get ("$AUTHCODE"));
		if (varParameters.get ("$DECLINEREASON") != null)
			setReason ((String)varParameters.get ("$DECLINEREASON"));
		if (varParameters.get ("$AVSCODE") != null)
			setAVSCode ((String)varParameters.get ("$AVSCODE"));

		// The account decides on this object, which by now carries the request's codes; true
		// approves and false declines.
		if (varAccount.authorizePayment (this))
		{
			// The cassette order's amount is the running total of approved payments. Example: with
			// 300 already approved and a payment of 200, the total becomes 500, which
			// checkApprovalAmount has kept within the order amount.
			varCassetteOrder.setAmount (varCassetteOrder.getAmount() + 
				objFrameworkPayment.getAmount());

			// Queued so that the new approved total is saved with the payment at commit.
			Supervisor.getThreadCommitPoint ().addToUpdateList (varFrameworkOrder);

			// The authorization code becomes the payment's reference number, and the payment moves
			// to state 1 with the current time as its approve time.
			objFrameworkPayment.setReferenceNumber (objAuthCode);
			objFrameworkPayment.setCurrentState (1);
			objFrameworkPayment.setApproveTime (System.currentTimeMillis (), false);

			argResponse.setReturnCodes ((short)0, (short)0);
		}
		else
		{
			// A decline leaves the approved total unchanged, puts the payment in state 4 and
			// returns 34/1041. The payment is still queued below.
			objFrameworkPayment.setCurrentState (4);
			argResponse.setReturnCodes ((short)34, (short)1041);

			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
					("OfflineCardPayment Payment authorization declined. " +
					"\n\tPRC = 34" +
					"\n\tRC = 1041" +
					"\n\tReason = ").append(getReason ()).toString ());
		}

		// A payment seen for the first time is queued for creation and any other for update.
		// Clearing the new flag right after means a later request on the same payment is queued as
		// an update.
		if (objFrameworkPayment.isNewTransaction ())
			Supervisor.getThreadCommitPoint ().addToCreateList (objFrameworkPayment);
		else
			Supervisor.getThreadCommitPoint ().addToUpdateList (objFrameworkPayment);

		objFrameworkPayment.setNewTransaction (false);

		// Approve and deposit in one call, taken only when this approval just succeeded and the
		// request's deposit flag is set.
		if (objFrameworkPayment.getCurrentState () == 1 &&
			argRequest.getDepositFlag ())
		{
			// The capture uses the request's amount, not the payment's approved amount.
			int varAmount = argRequest.getAmount().getAmount();
			if (varAccount.capturePayment (this, varAmount, varFrameworkOrder))
			{
				objFrameworkPayment.setReferenceNumber (objAuthCode);
				objFrameworkPayment.setDepositAmount (varAmount);
				// On capture the payment moves to state 2 and joins the batch chosen by
				// OfflineCardCassette.selectBatch. The batch is queued so that its new membership
				// is saved.
				objFrameworkPayment.setCurrentState (2);

				Batch varBatch = OfflineCardCassette.selectBatch (objFrameworkPayment);
				varBatch.addPayment (objFrameworkPayment);
				Supervisor.getThreadCommitPoint ().addToUpdateList (varBatch);

				argResponse.setReturnCodes ((short)0, (short)0);
			}
			else
			{
				// A failed capture keeps the approval in state 1 and reports 34/1040 instead of
				// failing the whole request.
				objFrameworkPayment.setCurrentState (1);
				argResponse.setReturnCodes ((short)34, (short)1040);

				if (Trace.isAnyoneTracing ())
					Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
						("OfflineCardPayment Payment capture declined. " +
						"\n\tPRC = 34" +
						"\n\tRC = 1040" +
						"\n\tReason = ").append(getReason ()).toString ());
			}
			// Queued again because the deposit branch changed the payment after it was first
			// queued.
			Supervisor.getThreadCommitPoint ().addToUpdateList (objFrameworkPayment);
		}

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardPayment.approve()");
	}
	//***************************************************************************
	/** Checks to be sure that the requested approval amount is approvable.
	 *
	 *****************************************************************************/
	private void checkApprovalAmount (Order argFrameworkOrder, OfflineCardOrder argOrder) 
		throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardPayment.checkApprovalAmount()");

		// Example: payment 200, already approved 300, order 450; 500 exceeds 450, so this aborts
		// with 7/117. With an order of 500 the check passes, because only a sum strictly greater
		// than the order amount is rejected.
		int varPaymentAmount = objFrameworkPayment.getAmount ();
		int varApprovedAmount = argOrder.getAmount ();
		int varOrderAmount = argFrameworkOrder.getAmount().getAmount ();

		if ((varPaymentAmount + varApprovedAmount) > varOrderAmount)
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", 
					"OfflineCardPayment Approval amount too large.\n\tPRC = " + 
					"7" + "\n\tRC = " + 
					"117");

			throw new ETillAbortOperation ((short)7, (short)117);
		}

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardPayment.checkApprovalAmount()");
	}
	//***************************************************************************
	/** ApproveReversal method for the OfflineCard transaction.
	 *
	 *****************************************************************************/ 
	public void approveReversal (ApproveReversalRequest argRequest, APIResponse argResponse) 
		throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardPayment.approveReversal()");

		// Only an approved (1) or approval-expired (7) payment can be reversed; any other state
		// aborts with 11/205.
		if (objFrameworkPayment.getCurrentState() != 1
			&& objFrameworkPayment.getCurrentState () != 7)
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
					("OfflineCardPayment ApproveReversal was requested but the payment" +
				 		" is not in PAYMENT_APPROVED state.\n\tPRC    = 11" +
						"\n\tRC    = 205" +
						"\n\tState  = ")
						.append(objFrameworkPayment.getCurrentState ())
						.toString());

			throw new ETillAbortOperation ((short)11, (short)205);
		}

		Order varFrameworkOrder = argRequest.getOrder ();
		OfflineCardOrder varCassetteOrder = (OfflineCardOrder)varFrameworkOrder.getCassetteOrder ();
		OfflineCardAccount varAccount = varCassetteOrder.getAccount ();

		// Checks the new amount against the order before the account is called, so an oversized
		// partial void changes nothing.
		checkReversalAmount (varFrameworkOrder, varCassetteOrder, 
			argRequest.getAmount ().getAmount ());

		// The void is asked for the payment's full current amount, whatever new amount the request
		// gives.
		if (varAccount.voidPayment (this, objFrameworkPayment.getAmount ()))
		{
			// The payment amount is replaced by the requested amount before the void branches, so
			// both the full and the partial path carry the new amount. varOldAmount keeps the
			// value the order total must give back: none for an expired approval, which
			// approvalExpiration has already taken out of it.
			int varOldAmount = objFrameworkPayment.getCurrentState () == 7 ? 0 :
				objFrameworkPayment.getAmount();
			objFrameworkPayment.setAmount (
				argRequest.getAmount ().getAmount ());

			// A new amount of zero is a full void. Example: order total 500 and a payment of 200
			// that has not expired; the total drops to 300 and the payment goes to state 5.
			if (argRequest.getAmount ().getAmount () == 0)
			{
				varCassetteOrder.setAmount (varCassetteOrder.getAmount () - varOldAmount);

				Supervisor.getThreadCommitPoint ().addToUpdateList (varFrameworkOrder);

				objFrameworkPayment.setReferenceNumber (objAuthCode);
				objFrameworkPayment.setCurrentState (5);

				argResponse.setReturnCodes ((short)0, (short)0);
			}
			else	// Partial Void
			{
				// A non-zero amount re-authorizes the payment at the new amount set just above.
				if (varAccount.authorizePayment (this))
				{
					// Example: order total 500, this payment 200, partial void to 120; 500 - 200 +
					// 120 = 420. For an expired payment varOldAmount is 0, giving 620.
					varCassetteOrder.setAmount (varCassetteOrder.getAmount () - varOldAmount +
						argRequest.getAmount ().getAmount ());

					Supervisor.getThreadCommitPoint ().addToUpdateList (varFrameworkOrder);

					objFrameworkPayment.setReferenceNumber (objAuthCode);
					objFrameworkPayment.setCurrentState (1);

					argResponse.setReturnCodes ((short)0, (short)0);
				}
				else
				{
					// If the re-authorization is refused, the payment is declined (state 4) with
					// 34/1041, and the order total is left unchanged.
					objFrameworkPayment.setCurrentState (4);
					argResponse.setReturnCodes ((short)34, (short)1041);
				}
			}
		}
		else
		{
			// A refused void puts the payment in state 1 and returns 34/1041; its amount and the
			// order total are not changed.
			objFrameworkPayment.setCurrentState (1);
			argResponse.setReturnCodes ((short)34, (short)1041);

			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
					("OfflineCardPayment Payment void declined. " +
					"\n\tPRC = 34" +
					"\n\tRC = 1041" +
					"\n\tReason = ").append(getReason ()).toString ());
		}

		// The payment is queued for update on every outcome of the void.
		Supervisor.getThreadCommitPoint ().addToUpdateList (objFrameworkPayment);

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardPayment.approveReversal()");
	}
	//***************************************************************************
	/** Checks to be sure that the requested reversal amount is valid.
	 *
	 *****************************************************************************/
	private void checkReversalAmount (Order argFrameworkOrder, OfflineCardOrder argOrder,
		int argNewAmount) throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardPayment.checkReversalAmount()");

		// An expired approval (state 7) no longer counts in the approved total.
		int varPaymentAmount = objFrameworkPayment.getCurrentState () == 7 ? 0 :
			objFrameworkPayment.getAmount ();
		int varApprovedAmount = argOrder.getAmount ();
		int varOrderAmount = argFrameworkOrder.getAmount().getAmount ();

		// Replaces this payment's share of the approved total with the new amount before
		// comparing. Example: approved 500, payment 200, new amount 300, order 550; 500 - 200 +
		// 300 = 600 exceeds 550, so this aborts with 7/117.
		if ((varApprovedAmount - varPaymentAmount + argNewAmount) > varOrderAmount)
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", 
					"OfflineCardPayment Approval amount too large.\n\tPRC = " + 
					"7" + "\n\tRC = " + 
					"117");

			throw new ETillAbortOperation ((short)7, (short)117);
		}

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardPayment.checkReversalAmount()");
	}
	//***************************************************************************
	/** Deposit method for the OfflineCard transaction.
	 *
	 *****************************************************************************/ 
	public void deposit (DepositRequest argRequest, APIResponse argResponse) 
		throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardPayment.deposit()");

		// Only an approved payment (state 1) can be deposited; a deposited payment returns to
		// state 1 only through depositReversal.
		if (objFrameworkPayment.getCurrentState () != 1)
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
					("OfflineCardPayment Deposit was requested but the payment" +
				 		" is not in PAYMENT_APPROVED state.\n\tPRC    = 11" +
						"\n\tRC    = 205" +
						"\n\tState  = ")
						.append(objFrameworkPayment.getCurrentState ())
						.toString());

			throw new ETillAbortOperation ((short)11, (short)205);
		}

		Order varFrameworkOrder = argRequest.getOrder ();
		OfflineCardOrder varCassetteOrder = (OfflineCardOrder)varFrameworkOrder.getCassetteOrder ();
		OfflineCardAccount varAccount = varCassetteOrder.getAccount ();

		// The deposit amount comes from the request and goes to the account with the framework
		// order; it is not compared with the approved amount here.
		int varAmount = argRequest.getAmount().getAmount();

		if (varAccount.capturePayment (this, varAmount, varFrameworkOrder))
		{
			objFrameworkPayment.setReferenceNumber (objAuthCode);
			objFrameworkPayment.setDepositAmount (varAmount);
			objFrameworkPayment.setCurrentState (2);

			// Adding the payment to the selected batch and queueing that batch keeps the batch
			// contents in step with the payment's move to state 2.
			Batch varBatch = OfflineCardCassette.selectBatch (objFrameworkPayment);
			varBatch.addPayment (objFrameworkPayment);
			Supervisor.getThreadCommitPoint ().addToUpdateList (varBatch);

			argResponse.setReturnCodes ((short)0, (short)0);
		}
		else
		{
			// A refused capture keeps the approval in state 1 and reports 34/1040.
			objFrameworkPayment.setCurrentState (1);
			argResponse.setReturnCodes ((short)34, (short)1040);

			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
					("OfflineCardPayment Payment capture declined. " +
					"\n\tPRC = 34" +
					"\n\tRC = 1040" + 
					"\n\tReason = ").append(getReason ()).toString ());
		}

		Supervisor.getThreadCommitPoint ().addToUpdateList (objFrameworkPayment);

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardPayment.deposit()");
	}
	//***************************************************************************
	/** DepositReversal method for the OfflineCard transaction.
	 *
	 *****************************************************************************/ 
	public void depositReversal (DepositReversalRequest argRequest, APIResponse argResponse) 
		throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardPayment.depositReversal()");

		// Only a deposited payment (state 2) can have its deposit reversed; any other state aborts
		// with 11/205.
		if (objFrameworkPayment.getCurrentState () != 2)
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
					("OfflineCardPayment DepositReversal was requested but the payment" +
				 		" is not in PAYMENT_DEPOSITED state.\n\tPRC    = 11" +
						"\n\tRC    = 205" +
						"\n\tState  = ")
						.append(objFrameworkPayment.getCurrentState ())
						.toString());

			throw new ETillAbortOperation ((short)11, (short)205);
		}

		Order varFrameworkOrder = argRequest.getOrder ();
		OfflineCardOrder varCassetteOrder = (OfflineCardOrder)varFrameworkOrder.getCassetteOrder ();
		OfflineCardAccount varAccount = varCassetteOrder.getAccount ();

		// Voids the deposited amount, not the approved amount.
		if (varAccount.voidPayment (this, objFrameworkPayment.getDepositAmount ()))
		{
			// The payment leaves its batch and its deposit amount drops to 0 before
			// re-authorization, so the deposit stays undone even if re-authorization is refused.
			Batch varBatch = OfflineCardCassette.selectBatch (objFrameworkPayment);
			varBatch.removePayment (objFrameworkPayment);
			objFrameworkPayment.setDepositAmount (0);
			Supervisor.getThreadCommitPoint ().addToUpdateList (varBatch);

			// Re-authorizes so the payment returns to state 1 and can be deposited again; a
			// refusal leaves it declined in state 4 with 34/1041.
			if (varAccount.authorizePayment (this))
			{
				objFrameworkPayment.setReferenceNumber (objAuthCode);
				objFrameworkPayment.setCurrentState (1);

				argResponse.setReturnCodes ((short)0, (short)0);
			}
			else
			{
				objFrameworkPayment.setCurrentState (4);
				argResponse.setReturnCodes ((short)34, (short)1041);

				if (Trace.isAnyoneTracing ())
					Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
						("OfflineCardPayment Payment authorization declined. " +
						"\n\tPRC = 34" +
						"\n\tRC = 1041" +
						"\n\tReason = ").append(getReason ()).toString ());
			}
		}
		else
		{
			// A refused void leaves the payment deposited and in its batch, with its deposit
			// amount unchanged.
			objFrameworkPayment.setCurrentState (2);
			argResponse.setReturnCodes ((short)34, (short)1041);

			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
					("OfflineCardPayment Payment void declined. " +
					"\n\tPRC = 34" +
					"\n\tRC = 1041" +
					"\n\tReason = ").append(getReason ()).toString ());
		}

		Supervisor.getThreadCommitPoint ().addToUpdateList (objFrameworkPayment);

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardPayment.depositReversal()");
	}
	//***************************************************************************
	/** ClosePayment method for the OfflineCard cassette.  Moves a deposited
	 *  payment to the closed state.
	 *
	 *****************************************************************************/ 
	public void closePayment ()
	{
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardPayment.closePayment()");

		// Closing is valid only for a deposited payment. Unlike the request methods, this throws
		// ETillCassetteException with a looked-up message after logging the details.
		if (objFrameworkPayment.getCurrentState () != 2)
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
					("OfflineCardPayment ClosePayment was requested but the payment" +
				 		" is not in PAYMENT_DEPOSITED state.\n\tPRC    = 11" +
						"\n\tRC    = 205" +
						"\n\tState  = ")
						.append(objFrameworkPayment.getCurrentState ())
						.toString());

			// The message inserts are merchant, batch, order, transaction and state, in that
			// order; the same vector feeds both the log entry and the exception text.
			Vector varVector = new Vector ();
			varVector.addElement (objFrameworkPayment.getMerchantName ());
			varVector.addElement (objFrameworkPayment.getBatchNumber ());
			varVector.addElement (objFrameworkPayment.getOrderNumber ());
			varVector.addElement (objFrameworkPayment.getTransactionNumber ());
			varVector.addElement (Integer.toString (objFrameworkPayment.getCurrentState ()));

			ErrorLog.log ("OfflineCard", MSG_PAYMENT_CLOSE_STATE_ERROR, varVector);

			throw new ETillCassetteException (ErrorLog.lookupMessage ("OfflineCard", 
				MSG_PAYMENT_CLOSE_STATE_ERROR, varVector));
		}

		// No account call is made; closing only sets the framework state to 3 and queues the
		// payment.
		objFrameworkPayment.setCurrentState (3);

		Supervisor.getThreadCommitPoint ().addToUpdateList (objFrameworkPayment);

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardPayment.closePayment()");
	}
	//***************************************************************************
	/** Retrieves the authorization code for this payment.
	 *  @return String Authorization Code.
	 *
	 *****************************************************************************/
	public String getAuthCode ()
	{
		// Read by createRecord and updateRecord. It is also copied into the framework reference
		// number after successful authorizations, captures and voids.
		return objAuthCode;
	}
	//***************************************************************************
	/** ApprovalExpiration method for the OfflineCard transaction.
	 *
	 *****************************************************************************/ 
	public void approvalExpiration (ApprovalExpirationRequest argRequest, APIResponse argResponse) 
		throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardPayment.approvalExpiration()");

		// Only an approved payment (state 1) can expire; an expired payment can still be reversed
		// through approveReversal.
		if (objFrameworkPayment.getCurrentState() != 1)
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
					("OfflineCardPayment ApprovalExpiration was requested but the payment" +
				 		" is not in PAYMENT_APPROVED state.\n\tPRC    = 11" +
						"\n\tRC     = 205" +
						"\n\tState  = ")
						.append(objFrameworkPayment.getCurrentState ())
						.toString());

			throw new ETillAbortOperation ((short)11, (short)205);
		}

		Order varFrameworkOrder = argRequest.getOrder ();
		OfflineCardOrder varCassetteOrder = (OfflineCardOrder)varFrameworkOrder.getCassetteOrder ();
		OfflineCardAccount varAccount = varCassetteOrder.getAccount ();

		// expireApproval takes no payment argument; its boolean result alone chooses the branch.
		if (varAccount.expireApproval ())
		{
			int varOldAmount = objFrameworkPayment.getAmount();

			// The expired amount leaves the order's approved total. Example: total 500 and payment
			// 200 leave 300.
			varCassetteOrder.setAmount (varCassetteOrder.getAmount () - varOldAmount);

			Supervisor.getThreadCommitPoint ().addToUpdateList (varFrameworkOrder);

			// The payment keeps its amount; only state 7 marks it as no longer counted in the
			// order total.
			objFrameworkPayment.setCurrentState (7);

			argResponse.setReturnCodes ((short)0, (short)0);
		}
		else
		{
			// If the account refuses, the payment stays approved in state 1 and 34/1041 is
			// returned.
			objFrameworkPayment.setCurrentState (1);
			argResponse.setReturnCodes ((short)34, (short)1041);

			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", 
					"OfflineCardPayment Payment approvalExpiration declined. " +
					"\n\tPRC = 34" +
					"\n\tRC = 1041");
		}

		Supervisor.getThreadCommitPoint ().addToUpdateList (objFrameworkPayment);

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardPayment.approvalExpiration()");
	}
	//***************************************************************************
	/** Retrieves the framework payment object for this object
	 *  @return Payment Object
	 *
	 *****************************************************************************/
	public Payment getFrameworkPayment ()
	{
		// Returns the framework payment instance passed to the constructor; nothing in this class
		// replaces it.
		return objFrameworkPayment;
	}
	//***************************************************************************
	/** Retrieves the decline reason for this payment.
	 *  @return String Decline Reason.
	 *
	 *****************************************************************************/
	public String getReason ()
	{
		// Null unless set by the $DECLINEREASON parameter, the database load or a call to
		// setReason.
		return objDeclineReason;
	}
	//***************************************************************************
	/** Retrieves the AVS Code for this payment.
	 *  @return String AVS Code.
	 *
	 *****************************************************************************/
	public String getAVSCode ()
	{
		// Null unless set by the $AVSCODE parameter, the database load or a call to setAVSCode.
		return objAVSCode;
	}
	//***************************************************************************
	/** Sets the authorization code for this payment.
	 *
	 *****************************************************************************/
	public void setAuthCode (String argAuthCode)
	{
		// No validation is done; null is accepted and clears the code until the next set or load.
		objAuthCode = argAuthCode;
	}
	//***************************************************************************
	/** Sets the decline reason for this payment.
	 *
	 *****************************************************************************/
	public void setReason (String argDeclineReason)
	{
		// Stored as given, with null accepted; it is written to the DeclineReason column by the
		// next create or update.
		objDeclineReason = argDeclineReason;
	}
	//***************************************************************************
	/** Sets the AVS code for this payment.
	 *
	 *****************************************************************************/
	public void setAVSCode (String argAVSCode)
	{
		// Stored as given, with null accepted; it is written to the AVSCode column by the next
		// create or update.
		objAVSCode = argAVSCode;
	}
}
