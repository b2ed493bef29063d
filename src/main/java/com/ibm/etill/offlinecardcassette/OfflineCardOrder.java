/*
 * Holds one offline card order as the cassette sees it: the card number, expiry, brand, holder and
 * address fields, plus an approved amount, kept as one OFFLINECARDORDER row keyed by merchant and
 * order number. A new order is built from request protocol data, checked and queued by
 * acceptPayment, and its row is written by createRecord when the commit point runs. A stored order
 * is rebuilt by the second constructor, which reads the row back through resurrectOrder. Cancel
 * and close check the states of the framework order's payments and credits, set a new order state
 * and queue the framework order for update. Every database method here turns an SQLException into
 * an ETillAbortOperation with primary code 14.
 */
package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.AcceptPaymentRequest;
import com.ibm.etill.framework.cassette.ApprovalExpirationRequest;
import com.ibm.etill.framework.cassette.ApproveRequest;
import com.ibm.etill.framework.cassette.ApproveReversalRequest;
import com.ibm.etill.framework.cassette.CancelOrderRequest;
import com.ibm.etill.framework.cassette.CassetteOrder;
import com.ibm.etill.framework.cassette.CloseOrderRequest;
import com.ibm.etill.framework.cassette.DepositRequest;
import com.ibm.etill.framework.cassette.DepositReversalRequest;
import com.ibm.etill.framework.cassette.ReceivePaymentRequest;
import com.ibm.etill.framework.cassette.RefundRequest;
import com.ibm.etill.framework.cassette.RefundReversalRequest;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.supervisor.Supervisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Cassette-side state of one offline card order. It keeps the card data and the approved amount
 * in table OFFLINECARDORDER, keyed by merchant and order number, and passes the payment and
 * credit requests on to OfflineCardPayment and OfflineCardCredit.
 */
public final class OfflineCardOrder implements CassetteOrder, OfflineCardConstants
{
	private static final String COPYRIGHT = " " +
		"Licensed Materials - Property of Example Vendor. All Rights Reserved.";

	// Order states used here: 1 open, 5 cancelled, 6 closed.
	private OfflineCardCassette	objCassette = null;
	/**
	 * Supplies the merchant, order and account numbers, the order amount and currency, the order
	 * state, and the payment and credit enumerations used throughout; this class keeps none of
	 * these itself.
	 */
	private Order	objFrameworkOrder = null;
	/**
	 * The total of the approved payment amounts of this order, stored as AmountApproved.
	 */
	private int		objAmountApproved = 0;
	/**
	 * These card fields are filled either from protocol data or from the stored row, and only
	 * createRecord and updateRecord write them back; setting them in memory alone changes nothing
	 * in the database.
	 */
	private String	objPan = null;
	private String	objExpiry = null;
	private String	objBrand = null;
	private String	objCardHolder = null;
	private String	objStreetAddress = null;
	private String	objCity = null;
	private String	objStateProvince = null;
	private String	objCountry = null;
	private String	objPostalCode = null;
	//***************************************************************************
	/** Constructs an OfflineCardOrder Object
	 *
	 *****************************************************************************/
	public OfflineCardOrder (OfflineCardCassette argCassette, Order argFrameworkOrder,
		ParameterTable argProtocolData)
	{
		// Each method wraps its body in entry and exit traces guarded by isAnyoneTracing, so no
		// trace strings are built when nobody traces; when a method ends by throwing, its exit
		// trace is skipped.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.OfflineCardOrder()");

		// The cassette reference is stored in both constructors, so both ways of building an order
		// leave the object in the same shape apart from how the card data is filled.
		objCassette = argCassette;
		objFrameworkOrder = argFrameworkOrder;

		// The card data comes from the protocol data. Absent keys leave the field null.
		objPan = (String)argProtocolData.get ("$PAN");
		// Each value is cast to String, so a protocol value of any other type fails here with a
		// ClassCastException rather than later during the insert.
		objExpiry = (String)argProtocolData.get ("$EXPIRY");
		objBrand = (String)argProtocolData.get ("$BRAND");
		objCardHolder = (String)argProtocolData.get ("$CARDHOLDERNAME");
		objStreetAddress = (String)argProtocolData.get ("$AVS.STREETADDRESS");
		objCity = (String)argProtocolData.get ("$AVS.CITY");
		objStateProvince = (String)argProtocolData.get ("$AVS.STATEPROVINCE");
		objCountry = (String)argProtocolData.get ("$AVS.COUNTRYCODE");
		objPostalCode = (String)argProtocolData.get ("$AVS.POSTALCODE");

		// The approved amount is not read from protocol data, so an order built here starts with
		// objAmountApproved at 0, and createRecord stores 0 unless setAmount is called first.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.OfflineCardOrder()");
	}
	//***************************************************************************
	/** Constructs an OfflineCardOrder Object from database.
	 *
	 *****************************************************************************/
	public OfflineCardOrder (OfflineCardCassette argCassette, Order argFrameworkOrder)
		throws ETillAbortOperation
	{
		// This constructor is for an order that already has a row; calling it before createRecord
		// has committed that row ends in the missing-row abort from resurrectOrder.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.OfflineCardOrder()");

		objCassette = argCassette;
		objFrameworkOrder = argFrameworkOrder;
		// Loads the stored card data and approved amount. If no row exists for this order,
		// construction fails with ETillAbortOperation.
		resurrectOrder ();

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.OfflineCardOrder()");
	}
	//***************************************************************************
	/** Loads the card data and approved amount of this order from the
	 *  database.
	 *
	 *****************************************************************************/
	private void resurrectOrder () throws ETillAbortOperation
	{
		// Reads the order back using the merchant and order numbers already held by the framework
		// order, so objFrameworkOrder must be set before this is called, as both constructors do.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.resurrectOrder()");

		// The table name is qualified with the configured database owner, and the two key values
		// are bound as parameters rather than joined into the SQL text.
		String varSelect = new StringBuffer (" SELECT * FROM ")
			.append (ETillArchive.geteTillDatabaseOwner ())
			.append (".")
			.append ("OFFLINECARDORDER")
			.append (" WHERE ")
			.append ("MerchantNumber")
			.append (" = ? AND ")
			.append ("OrderNumber")
			.append (" = ?")
			.toString ();

		// This ETillArchive instance owns the open query and its result set, which is why endQuery
		// is called on it in the finally block whatever path the try takes.
		ETillArchive varDatabase = new ETillArchive ();
		try
		{
			// The trace shows the SQL text and both key values, each on its own line.
			if (Trace.isAnyoneTracing ())
				Trace.traceDatabaseRead ("OfflineCard", new StringBuffer ("\n")
					.append(varSelect)
					.append("\n")
					.append("MerchantNumber")
					.append(" = ")
					.append(objFrameworkOrder.getMerchantNumber ())
					.append("\n")
					.append("OrderNumber")
					.append(" = ")
					.append(objFrameworkOrder.getOrderNumber ())
					.append("\n")
					.toString ());

			// The key values are passed in the same order as the placeholders: merchant first,
			// then order. Swapping them would match a different row or none.
			ResultSet varResult = varDatabase.beginQuery (varSelect,
				objFrameworkOrder.getMerchantNumber (),
				objFrameworkOrder.getOrderNumber ());

			// When no row exists for this merchant and order, message 4001 is logged and the call
			// aborts with 14/23001.
			if (!varResult.next ())
			{
				// The hard-coded codes in this trace text are only for the trace; the exception
				// below uses the named constant.
				if (Trace.isAnyoneTracing ())
					Trace.traceErrorOccurred ("OfflineCard", 
						"OfflineCardOrder Resurrection failure.\n\tPRC = " + 
						"14" + "\n\tRC = " + 
						"23001");

				ErrorLog.logError ("OfflineCard", MSG_ORDER_SELECT_ORDER_MISSING, null,
					objFrameworkOrder.getMerchantNumber (),
					objFrameworkOrder.getOrderNumber ());

				throw new ETillAbortOperation ((short)14, RC_ORDER_SELECT_ORDER_MISSING);
			}
			// The merchant, order and account numbers are taken from the framework order, so only
			// the amount and the card data are read here.
			setAmount (ETillArchive.readInteger (varResult, "AmountApproved").intValue ());
			// Every column read here has the same name as a column in the INSERT of createRecord,
			// so a stored order round-trips the same nine card fields and the amount.
			objPan = ETillArchive.readString (varResult, "Pan");
			objExpiry = ETillArchive.readString (varResult, "Expiry");
			objBrand = ETillArchive.readString (varResult, "Brand");
			objStreetAddress = ETillArchive.readString (varResult, "StreetAddress");
			objCity = ETillArchive.readString (varResult, "City");
			objStateProvince = ETillArchive.readString (varResult, "StateProvince");
			objCountry = ETillArchive.readString (varResult, "Country");
			objPostalCode = ETillArchive.readString (varResult, "PostalCode");
			objCardHolder = ETillArchive.readString (varResult, "CardHolder");
		}
		catch (SQLException varException) 
		{
			// This catches failures from beginQuery and from any of the column reads, so a bad
			// column name or type also ends in this abort.
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", 
					"OfflineCardOrder SQLException caught.\n\tPRC = " + 
					"14" + "\n\tRC = " + 
					"23002");

			// The SQLException itself goes to the error log, while the caller receives only the
			// code pair 14 and the SQL-failure return code.
			ErrorLog.logError ("OfflineCard", MSG_ORDER_SELECT_SQL_FAILURE, varException,
				objFrameworkOrder.getMerchantNumber (),
				objFrameworkOrder.getOrderNumber ());

			throw new ETillAbortOperation ((short)14, RC_ORDER_SELECT_SQL_FAILURE);
		}
		finally
		{
			try
			{
				// endQuery runs after a successful read, after the missing-row abort and after an
				// SQL failure alike, so the query is ended on every path.
				varDatabase.endQuery ();
			}
			catch (SQLException varException)
			{
				// A failure while ending the query is only traced and logged, never rethrown. A
				// fully read order still constructs, and an abort thrown in the try still reaches
				// the caller unchanged.
				if (Trace.isAnyoneTracing ())
					Trace.traceErrorOccurred ("OfflineCard", 
						"OfflineCardOrder SQL Exception caught.\n\tPRC = " + 
						"14" + "\n\tRC = " + 
						"23003");

				ErrorLog.logError ("OfflineCard", MSG_ORDER_SELECT_CLOSE_FAILURE, varException,
					objFrameworkOrder.getMerchantNumber (),
					objFrameworkOrder.getOrderNumber ());
			}
		}

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.resurrectOrder()");
	}
	//***************************************************************************
	/** Creates a record for this Order Object.
 	 *
	 *****************************************************************************/
	public void createRecord (Connection argConnection) throws ETillAbortOperation
	{
		// Writes a new row from the current fields. The framework order's account number must
		// already be set, as acceptPayment does, or the row is stored with whatever the order
		// holds at that time.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.createRecord()");

		// A failure in prepareStatement, in any bind or in executeUpdate all lands in the same
		// catch below.
		try
		{
			// Parameter indexes 1 to 13 below follow this column order.
			String varInsert = new StringBuffer (" INSERT INTO ")
				.append (ETillArchive.geteTillDatabaseOwner ())
				.append (".")
				.append ("OFFLINECARDORDER")
				.append (" (")
				.append ("MerchantNumber")
				.append (", ")
				.append ("OrderNumber")
				.append (", ")
				.append ("AccountNumber")
				.append (", ")
				.append ("AmountApproved")
				.append (", ")
				.append ("Pan")
				.append (", ")
				.append ("Expiry")
				.append (", ")
				.append ("Brand")
				.append (", ")
				.append ("StreetAddress")
				.append (", ")
				.append ("City")
				.append (", ")
				.append ("StateProvince")
				.append (", ")
				.append ("Country")
				.append (", ")
				.append ("PostalCode")
				.append (", ")
				.append ("CardHolder")
				.append (") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
				.toString ();

			// The trace lists the keys, the account, the amount and the brand, but not the card
			// number, expiry, holder or address values.
			if (Trace.isAnyoneTracing ())
				Trace.traceDatabaseWrite ("OfflineCard", new StringBuffer ("\n")
					.append(varInsert)
					.append("\n")
					.append("MerchantNumber")
					.append(" = ")
					.append(objFrameworkOrder.getMerchantNumber ())
					.append("\n")
					.append("OrderNumber")
					.append(" = ")
					.append(objFrameworkOrder.getOrderNumber ())
					.append("\n")
					.append("AccountNumber")
					.append(" = ")
					.append(objFrameworkOrder.getAccountNumber ())
					.append("\n")
					.append("AmountApproved")
					.append(" = ")
					.append(getAmount ())
					.append("\n")
					.append("Brand")
					.append(" = ")
					.append(objBrand)
					.append("\n")
					.toString ());

			// Runs on the caller's connection; nothing in this class commits or rolls back.
			try (PreparedStatement varStatement = argConnection.prepareStatement (varInsert))
			{
				// Clearing the parameters before binding means each placeholder is set only by the
				// binds that follow.
				varStatement.clearParameters ();

				// For example, merchant "M1" and order "O7" bind to placeholders 1 and 2, and the
				// approved amount, say 2500, binds to placeholder 4.
				ETillArchive.addString (objFrameworkOrder.getMerchantNumber (), varStatement, 1);
				ETillArchive.addString (objFrameworkOrder.getOrderNumber (), varStatement, 2);
				ETillArchive.addString (objFrameworkOrder.getAccountNumber (), varStatement, 3);
				// The int amount is boxed because addInteger takes an Integer; 0 is written when
				// setAmount was never called.
				ETillArchive.addInteger (Integer.valueOf (getAmount ()), varStatement, 4);
				ETillArchive.addString (objPan, varStatement, 5);
				ETillArchive.addString (objExpiry, varStatement, 6);
				ETillArchive.addString (objBrand, varStatement, 7);
				ETillArchive.addString (objStreetAddress, varStatement, 8);
				ETillArchive.addString (objCity, varStatement, 9);
				ETillArchive.addString (objStateProvince, varStatement, 10);
				ETillArchive.addString (objCountry, varStatement, 11);
				ETillArchive.addString (objPostalCode, varStatement, 12);
				ETillArchive.addString (objCardHolder, varStatement, 13);

				// If the insert raises any SQLException, the statement is closed by
				// try-with-resources before the catch below logs it and aborts.
				varStatement.executeUpdate ();
			}
		}
		catch (SQLException varException) 
		{
			// No connection state is touched on failure; ending or rolling back the unit of work
			// after this abort is up to the caller of the commit.
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", 
					"OfflineCardOrder SQLException caught.\n\tPRC = " + 
					"14" + "\n\tRC = " + 
					"23005");

			ErrorLog.logError ("OfflineCard", MSG_ORDER_CREATE_SQL_FAILURE, varException,
				objFrameworkOrder.getMerchantNumber (),
				objFrameworkOrder.getOrderNumber ());

			throw new ETillAbortOperation ((short)14, RC_ORDER_CREATE_SQL_FAILURE);
		}

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.createRecord()");
	}
	//***************************************************************************
	/** Updates a record for this Order Object.
 	 *
	 *****************************************************************************/
	public void updateRecord (Connection argConnection) throws ETillAbortOperation
	{
		// Rewrites every non-key column of this order's row from the current fields, which is how
		// a changed amount or account reaches the database.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.updateRecord()");

		try
		{
			// The SET values bind first as 1 to 11, then the key columns as 12 and 13.
			String varUpdate = new StringBuffer (" UPDATE ")
				.append (ETillArchive.geteTillDatabaseOwner ())
				.append (".")
				.append ("OFFLINECARDORDER")
				.append (" SET ")
				.append ("AccountNumber")
				.append ("= ?, ")
				.append ("AmountApproved")
				.append ("= ?, ")
				.append ("Pan")
				.append ("= ?, ")
				.append ("Expiry")
				.append ("= ?, ")
				.append ("Brand")
				.append ("= ?, ")
				.append ("StreetAddress")
				.append ("= ?, ")
				.append ("City")
				.append ("= ?, ")
				.append ("StateProvince")
				.append ("= ?, ")
				.append ("Country")
				.append ("= ?, ")
				.append ("PostalCode")
				.append ("= ?, ")
				.append ("CardHolder")
				.append ("= ?  ")
				.append (" WHERE ")
				.append ("MerchantNumber")
				.append (" = ? AND ")
				.append ("OrderNumber")
				.append (" = ?")
				.toString ();

			// As in createRecord, the card number, expiry, holder and address values are left out
			// of the trace.
			if (Trace.isAnyoneTracing ())
				Trace.traceDatabaseWrite ("OfflineCard", new StringBuffer ("\n")
					.append(varUpdate)
					.append("\n")
					.append("AccountNumber")
					.append(" = ")
					.append(objFrameworkOrder.getAccountNumber ())
					.append("\n")
					.append("AmountApproved")
					.append(" = ")
					.append(getAmount ())
					.append("\n")
					.append("Brand")
					.append(" = ")
					.append(objBrand)
					.append("\n")
					.append("MerchantNumber")
					.append(" = ")
					.append(objFrameworkOrder.getMerchantNumber ())
					.append("\n")
					.append("OrderNumber")
					.append(" = ")
					.append(objFrameworkOrder.getOrderNumber ())
					.append("\n")
					.toString ());

			try (PreparedStatement varStatement = argConnection.prepareStatement (varUpdate))
			{
				varStatement.clearParameters ();

				// The account number is read from the framework order at write time, so an account
				// assigned in acceptPayment is stored here too.
				ETillArchive.addString (objFrameworkOrder.getAccountNumber (), varStatement, 1);
				ETillArchive.addInteger (Integer.valueOf (getAmount ()), varStatement, 2);
				ETillArchive.addString (objPan, varStatement, 3);
				ETillArchive.addString (objExpiry, varStatement, 4);
				ETillArchive.addString (objBrand, varStatement, 5);
				ETillArchive.addString (objStreetAddress, varStatement, 6);
				ETillArchive.addString (objCity, varStatement, 7);
				ETillArchive.addString (objStateProvince, varStatement, 8);
				ETillArchive.addString (objCountry, varStatement, 9);
				ETillArchive.addString (objPostalCode, varStatement, 10);
				ETillArchive.addString (objCardHolder, varStatement, 11);
				// The key columns are never updated; merchant and order number come only from the
				// framework order and decide which row changes.
				ETillArchive.addString (objFrameworkOrder.getMerchantNumber (), varStatement, 12);
				ETillArchive.addString (objFrameworkOrder.getOrderNumber (), varStatement, 13);

				// The update count is not checked, so an update that matches no row raises nothing.
				varStatement.executeUpdate ();
			}
		}
		catch (SQLException varException) 
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", 
					"OfflineCardOrder SQLException caught.\n\tPRC = " + 
					"14" + "\n\tRC = " + 
					"23007");

			// Any SQLException from preparing, binding or executing ends here with primary code
			// 14, after the statement has been closed.
			ErrorLog.logError ("OfflineCard", MSG_ORDER_UPDATE_SQL_FAILURE, varException,
				objFrameworkOrder.getMerchantNumber (),
				objFrameworkOrder.getOrderNumber ());

			throw new ETillAbortOperation ((short)14, RC_ORDER_UPDATE_SQL_FAILURE);
		}

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.updateRecord()");
	}
	//***************************************************************************
	/** Deletes a record for this Order Object.
 	 *
	 *****************************************************************************/
	public void deleteRecord (Connection argConnection) throws ETillAbortOperation
	{
		// Removes this order's row on the caller's connection; this class keeps its fields, so the
		// object still holds the card data after the delete.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.deleteRecord()");

		try
		{
			String varDelete = new StringBuffer (" DELETE FROM ")
				.append (ETillArchive.geteTillDatabaseOwner ())
				.append (".")
				.append ("OFFLINECARDORDER")
				.append (" WHERE ")
				.append ("MerchantNumber")
				.append (" = ? AND ")
				.append ("OrderNumber")
				.append (" = ?")
				.toString ();

			// Only the SQL text and the two keys are traced, since nothing else is bound.
			if (Trace.isAnyoneTracing ())
				Trace.traceDatabaseWrite ("OfflineCard", new StringBuffer ("\n")
					.append(varDelete)
					.append("\n")
					.append("MerchantNumber")
					.append(" = ")
					.append(objFrameworkOrder.getMerchantNumber ())
					.append("\n")
					.append("OrderNumber")
					.append(" = ")
					.append(objFrameworkOrder.getOrderNumber ())
					.append("\n")
					.toString ());

			try (PreparedStatement varStatement = argConnection.prepareStatement (varDelete))
			{
				varStatement.clearParameters ();

				// The bind order matches the WHERE clause: merchant first, then order.
				ETillArchive.addString (objFrameworkOrder.getMerchantNumber (), varStatement, 1);
				ETillArchive.addString (objFrameworkOrder.getOrderNumber (), varStatement, 2);

				// The delete count is not checked, so a delete that matches no row raises nothing.
				varStatement.executeUpdate ();
			}
		}
		catch (SQLException varException) 
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", 
					"OfflineCardOrder SQLException caught.\n\tPRC = " + 
					"14" + "\n\tRC = " + 
					"23009");

			// The delete failure is logged with the SQLException and the keys before the abort
			// with primary code 14.
			ErrorLog.logError ("OfflineCard", MSG_ORDER_DELETE_SQL_FAILURE, varException,
				objFrameworkOrder.getMerchantNumber (),
				objFrameworkOrder.getOrderNumber ());

			throw new ETillAbortOperation ((short)14, RC_ORDER_DELETE_SQL_FAILURE);
		}

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.deleteRecord()");
	}
	//***************************************************************************
	/** ReceivePayment method for the OfflineCard order.  Not supported by
	 *  this cassette.
	 *
	 *****************************************************************************/ 
	public void receivePayment (ReceivePaymentRequest argRequest, APIResponse argResponse) 
		throws ETillAbortOperation
	{
		// The request is not read, and the exit trace is never reached because the method always
		// ends in the throw below.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.receivePayment()");

		// Always throws 55/0, and argResponse is never set.
		if (Trace.isAnyoneTracing ())
			Trace.traceErrorOccurred ("OfflineCard", 
				"OfflineCardOrder ReceivePayment not allowed.\n\tPRC = " + 
				"55" + "\n\tRC = " + 
				"0");

		throw new ETillAbortOperation ((short)55, (short)0);
	}
	//***************************************************************************
	/** AcceptPayment method for the OfflineCard order.
	 *
	 *****************************************************************************/ 
	public void acceptPayment (AcceptPaymentRequest argRequest, APIResponse argResponse) 
		throws ETillAbortOperation
	{
		// Validates a new order and queues it for creation; it writes nothing itself, and the row
		// appears only when the commit point later runs createRecord.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.acceptPayment()");

		// An order that names its account uses that account; otherwise the merchant's account for
		// the order's currency is used.
		OfflineCardAccount varAccount = null;
		// For example, an order with no account number and an amount in one currency uses
		// whichever account the merchant has for that currency; an order that names account "A2"
		// uses only that account.
		if (objFrameworkOrder.getAccountNumber () != null)
			varAccount = OfflineCardAccount.retrieveAccount (objFrameworkOrder.getMerchantNumber (),
				objFrameworkOrder.getAccountNumber ());
		else
			varAccount = OfflineCardAccount.retrieveAccount (objFrameworkOrder.getMerchantNumber (),
				objFrameworkOrder.getAmount ().getCurrency ());

		// When neither lookup finds an account, the order aborts with 57/604 before any state is
		// set or anything is queued.
		if (varAccount == null)
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", 
					"OfflineCardOrder No account found for the order.\n\tPRC = " + 
					"57" + "\n\tRC = " + 
					"604");

			throw new ETillAbortOperation ((short)57, (short)604);
		}

		// The chosen account number is written onto the framework order before the brand check, so
		// it is already set in memory when the brand test runs and when createRecord later stores
		// it.
		objFrameworkOrder.setAccountNumber (varAccount.getAccountNumber ());

		// The order's brand must be an active brand of the account.
		OfflineCardBrand varBrand = OfflineCardBrand.obtainObject (
			objFrameworkOrder.getMerchantNumber (), varAccount.getAccountNumber (), objBrand);

		// A brand that is missing for the account and a brand that exists but is inactive fail the
		// same way, both with primary code 2.
		if (varBrand == null || !varBrand.getActive ())
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
					("OfflineCardOrder Brand is not active for the account.\n\tPRC = 2" +
					"\n\tRC = 21010" +
					"\n\tBrand = ").append(objBrand).toString ());

			throw new ETillAbortOperation ((short)2, RC_ACCOUNT_BRAND_ADMIN);
		}

		// The open state is set before queuing, so the framework order is created with state 1.
		objFrameworkOrder.setCurrentState (1);

		// The framework order writes its own row and then calls createRecord on this object.
		Supervisor.getThreadCommitPoint ().addToCreateList (objFrameworkOrder);

		// Success codes 0/0 are set only after everything is queued; every failure path above
		// leaves argResponse untouched and reports through the exception.
		argResponse.setReturnCodes ((short)0, (short)0);

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.acceptPayment()");
	}
	//***************************************************************************
	/** CancelOrder method for the OfflineCard order.
	 *
	 *****************************************************************************/ 
	public void cancelOrder (CancelOrderRequest argRequest, APIResponse argResponse) 
		throws ETillAbortOperation
	{
		// Cancels only in memory and through the commit point: the order's state becomes 5 and the
		// framework order is queued for update; no row is written here.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.cancelOrder()");

		// Only an open order, state 1, can be cancelled.
		if (objFrameworkOrder.getCurrentState () != 1)
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
					("OfflineCardOrder CancelOrder was requested but the order" +
				 		" is not in ORDER_OPEN state.\n\tPRC    = 11" +
						"\n\tRC    = 204" +
						"\n\tState  = ")
						.append(objFrameworkOrder.getCurrentState ())
						.toString());

			throw new ETillAbortOperation ((short)11, (short)204);
		}

		// No payment may be approved (1) or deposited (2).
		Enumeration varPayments = objFrameworkOrder.getPayments ();
		// Checks stop at the first blocking payment, so later payments are not looked at once one
		// in state 1 or 2 is found.
		while (varPayments.hasMoreElements ())
		{
			Payment varPayment = (Payment)varPayments.nextElement ();
			if (varPayment.getCurrentState () == 1 ||
				varPayment.getCurrentState () == 2)
			{
				if (Trace.isAnyoneTracing ())
					Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
						("OfflineCardOrder CancelOrder was requested but a payment" +
					 		" is approved or deposited.\n\tPRC    = 11" +
							"\n\tRC    = 205" +
							"\n\tState  = ")
							.append(varPayment.getCurrentState ())
							.toString());

				throw new ETillAbortOperation ((short)11, (short)205);
			}
		}

		// No credit may be refunded (1).
		Enumeration varCredits = objFrameworkOrder.getCredits ();
		// The credit loop is reached only when no payment blocked; a credit in state 1 then aborts
		// with 11/206.
		while (varCredits.hasMoreElements ())
		{
			Credit varCredit = (Credit)varCredits.nextElement ();
			if (varCredit.getCurrentState () == 1)
			{
				if (Trace.isAnyoneTracing ())
					Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
						("OfflineCardOrder CancelOrder was requested but a credit" +
					 		" is refunded.\n\tPRC    = 11" +
							"\n\tRC    = 206" +
							"\n\tState  = ")
							.append(varCredit.getCurrentState ())
							.toString());

				throw new ETillAbortOperation ((short)11, (short)206);
			}
		}

		// For example, an order in state 1 with one payment in state 3 and one credit in state 2
		// passes both loops and becomes state 5.
		objFrameworkOrder.setCurrentState (5);

		// Unlike closeOrder, a blocked cancel writes nothing to the error log; it only traces and
		// throws.
		Supervisor.getThreadCommitPoint ().addToUpdateList (objFrameworkOrder);

		argResponse.setReturnCodes ((short)0, (short)0);

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.cancelOrder()");
	}
	//***************************************************************************
	/** CloseOrder method for the OfflineCard order.
	 *
	 *****************************************************************************/ 
	public void closeOrder (CloseOrderRequest argRequest, APIResponse argResponse) 
		throws ETillAbortOperation
	{
		// Closes the order once nothing is outstanding. The state checks run in a fixed order: the
		// order itself, then each payment, then each credit.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.closeOrder()");

		// Only an open order, state 1, can be closed.
		if (objFrameworkOrder.getCurrentState () != 1)
		{
			if (Trace.isAnyoneTracing ())
				Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
					("OfflineCardOrder CloseOrder was requested but the order" +
				 		" is not in ORDER_OPEN state.\n\tPRC    = 11" +
						"\n\tRC    = 204" +
						"\n\tState  = ")
						.append(objFrameworkOrder.getCurrentState ())
						.toString());

			throw new ETillAbortOperation ((short)11, (short)204);
		}

		// Every payment must be closed (3), declined (4), void (5) or approval expired (7).
		Enumeration varPayments = objFrameworkOrder.getPayments ();
		while (varPayments.hasMoreElements ())
		{
			Payment varPayment = (Payment)varPayments.nextElement ();
			// For example, payments in states 3 and 7 pass, while a payment in state 1, 2 or 6
			// fails this test and aborts the close.
			int varState = varPayment.getCurrentState ();
			if (varState != 3 && varState != 4 && varState != 5 && varState != 7)
			{
				if (Trace.isAnyoneTracing ())
					Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
						("OfflineCardOrder CloseOrder was requested but a payment" +
					 		" is still outstanding.\n\tPRC    = 11" +
							"\n\tRC    = 205" +
							"\n\tState  = ")
							.append(varState)
							.toString());

				// The inserts are passed in this order: merchant, order, payment and current
				// state.
				Vector varVector = new Vector ();
				varVector.addElement (objFrameworkOrder.getMerchantNumber ());
				varVector.addElement (objFrameworkOrder.getOrderNumber ());
				varVector.addElement (varPayment.getTransactionNumber ());
				varVector.addElement (Integer.toString (varState));

				// Unlike cancelOrder, a blocked close is logged to the error log with the
				// transaction number and state before the abort.
				ErrorLog.log ("OfflineCard", MSG_ORDER_CLOSE_PAYMENT_STATE_ERROR, varVector);

				throw new ETillAbortOperation ((short)11, (short)205);
			}
		}

		// Every credit must be closed (2), declined (3) or void (4).
		Enumeration varCredits = objFrameworkOrder.getCredits ();
		while (varCredits.hasMoreElements ())
		{
			Credit varCredit = (Credit)varCredits.nextElement ();
			// For example, credits in states 2, 3 and 4 pass, and a credit in state 1 aborts the
			// close with 11/206.
			int varState = varCredit.getCurrentState ();
			if (varState != 2 && varState != 3 && varState != 4)
			{
				if (Trace.isAnyoneTracing ())
					Trace.traceErrorOccurred ("OfflineCard", new StringBuffer 
						("OfflineCardOrder CloseOrder was requested but a credit" +
					 		" is still outstanding.\n\tPRC    = 11" +
							"\n\tRC    = 206" +
							"\n\tState  = ")
							.append(varState)
							.toString());

				// The inserts are passed in this order: merchant, order, credit and current state.
				Vector varVector = new Vector ();
				varVector.addElement (objFrameworkOrder.getMerchantNumber ());
				varVector.addElement (objFrameworkOrder.getOrderNumber ());
				varVector.addElement (varCredit.getTransactionNumber ());
				varVector.addElement (Integer.toString (varState));

				// The credit failure uses its own message and return code, so the log and the
				// caller can tell a blocked credit from a blocked payment.
				ErrorLog.log ("OfflineCard", MSG_ORDER_CLOSE_CREDIT_STATE_ERROR, varVector);

				throw new ETillAbortOperation ((short)11, (short)206);
			}
		}

		// State 6 is set only after every payment and credit has passed, so a failed close leaves
		// the order in state 1.
		objFrameworkOrder.setCurrentState (6);

		// As with cancel, the new state reaches the database only when the commit point processes
		// its update list.
		Supervisor.getThreadCommitPoint ().addToUpdateList (objFrameworkOrder);

		argResponse.setReturnCodes ((short)0, (short)0);

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.closeOrder()");
	}
	//***************************************************************************
	/** Approve method for the OfflineCard order.  Passes the request to the
	 *  payment it acts on.
	 *
	 *****************************************************************************/ 
	public void approve (ApproveRequest argRequest, APIResponse argResponse) 
		throws ETillAbortOperation
	{
		// The order does no state checks of its own here; it casts the request's cassette
		// transaction to OfflineCardPayment, so a transaction of another type fails with a
		// ClassCastException.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.approve()");

		((OfflineCardPayment)argRequest.getTransaction ().getCassetteTransaction ()).approve (argRequest, argResponse);

		// The exit trace runs only if the payment's approve returns, and any ETillAbortOperation
		// it throws passes through this method unchanged.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.approve()");
	}
	//***************************************************************************
	/** ApproveReversal method for the OfflineCard order.  Passes the request
	 *  to the payment it acts on.
	 *
	 *****************************************************************************/ 
	public void approveReversal (ApproveReversalRequest argRequest, APIResponse argResponse) 
		throws ETillAbortOperation
	{
		// Same pattern as approve: the cast picks the payment object and the payment's
		// approveReversal does the work and sets argResponse.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.approveReversal()");

		((OfflineCardPayment)argRequest.getTransaction ().getCassetteTransaction ()).approveReversal (argRequest, argResponse);

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.approveReversal()");
	}
	//***************************************************************************
	/** Deposit method for the OfflineCard order.  Passes the request to the
	 *  payment it acts on.
	 *
	 *****************************************************************************/ 
	public void deposit (DepositRequest argRequest, APIResponse argResponse) 
		throws ETillAbortOperation
	{
		// Same pattern as approve: the payment object's deposit handles the request, and its
		// exceptions pass through unchanged.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.deposit()");

		((OfflineCardPayment)argRequest.getTransaction ().getCassetteTransaction ()).deposit (argRequest, argResponse);

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.deposit()");
	}
	//***************************************************************************
	/** DepositReversal method for the OfflineCard order.  Passes the request
	 *  to the payment it acts on.
	 *
	 *****************************************************************************/ 
	public void depositReversal (DepositReversalRequest argRequest, APIResponse argResponse) 
		throws ETillAbortOperation
	{
		// Same pattern as approve: the payment object's depositReversal handles the request, and
		// its exceptions pass through unchanged.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.depositReversal()");

		((OfflineCardPayment)argRequest.getTransaction ().getCassetteTransaction ()).depositReversal (argRequest, argResponse);

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.depositReversal()");
	}
	//***************************************************************************
	/** ApprovalExpiration method for the OfflineCard order.  Passes the
	 *  request to the payment it acts on.
	 *
	 *****************************************************************************/ 
	public void approvalExpiration (ApprovalExpirationRequest argRequest, APIResponse argResponse) 
		throws ETillAbortOperation
	{
		// Same pattern as approve: the payment object's approvalExpiration handles the request,
		// and its exceptions pass through unchanged.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.approvalExpiration()");

		((OfflineCardPayment)argRequest.getTransaction ().getCassetteTransaction ()).approvalExpiration (argRequest, argResponse);

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.approvalExpiration()");
	}
	//***************************************************************************
	/** Refund method for the OfflineCard order.  Passes the request to the
	 *  credit it acts on.
	 *
	 *****************************************************************************/ 
	public void refund (RefundRequest argRequest, APIResponse argResponse) 
		throws ETillAbortOperation
	{
		// The cast here is to OfflineCardCredit, because refunds act on credits rather than
		// payments; a transaction of another type fails with a ClassCastException.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.refund()");

		((OfflineCardCredit)argRequest.getTransaction ().getCassetteTransaction ()).refund (argRequest, argResponse);

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.refund()");
	}
	//***************************************************************************
	/** RefundReversal method for the OfflineCard order.  Passes the request
	 *  to the credit it acts on.
	 *
	 *****************************************************************************/ 
	public void refundReversal (RefundReversalRequest argRequest, APIResponse argResponse) 
		throws ETillAbortOperation
	{
		// Same pattern as refund: the credit object's refundReversal handles the request, and its
		// exceptions pass through unchanged.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.refundReversal()");

		((OfflineCardCredit)argRequest.getTransaction ().getCassetteTransaction ()).refundReversal (argRequest, argResponse);

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.refundReversal()");
	}
	//***************************************************************************
	/** Closes a payment of this order when its batch is closed.
	 *
	 *****************************************************************************/ 
	public void closePayment (Payment argFrameworkPayment)
	{
		// Takes the framework payment directly rather than a request, and neither throws
		// ETillAbortOperation nor sets any response codes.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.closePayment()");

		((OfflineCardPayment)argFrameworkPayment.getCassetteTransaction ()).closePayment ();

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.closePayment()");
	}
	//***************************************************************************
	/** Closes a credit of this order when its batch is closed.
	 *
	 *****************************************************************************/ 
	public void closeCredit (Credit argFrameworkCredit)
	{
		// Mirrors closePayment for a credit: the cassette transaction is cast to OfflineCardCredit
		// and its closeCredit does the work.
		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionEntry ("OfflineCard", "OfflineCardOrder.closeCredit()");

		((OfflineCardCredit)argFrameworkCredit.getCassetteTransaction ()).closeCredit ();

		if (Trace.isAnyoneTracing ())
			Trace.traceFunctionExit ("OfflineCard", "OfflineCardOrder.closeCredit()");
	}
	//***************************************************************************
	/** Retrieves the account of this order.
	 *  @return OfflineCardAccount Account.
	 *
	 *****************************************************************************/
	public OfflineCardAccount getAccount ()
	{
		// Looks the account up by the framework order's current account number each time it is
		// called; this field is filled in by acceptPayment, or already holds a value for an order
		// rebuilt from the database.
		return OfflineCardAccount.retrieveAccount (objFrameworkOrder.getMerchantNumber (),
			objFrameworkOrder.getAccountNumber ());
	}
	//***************************************************************************
	/** Retrieves the approved amount of this order.
	 *  @return int Approved amount.
	 *
	 *****************************************************************************/
	public int getAmount ()
	{
		// Returns the in-memory value, which is 0 for a new order until setAmount is called and
		// the stored AmountApproved for an order rebuilt from the database.
		return objAmountApproved;
	}
	//***************************************************************************
	/** Sets the approved amount of this order.
	 *
	 *****************************************************************************/
	public void setAmount (int argAmount)
	{
		// Stores the value without any range check and queues nothing, so the new amount reaches
		// the database only when createRecord or updateRecord runs.
		objAmountApproved = argAmount;
	}
}
