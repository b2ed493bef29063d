/*
 * Keeps one in-memory object per offline card account, registered in a static table keyed by
 * merchant number followed by account number, and mirrors each one as a row of the
 * OFFLINECARDACCOUNT table. At startup resurrectAccounts loads every row through the result-set
 * constructor. At run time admin requests are checked by validateCreateRequest or
 * validateModifyRequest, then applied by the request constructor, modifyAccount or deleteAccount,
 * which change the in-memory state at once and queue the object on the thread's commit point;
 * createRecord, updateRecord and deleteRecord hold the matching SQL writes. Each account carries a
 * currency-specific number formatter built from message-catalog entries. The payment methods
 * decline only an authorization or credit capture whose object carries a reason code and accept
 * every other request.
 */
package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.admin.AccountAdmin;
import com.ibm.etill.framework.admin.Admin;
import com.ibm.etill.framework.archive.Archivable;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.AdminRequest;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Transaction;
import com.ibm.etill.framework.supervisor.Supervisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public final class OfflineCardAccount
    implements OfflineCardConstants, Archivable {

    private static final String COPYRIGHT =
        " Licensed Materials - Property of IBM" +
        " (c) Copyright IBM Corporation 1997, 2001." +
        "  All Rights Reserved.   US Government Users " +
        "Restricted Rights - Use, duplication or  " +
        "disclosure restricted by GSA ADP Schedule " +
        "Contract with IBM Corp.";

    /**
     * Registry shared by all accounts of this class, filled by addAccountToList and emptied entry
     * by entry by deleteAccount. Keys join the merchant number and account number with no
     * separator, so merchant "12" and account "3" give the key "123"; every lookup must build its
     * key the same way.
     */
    private static Hashtable clsAccountList = new Hashtable();

    private String objAccountNumber = null;
    private String objMerchantNumber = null;
    /**
     * Stays null when a create request has no $BATCHCLOSETIME, because validateCreateRequest only
     * traces that case and lets it through.
     */
    private Integer objBatchCloseTime = null;

    private AccountAdmin objFrameworkAccount;
    /**
     * Held as the numeric currency string exactly as it came from the request or the row;
     * getCurrency parses it with Short.parseShort each time it is needed.
     */
    private String objCurrency;
    /**
     * Power-of-ten exponent text read from the message catalog under "<currency>.Exp10";
     * initializeAccount forces it to "-2" when the language entry is reported as not found.
     */
    private String objExp10;
    /**
     * Locale-specific formatter whose fraction digits initializeAccount fixes from the exponent;
     * convertAmount is its only reader.
     */
    private NumberFormat objFormatter;
    /**
     * Same exponent as objExp10, kept as a double so convertAmount can pass it straight to
     * Math.pow.
     */
    private double objDoubleExp10;

    /**
     * Loads every stored account at startup. Each row goes through the protected constructor,
     * which registers the new object itself, so nothing is kept here. An SQL failure is traced,
     * logged and turned into an abort with primary code 14; rows read before the failure stay
     * registered. An ETillAbortOperation from a constructor is not caught and leaves the method
     * after the finally block has run.
     */
    public static void resurrectAccounts() throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("OfflineCard",
                "OfflineCardAccount.resurrectAccounts()");
        // No WHERE clause, so all rows of the owner-qualified table are read.
        String varSelect = new StringBuffer(" SELECT * FROM ").
            append(ETillArchive.geteTillDatabaseOwner()).
            append(".").append("OFFLINECARDACCOUNT").toString();
        ETillArchive varDatabase = new ETillArchive();
        try {
            if (Trace.isAnyoneTracing())
                Trace.traceDatabaseRead("OfflineCard", new StringBuffer("\n").
                                               append(varSelect).
                                               toString());
            ResultSet varResult = varDatabase.beginQuery(varSelect);
            // The object is dropped on purpose: initializeAccount, called from the constructor,
            // has already put it into clsAccountList.
            while (varResult.next())
                new OfflineCardAccount(varResult);
        } catch (SQLException varException) {
            if (Trace.isAnyoneTracing())
                Trace.traceErrorOccurred("OfflineCard",
                    "OfflineCardAccount SQL Exception caught.\n\tPRC = " +
                    "14" + "\n\tRC = " +
                    "21000");
            ErrorLog.logError("OfflineCard", MSG_ACCOUNT_SELECT_SQL_FAILURE,
                              varException);
            throw new ETillAbortOperation((short) 14,
                                          RC_ACCOUNT_SELECT_SQL_FAILURE);
        } finally       {
            try      {
                // endQuery runs on success and on failure; a close failure is only traced and
                // logged, so it never replaces the earlier result or the abort already being
                // thrown.
                varDatabase.endQuery();
            } catch (SQLException varException) {
                if (Trace.isAnyoneTracing())
                    Trace.traceErrorOccurred("OfflineCard",
                        "OfflineCardAccount SQL Exception caught.\n\tPRC = " +
                        "14" + "\n\tRC = " +
                        "21001");
                ErrorLog.logError("OfflineCard", MSG_ACCOUNT_SELECT_CLOSE_FAILURE,
                                  varException);
            }
        }
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("OfflineCard",
                "OfflineCardAccount.resurrectAccounts()");
    }

    /**
     * Performs no checks; the result is fixed at true before the exit trace.
     */
    public static boolean verifyAccounts() {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.verifyAccounts()");
        boolean varResult = true;
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.verifyAccounts()");
        return varResult;
    }

    /**
     * Only traces entry and exit and leaves all account state untouched.
     */
    public static void initializeAccounts() throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("OfflineCard",
                "OfflineCardAccount.initializeAccounts()");
        //
        // This Section Reserved for Cassette Developer Code
        //
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("OfflineCard",
                "OfflineCardAccount.initializeAccounts()");
    }

    /**
     * Looks only in the in-memory registry and never touches the database. String.valueOf turns a
     * null merchant number into the text "null", and appending a null account number adds "null"
     * as well, so null inputs simply miss unless such a key was stored. Returns null when no
     * account is registered under the key.
     */
    public static OfflineCardAccount retrieveAccount(
                           String argMerchantNumber,
                           String argAccountNumber) {
        return ((OfflineCardAccount) clsAccountList.get(
                   new StringBuffer(
                   String.valueOf(argMerchantNumber)).
                   append(argAccountNumber).toString()));
    }

    /**
     * Two-step lookup: the database supplies the account number of the merchant's account in the
     * given currency, then the in-memory registry supplies the object. Null comes back when no row
     * matches or when a matching row has no registered object. The currency is compared in the
     * form Amount.currencyAsString produces, which is also the form createRecord writes. An SQL
     * failure is traced and turned into an abort with primary code 14 but, unlike
     * resurrectAccounts, is not written to the error log.
     */
    public static OfflineCardAccount retrieveAccount(String argMerchantNumber,
                                           short argCurrency)
                                           throws ETillAbortOperation {
        //  Single quotes in the merchant number are doubled so the value
        //  stays inside its SQL string literal.
        String varSelect = new StringBuffer(" SELECT * FROM ").
            append(ETillArchive.geteTillDatabaseOwner()).
            append(".").append("OFFLINECARDACCOUNT").
            append(" WHERE ").append("MerchantNumber").
            append(" = '").append(argMerchantNumber == null ? null :
                                  argMerchantNumber.replace("'", "''")).
            append("' AND ").append("Currency").
            append(" = '").
            append(Amount.currencyAsString(argCurrency)).
            append("'").toString();
        ETillArchive varDatabase = new ETillArchive();
        String varAccountNumber;
        try {
            if (Trace.isAnyoneTracing())
               Trace.traceDatabaseRead("OfflineCard", new StringBuffer("\n").
                                               append(varSelect).toString());
            ResultSet varResult = varDatabase.beginQuery(varSelect);
            // Only the first matching row is read; if several rows matched, the rest are ignored.
            if (varResult.next())
                varAccountNumber =
                    ETillArchive.readString(varResult, "AccountNumber");
            else
                varAccountNumber = null;
        } catch (SQLException varException) {
            if (Trace.isAnyoneTracing())
                Trace.traceErrorOccurred("OfflineCard",
                    "OfflineCardOrder SQLException caught.\n\tPRC = " +
                    "14" + "\n\tRC = " +
                    "21000");
            throw new ETillAbortOperation((short) 14,
                                          RC_ACCOUNT_SELECT_SQL_FAILURE);
        } finally {
            try {
                // Closes the query on every path; a close failure is traced and otherwise ignored.
                varDatabase.endQuery();
            } catch (SQLException varException) {
                if (Trace.isAnyoneTracing())
                   Trace.traceErrorOccurred("OfflineCard",
                   "OfflineCardOrder SQL Exception caught.\n\tPRC = " +
                   "14" + "\n\tRC = " +
                   "21001");
            }
        }
        // varAccountNumber is definitely assigned here because the catch block always throws.
        if (varAccountNumber != null)
            return ((OfflineCardAccount) clsAccountList.get(new StringBuffer(String.valueOf(
                                                  argMerchantNumber)).append(
                                                  varAccountNumber).toString()));
        return null;
    }

    /**
     * Checks a create request in three steps, each ending in an abort with secondary code 1060:
     * $CURRENCY must be present (primary 3), the catalog must return non-null Exp10 and Language
     * texts for it (primary 7), and the merchant must not already have an account in that currency
     * (primary 8). Only when all three pass are the return codes set to 0/0. A currency that is
     * not a valid short number makes Short.parseShort throw NumberFormatException instead of an
     * abort.
     */
    public static void validateCreateRequest(AdminRequest argRequest,
                                             APIResponse argResponse)
                                             throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("OfflineCard",
                "OfflineCardAccount.validateCreateRequest()");
        // The currency must be given, be supported and not already be
        // used by another account of the merchant.
        ParameterTable varParameters =
            argRequest.getProtocolData();
        // The presence of $CURRENCY decides the whole outcome; a null protocol-data table falls
        // into the same missing-parameter branch.
        if ((varParameters != null) && (varParameters.get("$CURRENCY") != null)) {
          // A missing BATCHCLOSETIME is only traced
          if ((varParameters.get("$BATCHCLOSETIME") == null) &&
               (Trace.isAnyoneTracing()))  {
             Trace.traceErrorOccurred("OfflineCard",
                "OfflineCardAccount BatchCloseTime is not specified "+
       "\n\tPRC = " + "3" +
                "\n\tRC = " + "1099");
          } 
          String varCurrency = (String) varParameters.get("$CURRENCY");
          // The catalog keys are the currency text plus a suffix, so currency "123" is looked up
          // as "123.Exp10" and "123.Language"; a null currency cannot reach here because of the
          // check above.
          String varExp10 = ErrorLog.lookupMessageText("OfflineCard",
                                   new StringBuffer(String.valueOf(varCurrency)).
                                   append(".Exp10").toString());
          String varLanguage = ErrorLog.lookupMessageText("OfflineCard",
                                       new StringBuffer(String.valueOf(varCurrency)).
                                       append(".Language").toString());
          if ((varExp10 == null) || (varLanguage == null))  {
             if (Trace.isAnyoneTracing())
                Trace.traceErrorOccurred("OfflineCard",
                     "OfflineCardAccount Currency not supported. " +
            "\n\tPRC = " + "7" +
                "\n\tRC = " + "1060");
             throw new ETillAbortOperation((short) 7,
                               (short) 1060);
          }
          // The duplicate test goes through the database-backed retrieveAccount, using the
          // MERCHANTNUMBER value of the request and the parsed currency.
          if (retrieveAccount((String) argRequest.getValue("MERCHANTNUMBER"),
                    Short.parseShort(varCurrency)) != null)
             throw new ETillAbortOperation((short) 8,
                              (short) 1060);
          argResponse.setReturnCodes((short) 0,(short) 0);
          if (Trace.isAnyoneTracing())
             Trace.traceFunctionExit("OfflineCard",
                "OfflineCardAccount.validateCreateRequest()");
          return;
        } else {
          if (Trace.isAnyoneTracing())
             Trace.traceErrorOccurred("OfflineCard",
               "OfflineCardAccount Currency parameter is missing. " +
       "\n\tPRC = " + "3" +
           "\n\tRC = " + "1060");
          // Reached when the protocol data is null or lacks $CURRENCY.
          throw new ETillAbortOperation((short) 3,
                                        (short) 1060);
        }
    }

    /**
     * A modify request may not carry $CURRENCY at all, whatever its value; such a request aborts
     * with 58/1060. Null or empty protocol data passes, and the batch close time value is not
     * checked here.
     */
    public static void validateModifyRequest(AdminRequest argRequest,
                                           APIResponse argResponse)
                                           throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("OfflineCard",
                "OfflineCardAccount.validateModifyRequest()");
        // make sure the currency is not changed
        ParameterTable varParameters =
            argRequest.getProtocolData();
        if ((varParameters != null) &&
            (varParameters.size() > 0) &&
            (varParameters.get("$CURRENCY") != null)) {
            if (Trace.isAnyoneTracing())
                Trace.traceErrorOccurred("OfflineCard",
                  "OfflineCardAccount can only modify batch close "+
              "time. \n\tPRC = " +
                "58" +
                "\n\tRC = " + "1060");
            throw new ETillAbortOperation((short) 58,
                                          (short) 1060);
        }
        argResponse.setReturnCodes((short) 0,(short) 0);
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("OfflineCard",
                "OfflineCardAccount.validateModifyRequest()");
    }

    /**
     * Builds an account from one OFFLINECARDACCOUNT row and is the path resurrectAccounts uses.
     * The four columns are read before initializeAccount because that method needs the merchant,
     * account and currency values, and it ends by registering the object. SQLException from a read
     * is passed to the caller.
     */
    protected OfflineCardAccount(ResultSet argResultSet)
            throws SQLException, ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.OfflineCardAccount()");
    //
    //  read the data members from the database table
    //
        objMerchantNumber = ETillArchive.readString(argResultSet, "MerchantNumber");
        objAccountNumber = ETillArchive.readString(argResultSet, "AccountNumber");
        objCurrency = ETillArchive.readString(argResultSet, "Currency");
        objBatchCloseTime = ETillArchive.readInteger(argResultSet, "BatchCloseTime");
        initializeAccount();
        if (Trace.isAnyoneTracing())
                Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.OfflineCardAccount()");
    }

    /**
     * Builds a new account from a create request and relies on validateCreateRequest having run
     * first, since protocol data is dereferenced here without a null check. The merchant and
     * account numbers come from the request values; currency and batch close time come from the
     * protocol data.
     */
    public OfflineCardAccount(AdminRequest argRequest, APIResponse argResponse)
    throws ETillAbortOperation {
      if (Trace.isAnyoneTracing())
         Trace.traceFunctionEntry("OfflineCard",
         "OfflineCardAccount.OfflineCardAccount()");
    //
    //  read the data members from the admin request
    //
      ParameterTable varParameters =
         argRequest.getProtocolData();
      objMerchantNumber =
         (String) argRequest.getValue("MERCHANTNUMBER");
      objAccountNumber =
         (String) argRequest.getValue("ACCOUNTNUMBER");
      objCurrency = (String) varParameters.get("$CURRENCY");
      // The cast requires $BATCHCLOSETIME to be an Integer or absent; any other type throws
      // ClassCastException.
      objBatchCloseTime = (Integer) varParameters.get("$BATCHCLOSETIME");
      initializeAccount();
      // The object is already in the in-memory registry at this point; the commit point's create
      // list is where it waits for its row to be written, which createRecord does.
      Supervisor.getThreadCommitPoint().addToCreateList(this);
      argResponse.setReturnCodes((short) 0,(short) 0);
      if (Trace.isAnyoneTracing())
         Trace.traceFunctionExit("OfflineCard",
         "OfflineCardAccount.OfflineCardAccount()");
    }

    /**
     * Prepares the derived currency state and then registers the account. The exponent, language
     * and country come from catalog entries keyed by the currency; a language entry reported as
     * not found switches to the default locale with exponent -2. A negative exponent sets both the
     * minimum and maximum fraction digits to its magnitude, so -2 gives exactly two decimals,
     * while 0 or any positive exponent gives none. Registration comes last, so an exception in any
     * earlier step leaves the account out of the registry.
     */
    private void initializeAccount() throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("OfflineCard",
                "OfflineCardAccount.initializeAccount()");
        //
        //  Establish a reference to the framework account.
        objFrameworkAccount = Admin.getAccountAdminObject("OfflineCard",
                                                    objMerchantNumber,
                                                    objAccountNumber);
        //
        //  Obtain the Exp10 Attribute.
        objExp10 =  ErrorLog.lookupMessageText("OfflineCard",
																  new StringBuffer(String.valueOf(
																  objCurrency)).
																  append(".Exp10").toString());
		// Obtain the Language Attribute
        String varLanguage = ErrorLog.lookupMessageText("OfflineCard",
															   new StringBuffer(String.valueOf(
                                                                   objCurrency)).
                                                                   append(".Language").toString());
        // Obtain the Country Attribute.
        String varCountry = ErrorLog.lookupMessageText("OfflineCard",
																  new StringBuffer(String.valueOf(
                                                                  objCurrency)).
		                                                          append(".Country").toString());
        // With no country entry, the empty string makes the Locale carry the language only.
        if (varCountry == null)
           varCountry = "";
		Locale varLocale = null;
      	// The language text is tested for the catalog's not-found wording rather than for null, so
      	// a missing entry falls back to the default locale, and objExp10 is overridden with "-2"
      	// even if an Exp10 entry existed.
      	if (varLanguage.indexOf("Message text not found") >= 0) {
		    varLocale = Locale.getDefault();
			objExp10 = "-2";
		}
		else {
		   varLocale = new Locale(varLanguage, varCountry);
		}
        //
        //  Establish the formating for the currency.
		objFormatter = NumberFormat.getInstance(varLocale);
        //
        //  Adjust the formatter to reflect the Exp10 value.
		int varExp10 = Integer.parseInt(objExp10);
        if (varExp10 < 0)
        {
           objFormatter.setMaximumFractionDigits(-varExp10);
           objFormatter.setMinimumFractionDigits(-varExp10);
        }
        else
        {
           objFormatter.setMaximumFractionDigits(0);
           objFormatter.setMinimumFractionDigits(0);
        }
        //
        //  Establish a double value for the Exp10.
        objDoubleExp10 = varExp10;
        addAccountToList();
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("OfflineCard",
                "OfflineCardAccount.initializeAccount()");
    }

    /**
     * Hashtable.put replaces any object already stored under the same merchant-plus-account key,
     * so the newest object wins.
     */
    private void addAccountToList() throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.addAccountToList()");
        //
        //  Accounts are keyed by merchant number followed by account number.
            clsAccountList.put( new StringBuffer(String.valueOf(
                                                           getMerchantNumber())).
                                                           append(
                                                           getAccountNumber()).
                                                           toString(),
                                this);

        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.addAccountToList()");
    }

    /**
     * Inserts this account's row using four placeholders bound in column order: merchant, account,
     * currency, batch close time. The currency is written in the Amount.currencyAsString form,
     * which is what retrieveAccount compares against. An SQL failure is traced, logged with the
     * merchant and account numbers and turned into an abort with primary code 14.
     */
    public void createRecord(Connection argConnection)
           throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
           Trace.traceFunctionEntry("OfflineCard",
                            "OfflineCardAccount.createRecord()");
        try {
            String varInsert = new StringBuffer(" INSERT INTO ").
                                    append(ETillArchive.geteTillDatabaseOwner()).
                                    append(".").append("OFFLINECARDACCOUNT").
                                    append(" (").
                                    append("MerchantNumber").
                                    append(", ").
                                    append("AccountNumber").
                                    append(", ").
                                    append("Currency").append(", ").
                                    append("BatchCloseTime").
                                    append(") VALUES (?, ?, ?, ?)").toString();
            // The trace lists each bound value separately because the SQL text shows only
            // placeholders.
            if (Trace.isAnyoneTracing())
                Trace.traceDatabaseWrite("OfflineCard", new StringBuffer("\n").
                                             append(varInsert).
                                             append("\n").
                                             append("MerchantNumber").
                                             append(" = ").
                                             append(getMerchantNumber()).
                                             append("\n").
                                             append("AccountNumber").
                                             append(" = ").
                                             append(getAccountNumber()).
                                             append("\n").
                                             append("Currency").
                                             append(" = ").
                                             append(getCurrency()).
                                             append("\n").
                                             append("BatchCloseTime").
                                             append(" = ").
                                             append(getBatchCloseTime()).toString());
            // try-with-resources closes the statement even when executeUpdate throws; the
            // SQLException then reaches the outer catch.
            try (PreparedStatement varStatement = argConnection.prepareStatement(varInsert)) {
                varStatement.clearParameters();
                ETillArchive.addString(getMerchantNumber(), varStatement, 1);
                ETillArchive.addString(getAccountNumber(), varStatement, 2);
                ETillArchive.addString(getCurrency(), varStatement, 3);
                // The batch close time may be null here, since create requests without
                // $BATCHCLOSETIME are accepted; how a null is bound is left to
                // ETillArchive.addInteger.
                ETillArchive.addInteger(getBatchCloseTime(), varStatement, 4);
                varStatement.executeUpdate();
            }
        } catch (SQLException varException) {
        	if (Trace.isAnyoneTracing())
        	Trace.traceErrorOccurred("OfflineCard",
            "OfflineCardAccount SQLException caught." + "\n\tPRC = " +
            "14" +
            "\n\tRC = " + "21003");
        	ErrorLog.logError("OfflineCard", MSG_ACCOUNT_CREATE_SQL_FAILURE, varException,
        	                getMerchantNumber(), getAccountNumber());
        	throw new ETillAbortOperation((short) 14,
        	                            RC_ACCOUNT_CREATE_SQL_FAILURE);
        }
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.createRecord()");
    }

    /**
     * Rewrites currency and batch close time for the row matching this merchant and account.
     * Placeholder order differs from createRecord: 1 currency, 2 batch close time, 3 merchant, 4
     * account, matching the SET then WHERE order of the text. The row count from executeUpdate is
     * ignored, so a missing row goes unreported. Failures abort with primary code 14 after tracing
     * and logging.
     */
    public void updateRecord(Connection argConnection)
           throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.updateRecord()");
        try {
            String varUpdate = new StringBuffer(" UPDATE ").
               append(ETillArchive.geteTillDatabaseOwner()).
                               append(".").
                               append("OFFLINECARDACCOUNT").append(" SET ").
                               append("Currency").append("=?, ").
                               append("BatchCloseTime").
                               append("=? ").
                               append(" WHERE ").
                               append("MerchantNumber").
                               append("= ? AND ").
                               append("AccountNumber").
                               append("= ?").toString();
            if (Trace.isAnyoneTracing())
                Trace.traceDatabaseWrite("OfflineCard", new StringBuffer("\n").
                                             append(varUpdate).
                                             append("\n").
                                             append("Currency").
                                             append(" = ").
                                             append(getCurrency()).
                                             append("\n").
                                             append("BatchCloseTime").
                                             append(" = ").
                                             append(getBatchCloseTime()).
                                             append("\n").
                                             append("MerchantNumber").
                                             append(" = ").
                                             append(getMerchantNumber()).
                                             append("\n").
                                             append("AccountNumber").
                                             append(" = ").
                                             append(getAccountNumber()).toString());
            // The statement is closed automatically whether or not the update succeeds.
            try (PreparedStatement varStatement = argConnection.prepareStatement(varUpdate)) {
                varStatement.clearParameters();
                ETillArchive.addString(getCurrency(), varStatement, 1);
                ETillArchive.addInteger(getBatchCloseTime(), varStatement, 2);
                ETillArchive.addString(getMerchantNumber(), varStatement, 3);
                ETillArchive.addString(getAccountNumber(), varStatement, 4);
                varStatement.executeUpdate();
            }
        } catch (SQLException varException) {
        	if (Trace.isAnyoneTracing())
        	Trace.traceErrorOccurred("OfflineCard",
            "OfflineCardAccount SQLException caught." + "\n\tPRC = " +
            "14" + "\n\tRC = " +
                        "21005");
            ErrorLog.logError("OfflineCard", MSG_ACCOUNT_UPDATE_SQL_FAILURE, varException,
				getMerchantNumber(), getAccountNumber());
            throw new ETillAbortOperation((short) 14,
                                          RC_ACCOUNT_UPDATE_SQL_FAILURE);
        }
        if (Trace.isAnyoneTracing())
           Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.updateRecord()");
    }

    /**
     * Deletes the row identified by merchant and account numbers. As with updateRecord, the
     * affected row count is not checked, and an SQL failure is traced, logged and turned into an
     * abort with primary code 14.
     */
    public void deleteRecord(Connection argConnection) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.deleteRecord()");
        try {
            String varDelete = new StringBuffer(" DELETE FROM ").append(ETillArchive.geteTillDatabaseOwner()).
                               append(".").append("OFFLINECARDACCOUNT").
                               append(" WHERE ").append("MerchantNumber").
                               append("= ? AND ").append("AccountNumber").
                               append("= ?").toString();
            if (Trace.isAnyoneTracing())
               Trace.traceDatabaseWrite("OfflineCard", new StringBuffer("\n").
                                             append(varDelete).append("\n").
                                             append("MerchantNumber").
                                             append(" = ").
                                             append(getMerchantNumber()).
                                             append("\n").
                                             append("AccountNumber").
                                             append(" = ").
                                             append(getAccountNumber()).toString());
            try (PreparedStatement varStatement = argConnection.prepareStatement(varDelete)) {
                varStatement.clearParameters();
                ETillArchive.addString(getMerchantNumber(), varStatement, 1);
                ETillArchive.addString(getAccountNumber(), varStatement, 2);
                varStatement.executeUpdate();
            }
        } catch (SQLException varException) {
        	if (Trace.isAnyoneTracing())
        	Trace.traceErrorOccurred("OfflineCard",
            "OfflineCardAccount SQLException caught." + "\n\tPRC = " +
            "14" + "\n\tRC = " +
                        "21007");
            ErrorLog.logError("OfflineCard", MSG_ACCOUNT_DELETE_SQL_FAILURE, varException,
				getMerchantNumber(), getAccountNumber());
            throw new ETillAbortOperation((short) 14,
                                          RC_ACCOUNT_DELETE_SQL_FAILURE);
        }
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.deleteRecord()");
    }

    /**
     * Applies a modify request that validateModifyRequest has already cleared of $CURRENCY. With
     * non-empty protocol data the batch close time is re-read, passing the current value as the
     * second argument of get, and the account is queued for update even if the value is unchanged.
     * Null or empty protocol data changes nothing and still returns 0/0.
     */
    public void modifyAccount(AdminRequest argRequest,
                              APIResponse argResponse)
                              throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.modifyAccount()");
        ParameterTable varParameters =
            argRequest.getProtocolData();
        if ((varParameters != null) && (varParameters.size() > 0)) {
            //
            //  Only the batch close time is changed
            objBatchCloseTime = (Integer)
               varParameters.get("$BATCHCLOSETIME",objBatchCloseTime);
            //
            //  Add this OfflineCardAccount to the objects to be updated
            Supervisor.getThreadCommitPoint().addToUpdateList(this);
        }
        argResponse.setReturnCodes((short) 0,(short) 0);
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.modifyAccount()");
    }

    /**
     * Deletes every brand found for the request's MERCHANTNUMBER and ACCOUNTNUMBER, removes this
     * object from the registry using its own fields, and queues its row for deletion. The brand
     * lookup uses the request values while the registry key uses the object's fields, so both
     * pairs must name the same account. The in-memory removal takes effect before the queued row
     * deletion is written.
     */
    public void deleteAccount(AdminRequest argRequest,
                              APIResponse argResponse)
                              throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.deleteAccount()");
            Enumeration varBrands =
                OfflineCardBrand.getAccountBrands(
                   (String) argRequest.getValue("MERCHANTNUMBER"),
                   (String) argRequest.getValue("ACCOUNTNUMBER"));
            // varEnum and varBrands refer to the same enumeration, so the loop test and
            // nextElement advance the same cursor.
            for (Enumeration varEnum = varBrands;varEnum.hasMoreElements();)  {
                OfflineCardBrand varBrand = (OfflineCardBrand) varBrands.nextElement();
                varBrand.deleteObject();
            }
            clsAccountList.remove(
                new StringBuffer(String.valueOf(objMerchantNumber)).
                append(objAccountNumber).
                toString());
         Supervisor.getThreadCommitPoint().addToDeleteList(this);
         argResponse.setReturnCodes((short) 0,(short) 0);
         if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.deleteAccount()");
    }

    /**
     * Starts each brand of this account, found by the object's own merchant and account numbers;
     * an account with no brands still returns 0/0.
     */
    public void startAccount(AdminRequest argRequest,
                             APIResponse argResponse)
                             throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.startAccount()");
            Enumeration varBrands = OfflineCardBrand.getAccountBrands( objMerchantNumber,
                                       objAccountNumber);
            for (Enumeration varEnum = varBrands;varEnum.hasMoreElements();)  {
                OfflineCardBrand varBrand = (OfflineCardBrand) varEnum.nextElement();
                varBrand.startObject();
            }
        argResponse.setReturnCodes((short) 0,(short) 0);
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.startAccount()");
    }

    /**
     * Stops each brand of this account in the same way startAccount starts them; an account with
     * no brands still returns 0/0.
     */
    public void stopAccount(AdminRequest argRequest,
                             APIResponse argResponse)
                             throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.stopAccount()");
            Enumeration varBrands =
               OfflineCardBrand.getAccountBrands( objMerchantNumber,
                                                  objAccountNumber);
            for (Enumeration varEnum = varBrands;varEnum.hasMoreElements();)  {
                OfflineCardBrand varBrand = (OfflineCardBrand) varBrands.nextElement();
                varBrand.stopObject();
            }
        argResponse.setReturnCodes((short) 0,(short) 0);
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.stopAccount()");
    }

    /**
     * Retrieve the batch object for the FrameworkTransaction from the
     * Supervisor. If the transaction has no batch number, the error is
     * logged and an ETillCassetteException is thrown.
     *
     * @return The batch object of the transaction.
     */
  
    public Batch retreiveBatch(Transaction argFrameworkTransaction)
           throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
        	Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.retreiveBatch()");
    	String varBatchNumber = argFrameworkTransaction.getBatchNumber();
    	if (varBatchNumber == null) {
    		if (Trace.isAnyoneTracing())
    		Trace.traceErrorOccurred("OfflineCard",
            "OfflineCardAccount Attempting to retreive a batch for a " +
            "transaction with a null batch number.\n\tPRC = " + "15" +
                        "\n\tRC = " + "21009");
        	// The order of elements in the vector matters: merchant, account, order number and
        	// transaction number are supplied in that order to the logged message and to the
        	// exception text.
        	Vector varVector = new Vector();
        	varVector.addElement(getMerchantNumber());
        	varVector.addElement(getAccountNumber());
         	varVector.addElement(argFrameworkTransaction.getOrder().getOrderNumber());
         	varVector.addElement(argFrameworkTransaction.getTransactionNumber());
        	ErrorLog.log("OfflineCard", MSG_ACCOUNT_NULL_BATCH_NUMBER, varVector);
          	throw new ETillCassetteException(
	                ErrorLog.lookupMessage("OfflineCard", MSG_ACCOUNT_NULL_BATCH_NUMBER,
	                varVector));
        }
        // The batch is looked up by this account's merchant number together with the transaction's
        // batch number, and the result is returned as is.
        Batch varResult = Supervisor.retrieveBatch(
	                                getMerchantNumber(), varBatchNumber);
         if (Trace.isAnyoneTracing())
        	Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.retreiveBatch()");
        return varResult;
    }

    public String getMerchantNumber()  { return objMerchantNumber; }

    public String getAccountNumber() { return objAccountNumber; }

    /**
     * Converts the stored numeric currency string on every call; a null or non-numeric value makes
     * Short.parseShort throw NumberFormatException. createRecord, updateRecord and toString all go
     * through this method.
     */
    public String getCurrency()   {
        return Amount.currencyAsString(Short.parseShort(objCurrency)); }

    public Integer getBatchCloseTime() { return objBatchCloseTime; }

    /**
     * Produces one "label = value" line per field, each ending with a newline; a null field prints
     * as "null".
     */
    public String toString() {
	    return new StringBuffer(
    	   "Merchant Number   =  ").append(getMerchantNumber()).append("\n").append(
	       "Account Number    =  ").append(getAccountNumber()).append("\n").append(
	       "Currency          =  ").append(getCurrency()).append("\n").append(
	       "BatchCloseTime    =  ").append(getBatchCloseTime()).append("\n").toString();
    }

  /**
   * If the ability to establish a connection to the host processor exists,
   * this method would be used to establish the connection. (i.e. to dial the
   * phone).
   * <p>
   */
  
    private void connect() throws ETillAbortOperation {
    	if (Trace.isAnyoneTracing())
    		Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.connect()");

       //  At this point in time no connection establishment is required
       //

    	if (Trace.isAnyoneTracing())
    		Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.connect()");
    }

  /**
   * If the ability to establish a connection to the host processor exists,
   * this method would be used to drop the connection. (i.e. to release the
   * phone).
   * <p>
   */
  
    private void disconnect() throws ETillAbortOperation {
    	if (Trace.isAnyoneTracing())
    	    Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.disconnect()");

        //  At this point in time no connection disestablishment is required
        //

    	if (Trace.isAnyoneTracing())
    	    Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.disconnect()");
    }

    /**
     * Does no expiry work and always reports success.
     */
    public boolean expireApproval() throws ETillAbortOperation {
    	if (Trace.isAnyoneTracing())
    		Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.expireApproval()");
        //
        //  No expiration processing is done
        //
    	if (Trace.isAnyoneTracing())
    		Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.expireApproval()");
    	return true;
    }

  /**
   * This method is used to approve or decline an authorization request.
   * The request is declined when the payment carries a cassette reason code.
   *
   * @param argCassettePayment The Payment object to be authorized.
   *
   * @return true indicates that the method was able to be processed, false
   *         indicates that the method could not be processed.
   */
   
    public boolean authorizePayment(OfflineCardPayment argCassettePayment)
           throws ETillAbortOperation {
    	// Starts as approved, so a payment with no reason code is authorized and one with any
    	// reason code is declined.
    	boolean varResult = true;
    	if (Trace.isAnyoneTracing())
    		Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.authorizePayment()");
    	if (argCassettePayment.getReason() != null)
    		varResult = false;
    	if (Trace.isAnyoneTracing())
    		Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.authorizePayment()");
    	return varResult;
    }

  /**
   * This method is used to process a capture request.  The amount is
   * compared with the approved amount of the order, but the capture is
   * always accepted.
   *
   * @param argCassettePayment The Payment object to be captured.
   * @param argAmount The amount to capture.
   * @param argOrder The order of the payment.
   *
   * @return true indicates that the method was able to be processed, false
   *         indicates that the method could not be processed.
   */
   
    public boolean capturePayment(OfflineCardPayment argCassettePayment,
                                  int argAmount,
                                  Order argOrder)
                                  throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
  	    Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.capturePayment()");
  	    int varDepositedAmount = 0;

        // The approved amount is the order total minus its unapproved part, so a total of 5000
        // with 1500 unapproved gives 3500, and a capture of 4000 would fail the comparison below;
        // that result is then replaced by true, so the method returns true for any amount.
        int varApprovedAmount = argOrder.getAmount().getAmount() -
                                argOrder.getUnapprovedAmount() ;
        //
        //  Check to see if the payment is good
        boolean varResult = (argAmount > varApprovedAmount)?false:true;
        //
        //  The capture is accepted regardless of the check
        varResult = true;
  	    if (Trace.isAnyoneTracing())
		    Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.capturePayment()");
  	    return varResult;
    }

  /**
   * This method is used to process a void request.  No processing is done
   * and the request is always accepted.
   *
   * @param argCassettePayment The Payment object to be voided.
   * @param argAmount The amount to void.
   *
   * @return true indicates that the method was able to be processed, false
   *         indicates that the method could not be processed.
   */
  
    public boolean voidPayment(OfflineCardPayment argCassettePayment, int argAmount)
            throws ETillAbortOperation {
    	if (Trace.isAnyoneTracing())
    		Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.voidPayment()");
    	// No void processing is done, so the result is fixed at true.
    	boolean varResult = true;
    	if (Trace.isAnyoneTracing())
    		Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.voidPayment()");
    	return varResult;
    }

  /**
   * This method is used to approve or decline a credit capture request.
   * The request is declined when the credit carries a cassette reason code.
   *
   * @param argCassetteCredit The OfflineCardCredit object to be captured.
   * @param argAmount The amount to capture.
   * @param argOrder The order of the credit.
   *
   * @return true indicates that the method was able to be processed, false
   *         indicates that the method could not be processed.
   */
   
    public boolean captureCredit(OfflineCardCredit argCassetteCredit,
					    int argAmount,
				 	    Order argOrder)
				    throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
  	        Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.captureCredit()");
      boolean varResult;
      // Mirrors authorizePayment: a credit with any reason code is declined, one without is
      // accepted.
      if (argCassetteCredit.getReason() != null)
         varResult = false;
      else
         varResult = true;

        if (Trace.isAnyoneTracing())
  	    Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.captureCredit()");
  	    return varResult;
    }

  /**
   * This method is used to process a credit void request.  No processing is
   * done and the request is always accepted.
   *
   * @param argCassetteCredit The OfflineCardCredit object to be voided.
   *
   * @return true indicates that the method was able to be processed, false
   *         indicates that the method could not be processed.
   */
  
    public boolean voidCredit(OfflineCardCredit argCassetteCredit) throws ETillAbortOperation {
    	if (Trace.isAnyoneTracing())
    		Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.voidCredit()");
    	//
    	//  There is no procesing required for credits
        //
    	boolean varResult = true;
    	if (Trace.isAnyoneTracing())
    	    Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.voidCredit()");
    	return varResult;
    }

  /**
   * This method is used to settle a batch.  No processing is done and the
   * request is always accepted.
   *
   * @param argCassetteBatch The OfflineCardBatch object to be settled.
   *
   * @return true indicates that the method was able to be processed, false
   *         indicates that the method could not be processed.
   */

    public boolean settleBatch(OfflineCardBatch argCassetteBatch)
           throws ETillAbortOperation {
    	if (Trace.isAnyoneTracing())
    		Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.settleBatch()");
    	// No settlement work is done, so every batch is accepted.
    	boolean varResult = true;
    	if (Trace.isAnyoneTracing())
    		Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.settleBatch()");
    	return varResult;
    }

    /**
     * Scales an integer amount by ten to the stored exponent and formats it with the account's
     * formatter. With exponent -2, 1234567 becomes 12345.67 and prints as "12,345.67" in an
     * English locale, always with two decimals; with exponent 3, 12345 becomes 12345000 and prints
     * with no decimals. Math.pow works in double, so the formatter's rounding to the configured
     * fraction digits absorbs tiny floating-point errors.
     */
    private String convertAmount(int argAmount) {
    	return objFormatter.format(
                   argAmount * Math.pow(10,objDoubleExp10));
    }
}
