package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.BatchCloseRequest;
import com.ibm.etill.framework.cassette.BatchOpenRequest;
import com.ibm.etill.framework.cassette.BatchPurgeRequest;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.cassette.CassetteBatch;
import com.ibm.etill.framework.cassette.DeleteBatchRequest;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.payapi.TransactionKey;
import com.ibm.etill.framework.supervisor.Supervisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The OfflineCard cassette implementation of an electronic batch.
 * <p>
 * The OfflineCard cassette implementation of a Batch provides cassette
 * related information regarding a batch such as the FI batch ID and
 * the currency. This cassette batch implementation supports only Batch
 * Close Purge and Delete operations.
 * <p>
 * The OfflineCardBatch class is the cassette counterpart of a context
 * manager Batch used to represent batches within the eTill system. One should
 * review the Batch javadoc for a complete list of the batch data
 * attributes and use.
 */
public final class OfflineCardBatch implements CassetteBatch, OfflineCardConstants
{
  private static final String COPYRIGHT = " Licensed Materials - Property of IBM " +
                                          "(c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved.   " +
                                          "US Government Users Restricted Rights - Use, duplication or  " +
                                          "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  // Class Data
  // ---------------------------------------------------------------------------
  private OfflineCardCassette objCassette = null;
  /**
   * The framework batch holds the state, the flags and the payment and credit lists that this
   * class reads and changes.
   */
  private Batch objFrameworkBatch         = null;
  /**
   * Used for the currency in the normal constructor and for settleBatch during close.
   */
  private OfflineCardAccount objCassetteAccount = null;

  /** Cassette Batch data that needs to be persisted */
  private String objFIBatchId            = null;  // Cassette BatchId
  /**
   * Numeric currency code kept as a string. getCurrency converts it to the alphabetic form.
   */
  private String objCurrency             = null;

  // Constructor
  // ---------------------------------------------------------------------------

  /*********************************************************************************
   *  Constructor                                                                  *
   *********************************************************************************/
  /**
   * Normal constructor for an <code>OfflineCardBatch</code> instance.
   * <p>
   * Only the Cassette and the Context Manager's Batch are required to
   * construct this instance.
   *
   * @param  argCassette             reference to the <code>OfflineCardCassette</code>
   * @param  argFrameworkBatch       reference to the <code>Batch</code>
   * @param  argProtocolData         reference to the protocol data used for this batch
   */
  public OfflineCardBatch(OfflineCardCassette argCassette, Batch argFrameworkBatch, ParameterTable argProtocolData)
  {
    // Every trace call is guarded, so the trace strings are only built when someone is tracing.
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.OfflineCardBatch()");
    }

    objCassette        = argCassette;
    objFrameworkBatch  = argFrameworkBatch;
    objCassetteAccount = OfflineCardAccount.retrieveAccount(objFrameworkBatch.getMerchantNumber(),
                                                            objFrameworkBatch.getAccountNumber());
    // In this constructor the currency comes from the account. The resurrect constructor takes it
    // from the OFFLINECARDBATCH row instead. Either way the value must be a numeric string for
    // getCurrency to work.
    objCurrency = objCassetteAccount.getCurrency();

    // Set Batch attributes
    objFrameworkBatch.setCloseAllowed(true);
    // A new batch accepts close and purge. A successful close, or any purge attempt, clears the
    // purge flag again.
    objFrameworkBatch.setPurgeAllowed(true);

    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardBatch.OfflineCardBatch()");
    }
  }

  /*********************************************************************************
   *  Constructor                                                                  *
   *********************************************************************************/
  /**
   * Used for batch "resurrection" at startup
   * <p>
   * Creates an <code>OfflineCardBatch</code> from the input context manager
   * <code>Batch</code> instance.
   *
   * @param  argCassette             reference to the <code>OfflineCardCassette</code>
   * @param  argFrameworkBatch       reference to the corresponding <code>Batch</code>
   *
   * @exception  ETillAbortOperation
   */
  public OfflineCardBatch(OfflineCardCassette argCassette, Batch argFrameworkBatch) throws ETillAbortOperation
  {
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.OfflineCardBatch()");
    }

    objCassette = argCassette;
    objFrameworkBatch = argFrameworkBatch;
    // Unlike the normal constructor, this one does not set the close and purge flags. The currency
    // comes from the table row read by resurrectBatch, not from the account.
    objCassetteAccount = OfflineCardAccount.retrieveAccount(objFrameworkBatch.getMerchantNumber(),
                                                            objFrameworkBatch.getAccountNumber());

    // Select OFFLINECARDBATCH table to resurrect the cassette batch
    resurrectBatch(objFrameworkBatch);

    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardBatch.OfflineCardBatch()");
    }
  }

  // -- Cassette Batch Interface Methods -----------------------------------


  /*********************************************************************************
   *  cassette                                                                     *
   *********************************************************************************/
  /**
   * Returns a reference to the cassette to which this batch belongs.
   *
   * @return reference to the <CODE>OfflineCardCassette</CODE>
   */
  public Cassette cassette()
  {
    // Returns the cassette given to the constructor.
    return objCassette;
  }

  // -- OfflineCardBatch Database Methods --------------------------------


  /*********************************************************************************
   *  resurrectBatch                                                               *
   *********************************************************************************/
  /**
   *  For batch "resurrection" at startup
   * <p>
   * Accepts a context manager <code>Batch</code> instance.
   *
   * @param  argBatch                reference to the corresponding context
   *                                 manager <code>Batch</code>
   *
   * @exception  ETillAbortOperation
   */
  private void resurrectBatch(Batch argBatch) throws ETillAbortOperation
  {
    // Reads the cassette fields back for a batch rebuilt at startup. The key values are put into
    // the SQL text as literals, so a merchant number A'B is written as 'A''B'. Read failure is
    // logged as 3002 and thrown as 14/22002.
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.resurrectBatch()");
    }

    // Quotes in the key values are doubled so they stay inside the SQL literals
    String varSelect = new StringBuffer(" SELECT * FROM ").append(ETillArchive.geteTillDatabaseOwner()).append(".")
                           .append("OFFLINECARDBATCH")
                           .append(" WHERE ").append("MerchantNumber").append(" = '")
                           .append(String.valueOf(argBatch.getMerchantNumber()).replace("'", "''"))
                           .append("' AND ").append("BatchNumber")
                           .append(" = '").append(String.valueOf(argBatch.getBatchNumber()).replace("'", "''"))
                           .append("'").toString();

    // The archive object holds the open query until endQuery is called in the finally block below.
    ETillArchive varDatabase = new ETillArchive();

    try
    {
      if (Trace.isAnyoneTracing())
      {
        Trace.traceDatabaseRead("OfflineCard", new StringBuffer("\n").append(varSelect).toString());
      }

      ResultSet varResult = varDatabase.beginQuery(varSelect);

      // Only the first matching row is read. If no row matches, FIBatchId and currency keep their
      // current values (null on the resurrect path) and no error is raised.
      if( varResult.next() )
      {
        // Set the cassette batch private data from the information extracted from the database
        setFIBatchId(  ETillArchive.readString(varResult, "FIBatchId"));
        setCurrency(   ETillArchive.readString(varResult, "Currency"));
      }
    } catch (SQLException varException)
      {
        if (Trace.isAnyoneTracing())
        {
          Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch SQLException caught.\n\tPRC = 14" +
                                   "\n\tRC = 22002");
        }

        ErrorLog.logError("OfflineCard", MSG_BATCH_SELECT_SQL_FAILURE, varException,
                          argBatch.getMerchantNumber(),
                          argBatch.getBatchNumber());

        throw new ETillAbortOperation((short) 14, RC_BATCH_SELECT_SQL_FAILURE);
      } finally
        {
          try
          {
            // endQuery runs in finally on both success and failure. Its own SQLException is logged
            // under 3003 but not rethrown, so it neither replaces the 14/22002 abort nor fails a
            // read that already succeeded.
            varDatabase.endQuery();
          } catch (SQLException varException)
            {
              if (Trace.isAnyoneTracing())
              {
                Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch SQL Exception caught.\n\tPRC = 14" +
                                         "\n\tRC = 22003");
              }

              // Log the SQL Exception encountered
              ErrorLog.logError("OfflineCard", MSG_BATCH_SELECT_CLOSE_FAILURE, varException,
                                argBatch.getMerchantNumber(),
                                argBatch.getBatchNumber());
            }
        }

    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardBatch.resurrectBatch()");
    }
  }

  /*********************************************************************************
   *  createRecord                                                                 *
   *********************************************************************************/
  /**
   *  Inserts the public data into the OFFLINECARDBATCH table.
   *
   * @param  argConnection           reference to the database <code>Connection</code>
   *
   * @exception  ETillAbortOperation
   */
  public void createRecord(Connection argConnection) throws ETillAbortOperation
  {
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.createRecord()");
    }

    // Writes one row keyed by merchant and batch number on the caller's connection. The connection
    // is neither committed nor closed here. Failure is logged as 3005 and thrown as 14/22005.
    try
    {
      // Create a parameterized Insert statement
      String varInsert = new StringBuffer(" INSERT INTO ").append(ETillArchive.geteTillDatabaseOwner()).append(".")
                                .append("OFFLINECARDBATCH").append(" (")
                                .append("MerchantNumber").append(", ").append("BatchNumber").append(", ")
                                .append("FIBatchId").append(", ").append("Currency")
                                .append(") VALUES (?, ?, ?, ?)").toString();
      if (Trace.isAnyoneTracing())
      {
        Trace.traceDatabaseWrite("OfflineCard", new StringBuffer("\n").append(varInsert).append("\n")
                                        .append("MerchantNumber").append(" = ").append(objFrameworkBatch.getMerchantNumber()).append("\n")
                                        .append("BatchNumber").append(" = ").append(objFrameworkBatch.getBatchNumber()).append("\n")
                                        .append("FIBatchId").append(" = ").append(getFIBatchId()).append("\n")
                                        .append("Currency").append(" = ").append(getCurrency()).append("\n").toString());
      }

      try (PreparedStatement varStatement = argConnection.prepareStatement(varInsert))
      {
        // Write public batch data
        varStatement.clearParameters();
        // Positions 1 to 4 must follow the column order in the INSERT text: MerchantNumber,
        // BatchNumber, FIBatchId, Currency.
        ETillArchive.addString(objFrameworkBatch.getMerchantNumber(), varStatement, 1);
        ETillArchive.addString(objFrameworkBatch.getBatchNumber(),    varStatement, 2);
        ETillArchive.addString(getFIBatchId(),                        varStatement, 3);
        ETillArchive.addString(objCurrency,                           varStatement, 4);

        // Execute the Update
        varStatement.executeUpdate();
      }
    }
    catch (SQLException varException)
    {
      if (Trace.isAnyoneTracing())
      {
        Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch SQLException caught.\n\tPRC = " +
                                 "14" + "\n\tRC = " + "22005");
      }

      ErrorLog.logError("OfflineCard", MSG_BATCH_CREATE_SQL_FAILURE, varException,
                        objFrameworkBatch.getMerchantNumber(),
                        objFrameworkBatch.getBatchNumber());

      throw new ETillAbortOperation((short) 14, RC_BATCH_CREATE_SQL_FAILURE);
    }
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardBatch.createRecord()");
    }
  }

  /*********************************************************************************
   *  updateRecord                                                                 *
   *********************************************************************************/
  /**
   *  Updates the OFFLINECARDBATCH table with the public cassette batch data
   *  of this instance.  The table row is indexed by MerchantNumber,
   *  and BatchNumber.
   *
   * @param  argConnection           reference to the database <code>Connection</code>
   *
   * @exception  ETillAbortOperation
   */
  public void updateRecord(Connection argConnection) throws ETillAbortOperation
  {
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.updateRecord()");
    }

    // Update the OFFLINECARDBATCH table
    try
    {
      // Create a parameterized Update statement
      String varUpdate = new StringBuffer(" UPDATE ").append(ETillArchive.geteTillDatabaseOwner()).append(".")
                               .append("OFFLINECARDBATCH").append(" SET ")
                               .append("FIBatchId").append("= ?, ").append("Currency").append("= ? ")
                               .append(" WHERE ").append("MerchantNumber").append(" = ? AND ")
                               .append("BatchNumber").append(" = ?").toString();

      if (Trace.isAnyoneTracing())
      {
        Trace.traceDatabaseWrite("OfflineCard", new StringBuffer("\n").append(varUpdate).append("\n")
                                         .append("FIBatchId").append(" = ").append(getFIBatchId()).append("\n")
                                         .append("Currency").append(" = ").append(getCurrency()).append("\n")
                                         .append(objFrameworkBatch.getMerchantNumber()).append("\n")
                                         .append("BatchNumber").append(" = ").append(objFrameworkBatch.getBatchNumber()).append("\n").toString());
      }

      try (PreparedStatement varStatement = argConnection.prepareStatement(varUpdate))
      {
        // Update public batch data
        varStatement.clearParameters();
        // Positions 1 and 2 fill the SET clause, 3 and 4 the WHERE clause. Reordering the SQL text
        // means reordering these. If no row matches, zero rows change and no error is raised here.
        ETillArchive.addString(getFIBatchId(),                        varStatement, 1);
        ETillArchive.addString(objCurrency,                           varStatement, 2);
        ETillArchive.addString(objFrameworkBatch.getMerchantNumber(), varStatement, 3);
        ETillArchive.addString(objFrameworkBatch.getBatchNumber(),    varStatement, 4);

        // Execute the Update
        varStatement.executeUpdate();
      }
    }
    catch (SQLException varException)
    {
      if (Trace.isAnyoneTracing())
      {
        Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch SQLException caught.\n\tPRC = " +
                                 "14" + "\n\tRC = " + "22007");
      }

      // Log the SQL Exception
      ErrorLog.logError("OfflineCard", MSG_BATCH_UPDATE_SQL_FAILURE, varException,
                        objFrameworkBatch.getMerchantNumber(),
                        objFrameworkBatch.getBatchNumber());

      // Update failure is logged as 3007 and thrown as 14/22007.
      throw new ETillAbortOperation((short) 14, RC_BATCH_UPDATE_SQL_FAILURE);
    }
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardBatch.updateRecord()");
    }
  }

  /*********************************************************************************
   *  deleteRecord                                                                 *
   *********************************************************************************/
  /**
   *  Remove a cassette specific batch from the OFFLINECARDBATCH database
   * table.  The table row is indexed by MerchantNumber and BatchNumber.
   *
   * @param  argConnection           reference to the database <code>Connection</code>
   *
   * @exception  ETillAbortOperation
   */
  public void deleteRecord(Connection argConnection) throws ETillAbortOperation
  {
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.deleteRecord()");
    }

    // Delete the row from the OFFLINECARDBATCH table
    try
    {
      // Create a parameterized DELETE statement
      String varDelete = new StringBuffer(" DELETE FROM ").append(ETillArchive.geteTillDatabaseOwner()).append(".")
                               .append("OFFLINECARDBATCH").append(" WHERE ")
                               .append("MerchantNumber").append(" = ? AND ").append("BatchNumber").append(" = ?").toString();

      if (Trace.isAnyoneTracing())
      {
        Trace.traceDatabaseWrite("OfflineCard", new StringBuffer("\n").append(varDelete).append("\n")
                                         .append("MerchantNumber").append(" = ").append(objFrameworkBatch.getMerchantNumber()).append("\n")
                                         .append("BatchNumber").append(" = ").append(objFrameworkBatch.getBatchNumber()).append("\n").toString());
      }

      // Prepare the DELETE Statement
      try (PreparedStatement varStatement = argConnection.prepareStatement(varDelete))
      {
        // Write values to parameter markers in the statement
        varStatement.clearParameters();
        // If no row matches the key, nothing is deleted and no error is raised. Failures are logged
        // as 3009 and thrown as 14/22009.
        ETillArchive.addString(objFrameworkBatch.getMerchantNumber(), varStatement, 1);
        ETillArchive.addString(objFrameworkBatch.getBatchNumber(),    varStatement, 2);

        // Execute the DELETE
        varStatement.executeUpdate();
      }
    }
    catch (SQLException varException)
    {
      if (Trace.isAnyoneTracing())
      {
        Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch SQLException caught.\n\tPRC = " +
                                 "14" + "\n\tRC = " + "22009");
      }

      // Log the SQL Exception
      ErrorLog.logError("OfflineCard", MSG_BATCH_DELETE_SQL_FAILURE, varException,
                        objFrameworkBatch.getMerchantNumber(),
                        objFrameworkBatch.getBatchNumber());

      throw new ETillAbortOperation((short) 14, RC_BATCH_DELETE_SQL_FAILURE);
    }
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardBatch.deleteRecord()");
    }
  }


  // -- API Batch Methods -----------------------------------////////////////


  /*********************************************************************************
   *  batchOpen                                                                    *
   *********************************************************************************/
  /**
   *  Not supported by OFFLINECARD
   *
   * @param  argRequest              reference to the <code>BatchOpenRequest</code>
   * @param  argResponse             reference to the <code>APIResponse</code>
   *
   * @exception  ETillAbortOperation
   */
  public void batchOpen(BatchOpenRequest argRequest, APIResponse argResponse) throws ETillAbortOperation
  {
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.batchOpen()");
    }
    // The BatchOpen operation is not supported by the OfflineCard cassette.
    if (Trace.isAnyoneTracing())
    {
      Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch BatchOpen not allowed.\n\tPRC = " +
                               "55" + "\n\tRC = " + "0");
    }

    // Always throws 55/0, and argResponse is never set.
    throw new ETillAbortOperation((short) 55, (short) 0);

    //end batchOpen
  }

  /*********************************************************************************
   *  batchClose                                                                   *
   *********************************************************************************/
  /**
   * Perform batch close.
   *
   * @param  argRequest              reference to the <code>BatchCloseRequest</code>
   * @param  argProtocolKeywords     reference to the <code>ParameterTable</code>
   * @param  argResponse             reference to the <code>APIResponse</code>
   *
   * @exception  ETillAbortOperation
   */
  public void batchClose(BatchCloseRequest argRequest, ParameterTable argProtocolKeywords, APIResponse argResponse) throws ETillAbortOperation
  {
    // The outcome depends on the framework batch state. State 4 (closed) succeeds and may refresh
    // FIBatchId. State 1 (open) settles through the account. Any other state returns without
    // setting argResponse.
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.batchClose()");
    }

    // The work done depends on the state of the framework batch
    switch (objFrameworkBatch.getCurrentState())
    {
      //--------------------------
      case 4:   // batch already closed
      //--------------------------
        if (argProtocolKeywords != null && argProtocolKeywords.size() > 0)
        {
          // On an already closed batch, a close call with keywords replaces FIBatchId with the
          // $FIBATCHID entry and queues the batch for rewrite. Without keywords nothing is queued,
          // but 0/0 is still returned, so repeating a close reports success.
          setFIBatchId((String)argProtocolKeywords.get("$FIBATCHID"));
          Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkBatch);
        }

        argResponse.setReturnCodes((short) 0, (short) 0);

        break;

      //--------------------------
      case 1:   // batch open
      //--------------------------

        if ( objCassetteAccount.settleBatch(this) )
        {
          // Batch settlement succeeded
          objFrameworkBatch.setCurrentState(4);
          // After a successful close the batch can no longer be purged. batchPurge also refuses
          // any state other than 1 on its own.
          objFrameworkBatch.setPurgeAllowed(false);
          objFrameworkBatch.setBatchStatus((short) 1);
          objFrameworkBatch.setTimeClosed( Supervisor.getTimestamp(System.currentTimeMillis()) );
          if (argProtocolKeywords != null && argProtocolKeywords.size() > 0)
          {
            setFIBatchId((String)argProtocolKeywords.get("$FIBATCHID"));
          }
          // The batch is queued for update and taken out of the Supervisor before its payments and
          // credits are closed. If closePayments or closeCredits throws, the exception leaves
          // batchClose and setReturnCodes below is not reached.
          Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkBatch);
          Supervisor.removeBatch(objFrameworkBatch);


          // Close the payments
          closePayments();

          // Close the credits
          closeCredits();

          argResponse.setReturnCodes((short) 0, (short) 0);
        } else
          {
            if (Trace.isAnyoneTracing())
            {
              Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch Batch settlement failed.\n\tPRC    = " + "33" +
                                       "\n\tRC    = " + "1021");
            }

            //  Set batch status to indicate error in batch settlement
            objFrameworkBatch.setBatchStatus((short) 2);
            // On settlement failure the state stays 1 and only the status becomes 2. The batch
            // therefore remains open and a later close can try settlement again.
            Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkBatch);

            //Return error from batchclose
            argResponse.setReturnCodes((short) 33, (short) 1021);
          }

        break;

      // Any other state is ignored.
      default:
        // argResponse is left exactly as the caller passed it.
        break;
    }
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardBatch.batchClose()");
    }
    //end batchClose
  }

  /*********************************************************************************
   *  closePayments()                                                              *
   *********************************************************************************/
  /**
   * Close the batch's payments.
   *
   * @exception  ETillAbortOperation
   */
  private void closePayments() throws ETillAbortOperation
  {
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.closePayments()");
    }
    // Any failure here stops the loop and propagates: a missing order, a missing payment, or a
    // batch number mismatch. Later payments then stay unclosed. purgePayments instead logs each
    // failure and goes on.
    Enumeration varKeyList = objFrameworkBatch.getPaymentList();

    // Get the set of transactions from the payments list
    while (varKeyList.hasMoreElements())
    {
      // Get the key and the payment, then let the cassette order close the payment.
      TransactionKey varKey = (TransactionKey)varKeyList.nextElement();
      Payment varFrameworkPayment = retreiveBatchPayment(varKey);

      Order varFrameworkOrder = varFrameworkPayment.getOrder();

      OfflineCardOrder varCassetteOrder = (OfflineCardOrder)varFrameworkOrder.getCassetteOrder();

      varCassetteOrder.closePayment(varFrameworkPayment);

    }
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardBatch.closePayments()");
    }
  }

  /*********************************************************************************
   *  closeCredits()                                                               *
   *********************************************************************************/
  /**
   * Close the batch's credits.
   *
   * @exception  ETillAbortOperation
   */
  private void closeCredits() throws ETillAbortOperation
  {
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.closeCredits()");
    }
    // As in closePayments, the first credit that cannot be retrieved ends the loop and propagates
    // out of batchClose.
    Enumeration varKeyList = objFrameworkBatch.getCreditList();

    // Get the set of transactions from the credit list
    while (varKeyList.hasMoreElements())
    {
      TransactionKey varKey = (TransactionKey)varKeyList.nextElement();
      Credit varFrameworkCredit = retreiveBatchCredit(varKey);

      Order varFrameworkOrder = varFrameworkCredit.getOrder();

      OfflineCardOrder varCassetteOrder = (OfflineCardOrder)varFrameworkOrder.getCassetteOrder();

      varCassetteOrder.closeCredit(varFrameworkCredit);

    }
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardBatch.closeCredits()");
    }
  }

  /*********************************************************************************
   *  batchPurge                                                                   *
   *********************************************************************************/
  /**
   * Perform batch purge.
   *
   * @param  argRequest              reference to the <code>BatchPurgeRequest</code>
   * @param  argResponse             reference to the <code>APIResponse</code>
   *
   * @exception  ETillAbortOperation
   */
  public void batchPurge(BatchPurgeRequest argRequest, APIResponse argResponse) throws ETillAbortOperation
  {
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.batchPurge()");
    }
    // Purge is only accepted on an open batch (state 1). Any other state throws 11/207, the same
    // secondary code batchDelete uses for a batch that is not closed.
    if (objFrameworkBatch.getCurrentState() == 1)
    {
      // Remove the deposited payments from the batch.
      boolean varPaymentIncomplete = purgePayments(argRequest, argResponse);

      // Remove the refunded credits from the batch.
      boolean varCreditIncomplete = purgeCredits(argRequest, argResponse);

      // Purge is disallowed after one attempt even when some items could not be purged. The only
      // sign of a partial purge is the secondary code set below.
      objFrameworkBatch.setPurgeAllowed(false);
      Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkBatch);
      short varSecondaryReturnCode = 0;
      if (varPaymentIncomplete || varCreditIncomplete)
      {
        // A partial purge is reported as primary 0 with secondary 22016, not as an exception.
        varSecondaryReturnCode = RC_BATCH_PURGE_INCOMPLETE;
      }

      // The item loops set 0/0 for each item purged. This call replaces that with the overall
      // result.
      argResponse.setReturnCodes((short) 0, varSecondaryReturnCode);
    } else
      {
        // Attempt to purge a batch other than open batch.
        if (Trace.isAnyoneTracing())
        {
          Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch BatchPurge was requested but the " +
                                   " batch is not in BATCH_OPEN state" + "\n\tPRC    = " + "11" + "\n\tRC    = " +
                                   "207" + "\n\tState  = " + objFrameworkBatch.getCurrentState());
        }

        throw new ETillAbortOperation((short) 11, (short) 207);
      }

    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardBatch.batchPurge()");
    }
    //end batchPurge
  }

  /*********************************************************************************
   *  purgePayments                                                                *
   *********************************************************************************/
  /**
   * Purge the batch's payments.
   *
   * @param  argRequest              reference to the <code>BatchPurgeRequest</code>
   * @param  argResponse             reference to the <code>APIResponse</code>
   * @return                         <code>TRUE</code> if any of the payments
   *                                 could not be purged, else <code>FALSE</code>
   */
  private boolean purgePayments(BatchPurgeRequest argRequest,  APIResponse argResponse)
  {
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.purgePayments()");
    }
    // Each key is handled on its own. A failure for one payment sets the incomplete flag and the
    // loop moves on to the next key.
    boolean varIncomplete = false;
    Enumeration varKeyList = objFrameworkBatch.getPaymentList();

    // Get the set of transactions from the payments list
    while (varKeyList.hasMoreElements())
    {
      // Get the key and the payment, then take the payment out of the batch.
      TransactionKey varKey = (TransactionKey)varKeyList.nextElement();
      try
      {
        Payment varFrameworkPayment = retreiveBatchPayment(varKey);

        Order varFrameworkOrder = varFrameworkPayment.getOrder();

        OfflineCardOrder varCassetteOrder = (OfflineCardOrder)varFrameworkOrder.getCassetteOrder();

        // Only payments in state 2 are purged. Each is removed from the batch, its deposit amount
        // set to 0 and its state returned to 1, and both payment and batch are queued for update.
        // Any other state throws 11/205 inside the try, so it is caught below and only counted as
        // incomplete.
        if (varFrameworkPayment.getCurrentState() == 2)
        {

          // Remove the payment from the batch
          objFrameworkBatch.removePayment(varFrameworkPayment);
          varFrameworkPayment.setDepositAmount(0);
          Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkBatch);
          varFrameworkPayment.setCurrentState(1);
          argResponse.setReturnCodes((short) 0, (short) 0);

          Supervisor.getThreadCommitPoint().addToUpdateList(varFrameworkPayment);
        } else
          {
            if (Trace.isAnyoneTracing())
            {
              Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch cannot purge a payment from a " +
                                       "batch that is not in PAYMENT_DEPOSITED state." + "\n\tPRC    = " + "11" +
                                       "\n\tSRC    = " + "205" +
                                       "\n\tState  = " + varFrameworkPayment.getCurrentState());
            }
            throw new ETillAbortOperation((short) 11, (short) 205);
          }
      } catch (ETillAbortOperation varException)
        {
          // Set incomplete flag for return to operator
          varIncomplete = true;
          if (Trace.isAnyoneTracing())
          {
            Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch Supervisor could not retreive order." +
                                     "\n\tPRC = " + varException.getPrimaryRC() + "\n\tRC = " + varException.getSecondaryRC());
          }

          // Log the error
          Vector varVector = new Vector();
          // The 3019 message arguments are positional: merchant number, account number, order
          // number, transaction number, primary code, secondary code. purgeCredits builds the same
          // list.
          varVector.addElement(objFrameworkBatch.getMerchantNumber());
          varVector.addElement(objFrameworkBatch.getAccountNumber());
          varVector.addElement(varKey.getOrderNumber());
          varVector.addElement(varKey.getTransactionNumber());
          varVector.addElement(String.valueOf(varException.getPrimaryRC()));
          varVector.addElement(String.valueOf(varException.getSecondaryRC()));
          ErrorLog.log("OfflineCard", "3019", varVector);
          ErrorLog.printStackTrace(varException);
        }
    }
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardBatch.purgePayments()");
    }
    return varIncomplete;
  }

  /*********************************************************************************
   *  purgeCredits                                                                 *
   *********************************************************************************/
  /**
   * Purge the batch's credits.
   *
   * @param  argRequest              reference to the <code>BatchPurgeRequest</code>
   * @param  argResponse             reference to the <code>APIResponse</code>
   * @return                         <code>TRUE</code> if any of the credits
   *                                 could not be purged, else <code>FALSE</code>
   */
  private boolean purgeCredits(BatchPurgeRequest argRequest, APIResponse argResponse)
  {
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.purgeCredits()");
    }
    // Same per-key pattern as purgePayments: failures are logged and flagged, and the loop
    // continues.
    boolean varIncomplete = false;
    Enumeration varKeyList = objFrameworkBatch.getCreditList();

    // Get the set of transactions from the credit list
    while (varKeyList.hasMoreElements())
    {
      TransactionKey varKey = (TransactionKey)varKeyList.nextElement();
      try
      {
        Credit varFrameworkCredit = retreiveBatchCredit(varKey);

        Order varFrameworkOrder = varFrameworkCredit.getOrder();

        OfflineCardOrder varCassetteOrder = (OfflineCardOrder)varFrameworkOrder.getCassetteOrder();

        // Only credits in state 1 are purged. Each is moved to state 4, removed from the batch and
        // its amount set to 0. Any other state throws 11/206 and is counted as incomplete.
        if (varFrameworkCredit.getCurrentState() == 1)
        {
          // Advance the credit's state and take it out of the batch
          varFrameworkCredit.setCurrentState(4);
          objFrameworkBatch.removeCredit(varFrameworkCredit);
          varFrameworkCredit.setAmount(0);
          Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkBatch);
          argResponse.setReturnCodes((short) 0, (short) 0);

          Supervisor.getThreadCommitPoint().addToUpdateList(varFrameworkCredit);
        } else
          {
            if (Trace.isAnyoneTracing())
            {
              Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch cannot purge a Credit from a " +
                                       "batch that is not in CREDIT_REFUNDED state." + "\n\tPRC    = " +
                                       "11" + "\n\tSRC    = " + "206" + "\n\tState  = " +
                                       varFrameworkCredit.getCurrentState());
            }

            throw new ETillAbortOperation((short) 11, (short) 206);
          }
      } catch (ETillAbortOperation varException)
        {
          // Set incomplete flag for return to operator
          varIncomplete = true;

          if (Trace.isAnyoneTracing())
          {
            Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch Supervisor could not retreive order." +
                                     "\n\tPRC = " + varException.getPrimaryRC() + "\n\tRC = " + varException.getSecondaryRC());
          }
          // Log the error
          Vector varVector = new Vector();
          // Same positional argument order as the 3019 entry in purgePayments.
          varVector.addElement(objFrameworkBatch.getMerchantNumber());
          varVector.addElement(objFrameworkBatch.getAccountNumber());
          varVector.addElement(varKey.getOrderNumber());
          varVector.addElement(varKey.getTransactionNumber());
          varVector.addElement(String.valueOf(varException.getPrimaryRC()));
          varVector.addElement(String.valueOf(varException.getSecondaryRC()));
          ErrorLog.log("OfflineCard", MSG_BATCH_CREDIT_RETRIEVAL_FAILURE, varVector);
          ErrorLog.printStackTrace(varException);
        }
    }
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardBatch.purgeCredits()");
    }
    return varIncomplete;
  }

  // -- OfflineCard specific Methods ----------------------------------//////////************************

  /************************************************************************
   *  retreiveBatchPayment                                                *
   ***********************************************************************/
  /**
   * Retrieve the payment for the transaction key.
   *
   * @param  argKey                  the <code>TransactionKey</code>
   * @return                         the <code>Payment</code>
   *
   * @exception  ETillAbortOperation
   */
  public Payment retreiveBatchPayment(TransactionKey argKey) throws ETillAbortOperation
  {
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.retreiveBatchPayment()");
    }
    // Three checks, in order. The order must exist (3010/22010). The payment must exist on that
    // order (3011/22011). The payment's batch number must equal this batch's (3012/22012). Each
    // failure logs the merchant, batch, order and transaction numbers and throws
    // ETillCassetteException with the looked-up 30xx message.
    Order varFrameworkOrder = Supervisor.retrieveOrder(objFrameworkBatch.getMerchantNumber(), argKey.getOrderNumber());

    if (varFrameworkOrder == null)
    {
      if (Trace.isAnyoneTracing())
      {
        Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch Payment's order cannot be retreived." +
                                 "\n\tPRC = " + "15" + "\n\tRC = " + "22010");
      }

      Vector varVector = new Vector();
      varVector.addElement(objFrameworkBatch.getMerchantNumber());
      varVector.addElement(objFrameworkBatch.getBatchNumber());
      varVector.addElement(argKey.getOrderNumber());
      varVector.addElement(argKey.getTransactionNumber());
      ErrorLog.log("OfflineCard", MSG_BATCH_NULL_ORDER_FOR_PAYMENT, varVector);
      throw new ETillCassetteException(ErrorLog.lookupMessage("OfflineCard", MSG_BATCH_NULL_ORDER_FOR_PAYMENT, varVector));
    }

    Payment varFrameworkPayment = varFrameworkOrder.getPayment(argKey.getTransactionNumber());
    
    if (varFrameworkPayment == null)
    {
      
      if (Trace.isAnyoneTracing())
      {
        Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch Payment cannot be retreived." +
                                 "\n\tPRC = " + "15" + "\n\tRC = " + "22011");
      }
      Vector varVector = new Vector();
      varVector.addElement(objFrameworkBatch.getMerchantNumber());
      varVector.addElement(objFrameworkBatch.getBatchNumber());
      varVector.addElement(argKey.getOrderNumber());
      varVector.addElement(argKey.getTransactionNumber());
      ErrorLog.log("OfflineCard", MSG_BATCH_NULL_PAYMENT, varVector);
      throw new ETillCassetteException(ErrorLog.lookupMessage("OfflineCard", MSG_BATCH_NULL_PAYMENT, varVector));
    }

    // Rejects a key in this batch's list whose payment is recorded against a different batch
    // number.
    if (!(varFrameworkPayment.getBatchNumber().equals(objFrameworkBatch.getBatchNumber())))
    {
      if (Trace.isAnyoneTracing())
      {
        Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch Payment contains different batch number." +
                                 "\n\tPRC = " + "15" + "\n\tRC = " + "22012");
      }
      Vector varVector = new Vector();
      varVector.addElement(objFrameworkBatch.getMerchantNumber());
      varVector.addElement(objFrameworkBatch.getBatchNumber());
      varVector.addElement(argKey.getOrderNumber());
      varVector.addElement(argKey.getTransactionNumber());
      ErrorLog.log("OfflineCard", MSG_BATCH_BAD_BATCH_IN_PAYMENT, varVector);
      throw new ETillCassetteException(ErrorLog.lookupMessage("OfflineCard", MSG_BATCH_BAD_BATCH_IN_PAYMENT, varVector));
    }
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardBatch.retreiveBatchPayment()");
    }
    return varFrameworkPayment;
  }

  /************************************************************************
   *  retreiveBatchCredit                                                 *
   ***********************************************************************/
  /**
   * Retrieve the credit for the transaction key.
   *
   * @param  argKey                  the <code>TransactionKey</code>
   * @return                         the <code>Credit</code>
   *
   * @exception  ETillAbortOperation
   */
  public Credit retreiveBatchCredit(TransactionKey argKey) throws ETillAbortOperation
  {
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.retreiveBatchCredit()");
    }
    // Same three checks as retreiveBatchPayment, for credits: 3013/22013 for a missing order,
    // 3014/22014 for a missing credit, 3015/22015 for a batch number mismatch.
    Order varFrameworkOrder = Supervisor.retrieveOrder(objFrameworkBatch.getMerchantNumber(), argKey.getOrderNumber());

    if (varFrameworkOrder == null)
    {
      if (Trace.isAnyoneTracing())
      {
        Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch Credit's order cannot be retreived." +
                                 "\n\tPRC = " + "15" + "\n\tRC = " + "22013");
      }
      Vector varVector = new Vector();
      varVector.addElement(objFrameworkBatch.getMerchantNumber());
      varVector.addElement(objFrameworkBatch.getBatchNumber());
      varVector.addElement(argKey.getOrderNumber());
      varVector.addElement(argKey.getTransactionNumber());
      ErrorLog.log("OfflineCard", MSG_BATCH_NULL_ORDER_FOR_CREDIT, varVector);
      throw new ETillCassetteException(ErrorLog.lookupMessage("OfflineCard", MSG_BATCH_NULL_ORDER_FOR_CREDIT, varVector));
    }

    Credit varFrameworkCredit = varFrameworkOrder.getCredit(argKey.getTransactionNumber());

    if (varFrameworkCredit == null)
    {
      if (Trace.isAnyoneTracing())
      {
        Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch Credit cannot be retreived." +
                                 "\n\tPRC = " + "15" + "\n\tRC = " + "22014");
      }

      Vector varVector = new Vector();
      varVector.addElement(objFrameworkBatch.getMerchantNumber());
      varVector.addElement(objFrameworkBatch.getBatchNumber());
      varVector.addElement(argKey.getOrderNumber());
      varVector.addElement(argKey.getTransactionNumber());
      ErrorLog.log("OfflineCard", MSG_BATCH_NULL_CREDIT, varVector);
      throw new ETillCassetteException(ErrorLog.lookupMessage("OfflineCard", MSG_BATCH_NULL_CREDIT, varVector));
    } else
      if (!(varFrameworkCredit.getBatchNumber().equals(objFrameworkBatch.getBatchNumber())))
      {
        if (Trace.isAnyoneTracing())
        {
          Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch Credit contains different batch number." +
                                   "\n\tPRC = " + "15" + "\n\tRC = " + "22015");
        }

        Vector varVector = new Vector();
        varVector.addElement(objFrameworkBatch.getMerchantNumber());
        varVector.addElement(objFrameworkBatch.getBatchNumber());
        varVector.addElement(argKey.getOrderNumber());
        varVector.addElement(argKey.getTransactionNumber());
        ErrorLog.log("OfflineCard", MSG_BATCH_BAD_BATCH_IN_CREDIT, varVector);
        throw new ETillCassetteException(ErrorLog.lookupMessage("OfflineCard", MSG_BATCH_BAD_BATCH_IN_CREDIT, varVector));
      }
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardBatch.retreiveBatchCredit()");
    }
    return varFrameworkCredit;
  }

  /*************************************************************************
   *  batchDelete                                                           *
   ************************************************************************/
  /**
   * Perform batch delete.
   *
   * @param  argRequest              reference to the <code>DeleteBatchRequest</code>
   * @param  argResponse             reference to the <code>APIResponse</code>
   *
   * @exception  ETillAbortOperation
   */
  public void batchDelete(DeleteBatchRequest argRequest, APIResponse argResponse) throws ETillAbortOperation
  {
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.deleteBatch()");
    }
    // Delete needs a closed batch (state 4) with no payments or credits. A closed batch that is
    // not empty throws 59/207. A batch that is not closed throws 11/207.
    if (objFrameworkBatch.getCurrentState() == 4)
    {
      if (isDeleteBatchAllowed())
      {
        // The batch is removed from the Supervisor and queued on the commit point's delete list.
        // This path returns early, so it writes its own exit trace.
        Supervisor.removeBatch(objFrameworkBatch);
        Supervisor.getThreadCommitPoint().addToDeleteList(objFrameworkBatch);
        argResponse.setReturnCodes((short) 0, (short) 0);
        if (Trace.isAnyoneTracing())
        {
          Trace.traceFunctionExit("OfflineCard", "OfflineCardBatch.deleteBatch()");
        }
        return;
      } else
        {
          if (Trace.isAnyoneTracing())
          {
            Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch BatchDelete was requested but it " +
                                     " still contains payments or credits." + "\n\tPRC    = " +
                                     "59" + "\n\tRC    = " +
                                     "207" + "\n\tState  = " + objFrameworkBatch.getCurrentState());
          }
          throw new ETillAbortOperation((short) 59, (short) 207);
        }
    } else
      {
        if (Trace.isAnyoneTracing())
        {
          Trace.traceErrorOccurred("OfflineCard", "OfflineCardBatch BatchDelete was requested but the " +
                                   " batch is not in BATCH_CLOSED state" + "\n\tPRC    = " + "11" +
                                   "\n\tRC    = " + "207" +
                                   "\n\tState  = " + objFrameworkBatch.getCurrentState());
        }
        throw new ETillAbortOperation((short) 11, (short) 207);
      }

  }

  /*********************************************************************************
   *  isDeleteBatchAllowed                                                         *
   *********************************************************************************/
  /**
   * Is the batch empty?
   *
   * @return                         <code>TRUE</code> batch contains
   *                                 no payments or credits
   */
  private boolean isDeleteBatchAllowed()
  {
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardBatch.isDeleteBatchAllowed()");
    }
    // True only when both lists are empty. The credit list is checked only when the payment list
    // is already empty.
    boolean varResult = true;

    Enumeration varPaymentList = objFrameworkBatch.getPaymentList();
    Enumeration varCreditList =  objFrameworkBatch.getCreditList();
    if (varPaymentList.hasMoreElements())
    {
      varResult = false;
    } else
      if (varCreditList.hasMoreElements())
      {
        varResult = false;
      }
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardBatch.isDeleteBatchAllowed()");
    }
    return varResult;
  }

  /*************************************************************************************
   * getFIBatchId                                                                      *
   ************************************************************************************/
  /**
   * Get the FIBatchId that was returned by the authority's system issued with this batch
   * during the Batch Close operation as a <code>String</code>
   *
   * @return                         The FIBatchId as a <code>String</code>
   */
  public String getFIBatchId()
  {
    // Null until a close supplies $FIBATCHID or resurrectBatch finds a row.
    return objFIBatchId;
  }
/*************************************************************************************
   * getCurrency                                                                      *
   ************************************************************************************/
  /**
   * Get the currency code for this batch identified by an ISO 4217 alphabetic currency code.
   *
   * @return                        the alphbetic currency code.
   */
  public String getCurrency()
  {
    // objCurrency holds a numeric currency code as a string, so "978" is parsed to the short 978
    // and passed to Amount.currencyAsString to get the alphabetic code. A null, a non-numeric
    // value, or a number outside -32768..32767 makes Short.parseShort throw NumberFormatException.
    return Amount.currencyAsString(Short.parseShort(objCurrency));
  }

  /*************************************************************************************
   * getBatch                                                                      *
   ************************************************************************************/
  /**
   * Get the framework batch object associated with this cassette batch instance.
   *
   * @return                        the framework batch
   */
  public Batch getBatch()
  {
    // Returns the framework batch given to the constructor.
    return objFrameworkBatch;
  }


  /*************************************************************************************
   * setFIBatchID                                                                      *
   ************************************************************************************/
  /**
   * Set the FIBatchId for this OfflineCard cassette batch which was returned
   * by the authority's system.
   *
   * @param  argFIBatchId            a <code>String</code> representing the FIBatchId
   */
  public void setFIBatchId(String argFIBatchId)
  {
    // Changes only the in-memory value. batchClose queues the batch on the commit point after
    // calling this.
    objFIBatchId = argFIBatchId;
  }

/*************************************************************************************
   * setCurrency                                                                      *
   ************************************************************************************/
  /**
   * Set the currency code for this batch.
   * The value is the numeric currency code held as a <code>String</code>.
   *
   * @param  argCurrency             a <code>String</code> representing the currency code.
   */
  public void setCurrency(String argCurrency)
  {
    // Must be a numeric code string, because getCurrency parses it with Short.parseShort.
    objCurrency = argCurrency;
  }
}
