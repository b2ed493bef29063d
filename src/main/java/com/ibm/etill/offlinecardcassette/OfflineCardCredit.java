package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.CassetteTransaction;
import com.ibm.etill.framework.cassette.RefundRequest;
import com.ibm.etill.framework.cassette.RefundReversalRequest;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.supervisor.Supervisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * CassetteTransaction implementation for the OfflineCard cassette.
 */
public final class OfflineCardCredit implements CassetteTransaction,
                                          OfflineCardConstants
{
    /**
     * Trademark and Copyright notice
     */
    private static final String COPYRIGHT =
        " Licensed Materials - Property of IBM " +
        "(c) Copyright IBM Corporation 1997, 2001. "+
        " All Rights Reserved.  " +
        " US Government Users Restricted Rights - Use, duplication or " +
        " disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";


    //-------------------
    // Instance Variables
    //-------------------

    /** The framework credit object */
    private Credit objFrameworkCredit    = null;

    /** Authorization code */
    private String objAuthCode = null;

    /** Optional reason for authorization declination */
    private String objDeclineReason    = null;


    /**
     * Creation constructor
     * @param argFrameworkCredit   - Associated framework credit
     * @param argProtocolData      - Protocol data (not used)
     * @undocumented
     */
    public OfflineCardCredit(Credit    argFrameworkCredit,
                             ParameterTable argProtocolData)
        {
        // Protocol data is ignored here, so the auth code and decline reason start as null until
        // refund or a setter fills them.
        if (Trace.isAnyoneTracing())
           {Trace.traceFunctionEntry("OfflineCard", "OfflineCardCredit.OfflineCardCredit()");}

        //-----
        // Set the framework credit object
        //-----
        objFrameworkCredit = argFrameworkCredit;

        if (Trace.isAnyoneTracing())
           {Trace.traceFunctionExit("OfflineCard", "OfflineCardCredit.OfflineCardCredit()");}

        }

    /**
     * Resurrection constructor
     * @param argFrameworkCredit   - Associated framework credit
     * @undocumented
     */
    public OfflineCardCredit(Credit argFrameworkCredit)
        throws ETillAbortOperation
        {
        // Unlike the creation constructor, this one loads the auth code and decline reason from
        // the archive. It throws ETillAbortOperation if the row is missing or the read fails.
        if (Trace.isAnyoneTracing())
           {Trace.traceFunctionEntry("OfflineCard", "OfflineCardCredit.OfflineCardCredit()");}

        //-----
        // Set the framework credit object
        //-----
        objFrameworkCredit = argFrameworkCredit;

        //-----
        // Read the credit fields from the archive
        //-----
        resurrectCredit();

        if (Trace.isAnyoneTracing())
           {Trace.traceFunctionExit("OfflineCard", "OfflineCardCredit.OfflineCardCredit()");}

        }

    //==========================================
    // resetTransaction()
    //==========================================

    /**
     * Reset the state of the object to empty so that it can be
     * reused for other credit instances.
     *
     * @see         CassetteTransaction#resetTransaction
     * @undocumented
     */

    public void resetTransaction()
        {
        // Only the cassette fields are cleared. The link to the framework credit is kept, and
        // getFrameworkCredit still returns the same object afterwards.
        if (Trace.isAnyoneTracing())
            {Trace.traceFunctionEntry("OfflineCard", "OfflineCardCredit.resetTransaction()");}

        //-----
        // Null out all of the instance variables
        //-----
        objAuthCode      = null;
        objDeclineReason = null;

        if (Trace.isAnyoneTracing())
            {Trace.traceFunctionExit("OfflineCard", "OfflineCardCredit.resetTransaction()");}

        }

    /**
     * Double single quotes so a value can be placed inside an SQL
     * string literal.
     */
    private static String quoteSql(String argValue)
        {
        // Each single quote is doubled so the value stays inside one SQL string literal; for
        // example O'Hara becomes O''Hara. A null input returns null unchanged.
        return argValue == null ? null : argValue.replace("'", "''");
        }

    /**
     * Resurrect a credit transaction from the database.
     *
     * @exception ETillAbortOperation Processing failure.
     *
     * @undocumented
     */
    private void resurrectCredit()
       throws ETillAbortOperation
       {
        // The three key values are embedded as quoted literals, not bound parameters. Every key
        // passes through quoteSql, so a quote inside a key cannot end the literal early.
        if (Trace.isAnyoneTracing())
           {Trace.traceFunctionEntry("OfflineCard", "OfflineCardCredit.resurrectCredit()");}


        //-----
        // Create the select SQL statement
        //-----
        String varSelect =
            new StringBuffer(" SELECT * FROM ").
                append(ETillArchive.geteTillDatabaseOwner()).
                append(".").
                append("OFFLINECARDCREDIT").
                append(" WHERE ").
                append("MerchantNumber").
                append(" = '").
                append(quoteSql(objFrameworkCredit.getMerchantName())).
                append("' AND ").
                append("OrderNumber").
                append(" = '").
                append(quoteSql(objFrameworkCredit.getOrderNumber())).
                append("' AND ").
                append("CreditNumber").
                append(" = '").
                append(quoteSql(objFrameworkCredit.getTransactionNumber())).
                append("'").
                toString();


        //-----
        // Get a database connection
        //-----
        ETillArchive varDatabase = new ETillArchive();


        // The finally block frees the query on every path, including the not-found abort and the
        // SQLException abort.
        try
            {
            if (Trace.isAnyoneTracing())
                {Trace.traceDatabaseRead("OfflineCard", new StringBuffer("\n").append(varSelect).toString());}

            //-----
            // Execute the query
            //-----
            ResultSet varResult = varDatabase.beginQuery(varSelect);

            //-----
            // Move the cursor to the next row of data
            //-----
            if (varResult.next() == false)
                {
                //-----
                // Print an error if the query failed
                //-----
                if (Trace.isAnyoneTracing())
                    {Trace.traceErrorOccurred("OfflineCard", "OfflineCardCredit Credit resurrection failed.\n\tPRC = 14\n\tRC = 25001");}

                // No matching row means the credit cannot be rebuilt. The error is logged as 6001
                // and the operation aborts with 14/25001.
                ErrorLog.logError("OfflineCard", MSG_CREDIT_SELECT_CREDIT_MISSING,null,
                                  objFrameworkCredit.getMerchantName(),
                                  objFrameworkCredit.getOrderNumber(),
                                  objFrameworkCredit.getTransactionNumber());
                throw new ETillAbortOperation((short) 14, RC_CREDIT_SELECT_CREDIT_MISSING);
                }

            //-----
            // Set the instance variable fields
            //-----
            setAuthCode(ETillArchive.readString(varResult,"AuthCode"));
            // Columns are read by name, so the column order that SELECT * returns does not matter.
            // Changing a column name here requires changing it in the insert and update statements
            // too.
            setReason(ETillArchive.readString(varResult,"DeclineReason"));


            }
        catch (SQLException varException)
            {
            if (Trace.isAnyoneTracing())
                {Trace.traceErrorOccurred("OfflineCard", "OfflineCardCredit SQLException caught.\n\tPRC = 14\n\tRC = 25002");}

            // Any SQLException from the query, the cursor move or the column reads is reported as
            // 6002 and aborts with 14/25002.
            ErrorLog.logError("OfflineCard", MSG_CREDIT_SELECT_SQL_FAILURE, varException,
                          objFrameworkCredit.getMerchantNumber(),
                          objFrameworkCredit.getOrderNumber(),
                          objFrameworkCredit.getTransactionNumber());
            throw new ETillAbortOperation((short) 14, RC_CREDIT_SELECT_SQL_FAILURE);
            }
        finally
            {
            // A failure to free the result set is only logged as 6003 and never rethrown. An abort
            // already in flight therefore still reaches the caller, and a completed read is not
            // undone.
            try
                {
                //-----
                // Free the result set
                //-----
                varDatabase.endQuery();
                }
            catch (SQLException varException)
                {
                if (Trace.isAnyoneTracing())
                    {Trace.traceErrorOccurred("OfflineCard", "OfflineCardPayment SQL Exception caught.\n\tPRC = 14\n\tRC = 25003");}

                ErrorLog.logError("OfflineCard", MSG_CREDIT_SELECT_CLOSE_FAILURE,
                          varException,
                          objFrameworkCredit.getMerchantNumber(),
                          objFrameworkCredit.getOrderNumber(),
                          objFrameworkCredit.getTransactionNumber());
                }
            }

         if (Trace.isAnyoneTracing())
            {Trace.traceFunctionExit("OfflineCard", "OfflineCardCredit.resurrectCredit()");}

         }



    /**
     * Create an OFFLINECARDCREDIT table entry for a new credit transaction.
     *
     * The database row is created during database synchronization.
     *
     * @param argConnection - Database connection
     * @exception           ETillAbortOperation Processing failure.
     *
     * @undocumented
     */
    public void createRecord(Connection argConnection)
        throws ETillAbortOperation
        {
        if (Trace.isAnyoneTracing())
           {Trace.traceFunctionEntry("OfflineCard", "OfflineCardCredit.createRecord()");}

        try
            {
            //-----
            // Create the OFFLINECARDCREDIT table insert SQL statement
            //-----
            String varInsert =
                new StringBuffer(" INSERT INTO ").
                    append(ETillArchive.geteTillDatabaseOwner()).
                    append(".").
                    append("OFFLINECARDCREDIT").
                    append(" (").
                    append("MerchantNumber").
                    append(", ").
                    append("OrderNumber").
                    append(", ").
                    append("CreditNumber").
                    append(", ").
                    append("AuthCode").
                    append(", ").
                    append("DeclineReason").
                    append(") VALUES (?, ?, ?, ?, ?)").
                    toString();

            // The trace lists the bound values in the same order as the placeholders, which keeps
            // it readable against the SQL.
            if (Trace.isAnyoneTracing())
                {Trace.traceDatabaseWrite("OfflineCard", new StringBuffer("\n").
                 append(varInsert).append("\n").
                 append("MerchantNumber").append(" = ").append(objFrameworkCredit.getMerchantName()).append("\n").
                 append("OrderNumber").append(" = ").append(objFrameworkCredit.getOrderNumber()).append("\n").
                 append("CreditNumber").append(" = ").append(objFrameworkCredit.getTransactionNumber()).append("\n").
                 append("AuthCode").append(" = ").append(getAuthCode()).append("\n").
                 append("DeclineReason").append(" = ").append(getReason()).append("\n").
                 toString());}


            //-----
            // Prepare the insert statement
            //-----
            try (PreparedStatement varStatement = argConnection.prepareStatement(varInsert))
                {
                //-----
                // Clear the parameters
                //-----
                varStatement.clearParameters();

                //-----
                // Add the user specified key parameters to the statement
                //-----
                ETillArchive.addString(objFrameworkCredit.getMerchantName(),varStatement,1);
                // Positions 1 to 3 follow the column list: merchant, order, credit number. Adding a
                // column means renumbering every position after it.
                ETillArchive.addString(objFrameworkCredit.getOrderNumber(),varStatement,2);
                ETillArchive.addString(objFrameworkCredit.getTransactionNumber(),varStatement,3);

                //-----
                // Add the user specified non-key parameters to the statement
                //-----
                ETillArchive.addString(getAuthCode(),varStatement,4);
                // The auth code and reason are bound at positions 4 and 5 even when they are null, so
                // a declined credit is inserted with no auth code.
                ETillArchive.addString(getReason(),varStatement,5);

                //-----
                // Insert the table entry
                //-----
                varStatement.executeUpdate();
                }

            }
        catch (SQLException varException)
            {
            if (Trace.isAnyoneTracing())
                {Trace.traceErrorOccurred("OfflineCard", "OfflineCardCredit SQLException caught.\n\tPRC = 14\n\tRC = 25005");}

            // Insert failures are reported as 6005 with 14/25005. Each record method pairs log id
            // 600x with return code 2500x.
            ErrorLog.logError("OfflineCard", MSG_CREDIT_CREATE_SQL_FAILURE, varException,
                              objFrameworkCredit.getMerchantNumber(),
                              objFrameworkCredit.getOrderNumber(),
                              objFrameworkCredit.getTransactionNumber());
            throw new ETillAbortOperation((short) 14, RC_CREDIT_CREATE_SQL_FAILURE);
            }

         if (Trace.isAnyoneTracing())
           {Trace.traceFunctionExit("OfflineCard", "OfflineCardCredit.createRecord()");}
         }

    /**
     * Updates an OFFLINECARDCREDIT table entry for a credit transaction.
     *
     * The database row is updated during database synchronization.
     *
     * @param argConnection - Database connection
     * @exception           ETillAbortOperation Processing failure.
     *
     * @undocumented
     */
    public void updateRecord(Connection argConnection)
        throws ETillAbortOperation
        {
        if (Trace.isAnyoneTracing())
           {Trace.traceFunctionEntry("OfflineCard", "OfflineCardCredit.updateRecord()");}

        try
            {
            //-----
            // Create the OFFLINECARDCREDIT table update SQL statement
            //-----
            String varUpdate =
                new StringBuffer(" UPDATE ").
                    append(ETillArchive.geteTillDatabaseOwner()).
                    append(".").
                    append("OFFLINECARDCREDIT").
                    append(" SET ").
                    append("AuthCode").
                    append("= ?, ").
                    append("DeclineReason").
                    append("= ? ").
                    append(" WHERE ").
                    append("MerchantNumber").
                    append(" = ? AND ").
                    append("OrderNumber").
                    append(" = ? AND ").
                    append("CreditNumber").
                    append(" = ?").
                    toString();

            if (Trace.isAnyoneTracing())
                {Trace.traceDatabaseWrite("OfflineCard", new StringBuffer("\n").
                 append(varUpdate).append("\n").
                 append("AuthCode").append(" = ").append(getAuthCode()).append("\n").
                 append("DeclineReason").append(" = ").append(getReason()).append("\n").
                  append("MerchantNumber").append(" = ").append(objFrameworkCredit.getMerchantName()).append("\n").
                  append("OrderNumber").append(" = ").append(objFrameworkCredit.getOrderNumber()).append("\n").
                  append("CreditNumber").append(" = ").append(objFrameworkCredit.getTransactionNumber()).append("\n").
                  toString());}

            //-----
            // Prepare the update statement
            //-----
            try (PreparedStatement varStatement = argConnection.prepareStatement(varUpdate))
                {
                //-----
                // Clear the parameters
                //-----
                varStatement.clearParameters();

                //-----
                // Add the user specified non-key parameters to the statement
                //-----
                ETillArchive.addString(getAuthCode(),varStatement,1);
                // In the update, the SET values come first (positions 1 and 2) because SET precedes
                // WHERE in the SQL. Moving either clause requires renumbering.
                ETillArchive.addString(getReason(),varStatement,2);

                //-----
                // Add the user specified key parameters to the statement
                //-----
                ETillArchive.addString(objFrameworkCredit.getMerchantName(),varStatement,3);
                // The keys take positions 3 to 5 here, unlike the insert and delete, where they take 1
                // to 3.
                ETillArchive.addString(objFrameworkCredit.getOrderNumber(),varStatement,4);
                ETillArchive.addString(objFrameworkCredit.getTransactionNumber(),varStatement,5);

                //-----
                // Update the table entry
                //-----
                varStatement.executeUpdate();
                }

            }
        catch (SQLException varException)
            {
            if (Trace.isAnyoneTracing())
                {Trace.traceErrorOccurred("OfflineCard", "OfflineCardCredit SQLException caught.\n\tPRC = 14\n\tRC = 25007");}

            // Update failures are reported as 6007 with 14/25007.
            ErrorLog.logError("OfflineCard", MSG_CREDIT_UPDATE_SQL_FAILURE, varException,
                              objFrameworkCredit.getMerchantName(),
                              objFrameworkCredit.getOrderNumber(),
                              objFrameworkCredit.getTransactionNumber());
            throw new ETillAbortOperation((short) 14, RC_CREDIT_UPDATE_SQL_FAILURE);
            }

         if (Trace.isAnyoneTracing())
           {Trace.traceFunctionExit("OfflineCard", "OfflineCardCredit.updateRecord()");}
         }

    /**
     * Removes an OFFLINECARDCREDIT table entry for a credit transaction.
     *
     * The database row is removed during database synchronization.
     *
     * @param argConnection - Database connection
     * @exception           ETillAbortOperation Processing failure.
     *
     * @undocumented
     */
    public void deleteRecord(Connection argConnection)
        throws ETillAbortOperation
        {
        if (Trace.isAnyoneTracing())
           {Trace.traceFunctionEntry("OfflineCard", "OfflineCardCredit.deleteRecord()");}

        try
            {
            //-----
            // Create the OFFLINECARDCREDIT table delete SQL statement
            //-----
            String varDelete =
                new StringBuffer(" DELETE FROM ").
                    append(ETillArchive.geteTillDatabaseOwner()).
                    append(".").
                    append("OFFLINECARDCREDIT").
                    append(" WHERE ").
                    append("MerchantNumber").
                    append(" = ? AND ").
                    append("OrderNumber").
                    append(" = ? AND ").
                    append("CreditNumber").
                    append(" = ?").
                    toString();

            // All three keys must match for the delete, so it removes at most the one credit row
            // those keys identify.
            if (Trace.isAnyoneTracing())
                {Trace.traceDatabaseWrite("OfflineCard", new StringBuffer("\n").
                 append(varDelete).append("\n").
                 append("MerchantNumber").append(" = ").append(objFrameworkCredit.getMerchantNumber()).append("\n").
                 append("OrderNumber").append(" = ").append(objFrameworkCredit.getOrderNumber()).append("\n").
                 append("CreditNumber").append(" = ").append(objFrameworkCredit.getTransactionNumber()).append("\n").
                 toString());}

            //-----
            // Prepare the delete statement
            //-----
            try (PreparedStatement varStatement = argConnection.prepareStatement(varDelete))
                {
                //-----
                // Clear the parameters
                //-----
                varStatement.clearParameters();

                //-----
                // Add the user specified key parameters to the statement
                //-----
                ETillArchive.addString(objFrameworkCredit.getMerchantName(),varStatement,1);
                ETillArchive.addString(objFrameworkCredit.getOrderNumber(),varStatement,2);
                ETillArchive.addString(objFrameworkCredit.getTransactionNumber(),varStatement,3);

                //-----
                // Delete the table entry
                //-----
                varStatement.executeUpdate();

                // The returned row count is ignored, so deleting a row that does not exist completes
                // without error.
                }

            }
        catch (SQLException varException)
            {
            if (Trace.isAnyoneTracing())
                {Trace.traceErrorOccurred("OfflineCard", "OfflineCardCredit SQLException caught.\n\tPRC = 14\n\tRC = 25009");}

            // Delete failures are reported as 6009 with 14/25009.
            ErrorLog.logError("OfflineCard", MSG_CREDIT_DELETE_SQL_FAILURE, varException,
                              objFrameworkCredit.getMerchantNumber(),
                              objFrameworkCredit.getOrderNumber(),
                              objFrameworkCredit.getTransactionNumber());
            throw new ETillAbortOperation((short) 14, RC_CREDIT_DELETE_SQL_FAILURE);
            }

         if (Trace.isAnyoneTracing())
           {Trace.traceFunctionExit("OfflineCard", "OfflineCardCredit.deleteRecord()");}
         }

     /**
     * Refund the amount to the credit card.
     * <P>
     * The credit must be in the CREDIT_RESET (zero), the
     * CREDIT_DECLINED or the CREDIT_VOID state for this method to be
     * allowed.  If the refund is successfully captured, the credit will
     * transition to the CREDIT_REFUNDED state.
     *
     * @param argRequest   - API refund request
     * @param argResponse  - API refund response
     * @see                CreditTransaction#refund
     * @exception          ETillAbortOperation Processing failure.
     *
     * @undocumented
     */
    public void refund(RefundRequest  argRequest,
                       APIResponse      argResponse)
        throws ETillAbortOperation
        {
        // Refunds are accepted from state 0 (reset), 3 (declined) or 4 (void). If the account
        // captures the credit, the auth code becomes the reference number, the state moves to 1
        // (refunded) and the credit is added to its batch. If capture fails, the state moves to 3
        // and the response gets 34/1041 instead of 0/0. On both outcomes the credit is queued for
        // the commit point.
        if (Trace.isAnyoneTracing())
           {Trace.traceFunctionEntry("OfflineCard", "OfflineCardCredit.refund()");}

        //-----
        // If the credit is not in a valid state for the refund
        // (reset, declined or void)
        //-----
        if (objFrameworkCredit.getCurrentState() != 0 &&
            objFrameworkCredit.getCurrentState() != 3 &&
            objFrameworkCredit.getCurrentState() != 4)
            {
            //-----
            // Print an error because the credit is not in the
            // correct state for a refund
            //-----
            if (Trace.isAnyoneTracing())
                {Trace.traceErrorOccurred("OfflineCard", new StringBuffer(
                "OfflineCardCredit Refund was requested but the " +
                " credit is not in CREDIT_RESET, CREDIT_DECLINED, " +
                " or CREDIT_VOID state.\n\tPRC    = 11").
                append("\n\tRC    = 206").
                append("\n\tState  = ").
                append(objFrameworkCredit.getCurrentState()).
                toString());}

            // 11/206 is the shared wrong-state code, also thrown by refundReversal and traced by
            // closeCredit.
            throw new ETillAbortOperation((short) 11, (short) 206);
            }

        //-----
        // Get the protocol data of the request
        //-----
        ParameterTable varParameters = argRequest.getProtocolData();

        // An auth code and a decline reason on the same request are rejected with 32/1098. This
        // check runs before either field is set, so a rejected request leaves the object
        // unchanged. It comes after the state check, so a wrong state is reported as 11/206 first.
        if (varParameters.get("$AUTHCODE") != null &&
            varParameters.get("$DECLINEREASON") != null)
            {
            //-----
            // Print an error because the credit can't have
            // both an authorization code and a decline reason on
            // the same request
            //-----
            if (Trace.isAnyoneTracing())
            {Trace.traceErrorOccurred("OfflineCard",
                "OfflineCardCredit Credit authorization declined. " +
                "\n\tPRC = 32" +
                "\n\tRC = 1098" +
                "\n\tReason = Both cannot be specified on the same request.");}

            throw new ETillAbortOperation((short)32,(short)1098);
            }

        //-----
        // Get a reference to the order and account
        //-----
        Order varFrameworkOrder =
                     argRequest.getOrder();

        // The framework order must carry an OfflineCardOrder as its cassette order. Any other type
        // fails the cast with a ClassCastException before any field changes.
        OfflineCardOrder varCassetteOrder =
            (OfflineCardOrder)varFrameworkOrder.getCassetteOrder();

        OfflineCardAccount varAccount     =
             varCassetteOrder.getAccount();


        // Only a supplied parameter replaces the stored value. If $AUTHCODE is absent, the code
        // from resurrection or an earlier call is kept and is still used as the reference number
        // on success.
        if (varParameters.get("$AUTHCODE") != null)
           {
           //-----
           // Set the authorization code
           //-----
           setAuthCode((String)varParameters.get("$AUTHCODE"));
           }

        // The decline reason is set before captureCredit is called, because that call receives
        // this object and can read both fields. A reason kept from an earlier call also stays when
        // the parameter is absent.
        if (varParameters.get("$DECLINEREASON") != null)
           {
           //-----
           // Set the decline reason
           //-----
           setReason((String)varParameters.get("$DECLINEREASON"));
           }

        //-----
        // Get the refund amount
        //-----
        int  varAmount =
            argRequest.getAmount().
                                             getAmount();

        //-----
        // If the transaction was authorized
        //-----
        if (varAccount.captureCredit(
                         this,
                         varAmount,
                         varFrameworkOrder))
            {

            //-----
            // Store the authorization code
            // as the reference number in the credit object
            //-----
            objFrameworkCredit.setReferenceNumber(objAuthCode);

            //-----
            // Mark the credit as refunded
            //-----
            objFrameworkCredit.setCurrentState(1);

            //-----
            // Select the batch for this credit
            //-----
            Batch  varBatch =
                    OfflineCardCassette.selectBatch(
                                      objFrameworkCredit);

            //-----
            // Add the credit to the batch
            //-----
            varBatch.addCredit(objFrameworkCredit);

            //-----
            // Add the batch to the update list
            //-----
            Supervisor.getThreadCommitPoint().addToUpdateList(varBatch);

            //-----
            // Declare success in the response object
            //-----
            argResponse.setReturnCodes((short)0,(short)0);

            }
        else
            {
            //-----
            // Set the credit state to declined
            //-----
            objFrameworkCredit.setCurrentState(3);

            //-----
            // Set the return codes in the response object
            //-----
            argResponse.setReturnCodes((short)34,
                                       (short)1041);

            //-----
            // Print an error because the credit was declined
            //-----
            if (Trace.isAnyoneTracing())
                {Trace.traceErrorOccurred("OfflineCard",
                    new StringBuffer("OfflineCardCredit Credit declined. "
                    + "\n\tPRC = 34" +
                    "\n\tRC = 1041" +
                    "\n\tReason = ").
                    append(getReason()).
                    toString());}

            }

        //-----
        // Check the new transaction flag
        //-----
        if (objFrameworkCredit.isNewTransaction())
            {
            //-----
            // Add credit to create list
            //-----
            Supervisor.getThreadCommitPoint().addToCreateList(
                           objFrameworkCredit);
            }
        else
            {
            //-----
            // Add credit to update list
            //-----
            Supervisor.getThreadCommitPoint().addToUpdateList(
                                    objFrameworkCredit);
            }

        //-----
        // Reset the new transaction flag
        //-----
        objFrameworkCredit.setNewTransaction(false);

        // A new credit goes on the create list and any other on the update list. The flag is then
        // cleared, so a later call on the same credit queues an update rather than a second
        // insert.
        if (Trace.isAnyoneTracing())
           {Trace.traceFunctionExit("OfflineCard", "OfflineCardCredit.refund()");}

        }

    /**
     * Reverse a previous credit card refund.
     * <P>
     * The credit must be in the CREDIT_REFUNDED state for this method to
     * be allowed.  If the void is successfully authorized, the credit will
     * transition to the CREDIT_VOID state.
     *
     * @param argRequest   - API refund reversal request
     * @param argResponse  - API refund reversal response
     * @see                CreditTransaction#refundReversal
     * @exception ETillAbortOperation Processing failure.
     * @undocumented
     */
    public void refundReversal(RefundReversalRequest argRequest,
                              APIResponse   argResponse)
        throws ETillAbortOperation
        {
        // Only a refunded credit (state 1) can be reversed. On success it leaves its batch, its
        // amount drops to 0 and it moves to state 4. On failure the state is written as 1 again,
        // which the check above already guarantees. On both outcomes the credit goes on the update
        // list, never the create list.
        if (Trace.isAnyoneTracing())
           {Trace.traceFunctionEntry("OfflineCard", "OfflineCardCredit.refundReversal()");}

        //-----
        // If the credit is not refunded, it cannot be voided
        //-----
        if (objFrameworkCredit.getCurrentState() != 1)
            {
            //-----
            // Print an error because the credit is not in the
            // correct state for a refund reversal
            //-----
            if (Trace.isAnyoneTracing())
                {Trace.traceErrorOccurred("OfflineCard", new StringBuffer(
                "OfflineCardCredit RefundReversal was requested but " +
                "the  credit is not in CREDIT_REFUNDED state.\n\tPRC    = 11").
                append("\n\tRC    = 206").
                append("\n\tState  = ").
                append(objFrameworkCredit.getCurrentState()).
                toString());}

            throw new ETillAbortOperation((short) 11, (short) 206);
            }

        //-----
        // Get a reference to the order and account
        //-----
        Order varFrameworkOrder =
                     argRequest.getOrder();

        // The same cast rule as in refund applies: the cassette order must be an OfflineCardOrder.
        OfflineCardOrder varCassetteOrder =
            (OfflineCardOrder)varFrameworkOrder.getCassetteOrder();

        OfflineCardAccount varAccount     =
             varCassetteOrder.getAccount();


        //-----
        // Void the credit
        //-----
        if (varAccount.voidCredit(this))
            {
            //-----
            // Get a reference to the batch
            //-----
            Batch  varBatch =
                    OfflineCardCassette.selectBatch(objFrameworkCredit);

            //-----
            // Remove the credit from the batch
            //-----
            varBatch.removeCredit(objFrameworkCredit);

            //-----
            // Clear the amount
            //-----
            objFrameworkCredit.setAmount(0);

            //-----
            // Mark the credit as void
            //-----
            objFrameworkCredit.setCurrentState(4);

            //-----
            // Add the batch to the update list
            //-----
            Supervisor.getThreadCommitPoint().addToUpdateList(varBatch);

            //-----
            // Declare success in the response object
            //-----
            argResponse.setReturnCodes((short)0,(short)0);

            }
        else
            {

            //-----
            // Reset the state to reflect the old (refunded) state
            //-----
            objFrameworkCredit.setCurrentState(1);

            //-----
            // Set the return codes in the response object
            //-----
            argResponse.setReturnCodes((short)34,
                                       (short)1041);

            //-----
            // Print an error because the credit was declined
            //-----
            if (Trace.isAnyoneTracing())
                {Trace.traceErrorOccurred("OfflineCard",
                 new StringBuffer("OfflineCardCredit Credit void declined. "
                 + "\n\tPRC = 34" +
                 "\n\tRC = 1041" +
                 "\n\tReason = ").
                 append(getReason()).
                 toString());}

            }

        //-----
        // Add credit to update list
        //-----
        Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkCredit);

        if (Trace.isAnyoneTracing())
           {Trace.traceFunctionExit("OfflineCard", "OfflineCardCredit.refundReversal()");}

        }


     /**
     * Close a refunded credit.
     * <P>
     * The credit must be in the CREDIT_REFUNDED state for this method to
     * be allowed.  The credit will transition to the closed state.
     *
     * @see                CreditTransaction#closeCredit
     * @exception ETillCassetteException The credit is not refunded.
     * @undocumented
     */
    public void closeCredit()
        {
        // Closing is allowed only from state 1 and moves the credit to state 2. Any other state
        // logs message 6010 and throws instead of returning.
        if (Trace.isAnyoneTracing())
           {Trace.traceFunctionEntry("OfflineCard", "OfflineCardCredit.closeCredit()");}

        //-----
        // If the credit is in an invalid state for the close
        //-----
        if (objFrameworkCredit.getCurrentState() != 1)
            {
            //-----
            // Print an error because the credit is not in the
            // correct state for a close
            //-----
            if (Trace.isAnyoneTracing())
                {Trace.traceErrorOccurred("OfflineCard", new StringBuffer(
                "OfflineCardCredit CloseCredit was requested but " +
                "the credit is not in CREDIT_REFUNDED state.\n\tPRC    = 11").
                append("\n\tRC    = 206").
                append("\n\tState  = ").
                append(objFrameworkCredit.getCurrentState()).
                toString());}

            //--
            // Generate vector of substitution values
            //--
            Vector varVector = new Vector();

            //--
            // Add merchant name
            //--
            varVector.addElement(
                      objFrameworkCredit.getMerchantName());

            //--
            // Add batch number
            //--
            varVector.addElement(
                      objFrameworkCredit.getBatchNumber());

            //--
            // Add order number
            //--
            varVector.addElement(
                      objFrameworkCredit.getOrderNumber());
            //--
            // Add transaction number
            //--
            varVector.addElement(
                      objFrameworkCredit.getTransactionNumber());

            //--
            // Add credit state
            //--
            varVector.addElement(
                      Integer.toString(
                          objFrameworkCredit.getCurrentState()));

            //--
            // Log the error message
            //--
            ErrorLog.log("OfflineCard",MSG_CREDIT_CLOSE_STATE_ERROR,
                                           varVector);

           // The same substitution vector fills both the log entry and the exception text, in this
           // order: merchant name, batch number, order number, transaction number, state. The
           // message text relies on that order.
           throw new ETillCassetteException(
               ErrorLog.lookupMessage("OfflineCard", MSG_CREDIT_CLOSE_STATE_ERROR,
                                          varVector));
            }

        //-----
        // Set the credit to the closed state
        //-----
        objFrameworkCredit.setCurrentState(2);

        //-----
        // Add credit to update list
        //-----
        Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkCredit);

        if (Trace.isAnyoneTracing())
           {Trace.traceFunctionExit("OfflineCard", "OfflineCardCredit.closeCredit()");}
        }

    /**
     * Get the authorization code.
     *
     * @return Authorization code
     * @undocumented
     */
    public String getAuthCode()
        {
        return objAuthCode;
        }

     /**
     * Get the framework credit object.
     *
     * @return Framework credit object.
     * @undocumented
     */
    public Credit getFrameworkCredit()
        {
        return objFrameworkCredit;
        }

    /**
     * Get the decline reason.
     *
     * @return Decline reason
     * @undocumented
     */
    public String getReason()
        {
        return objDeclineReason;
        }

    /**
     * Set the authorization code.
     *
     * @param argAuthCode - Authorization code
     * @undocumented
     */
    public void setAuthCode(String argAuthCode)
        {
        // The setter does no validation. It accepts null and skips refund's check that an auth
        // code and a decline reason are not both present.
        objAuthCode = argAuthCode;
        }

    /**
     * Set the decline reason.
     *
     * @param argDeclineReason - Decline reason
     * @undocumented
     */
    public void setReason(String argDeclineReason)
        {
         // The setter does no validation either, so a reason can coexist with an auth code when it
         // is set through here.
         objDeclineReason = argDeclineReason;
         }
    }
