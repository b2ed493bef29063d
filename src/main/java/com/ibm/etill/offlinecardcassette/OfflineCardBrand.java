/*
 * Keeps an in-memory cache of brand admin objects for the OfflineCard cassette, keyed by merchant
 * number, account number and lowercased brand id. The cache is filled from the OFFLINECARDBRAND
 * table when the class is initialized, and it is kept in step with create, modify and delete admin
 * requests. Each of those requests queues the object on the thread's commit point and then commits
 * it. The createRecord, updateRecord and deleteRecord methods each take a JDBC connection and
 * write one row. Deleting a brand first checks that it has no active orders, then disables it,
 * prunes its orders, drops it from the cache and queues the row delete.
 */
package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.admin.AccountAdmin;
import com.ibm.etill.framework.admin.Admin;
import com.ibm.etill.framework.admin.AdminObject;
import com.ibm.etill.framework.archive.CommitPoint;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.AdminRequest;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ETillInitException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;
import com.ibm.etill.framework.supervisor.AdminObjectKey;
import com.ibm.etill.framework.supervisor.Supervisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Each instance stands for one brand row, identified by merchant number, account number and brand
 * id; the enabled and active flags come from the AdminObject base class.
 */
public class OfflineCardBrand extends AdminObject implements PaymentAPIConstants, OfflineCardConstants {

    private static String Copyright() {
        return " Licensed Materials - Property of Example Vendor. All Rights Reserved.";
    }

    //******************************************************************
    //* The OfflineCardBrand class (static part)
    //******************************************************************
    private static Hashtable clsBrandCollection = new Hashtable();

    //******************************************************************
    //* The OfflineCardBrand class (object part)
    //******************************************************************
    private String objMerchantNumber = null;
    private String objAccountNumber  = null;
    private String objBrandId       = null;

    /**
     * Must run before obtainObject or getAccountBrands are used, because both read only the static
     * cache and find nothing until it has been loaded.
     */
    protected static void initializeClass() {
        retrieveAllRecords();
    }

    /**
     * Only createObject and retrieveAllRecords build instances. retrieveAllRecords passes null for
     * argEnabled and then fills the common fields from the database row through initializeCommon.
     */
    private OfflineCardBrand(String argMerchantNumber,
                      String argAccountNumber,
                      String argBrandId,
                      Boolean argEnabled) {
        super(argEnabled);

        objMerchantNumber = argMerchantNumber;
        objAccountNumber  = argAccountNumber;
        objBrandId        = argBrandId;
    }

    /**
     * Lowercases the brand id before the lookup, so "VISA" and "visa" find the same entry; returns
     * null when the key is absent or the cache is empty. A null argBrandId is only dereferenced
     * when the cache holds at least one entry.
     */
    static OfflineCardBrand obtainObject(String argMerchantNumber,
                                  String argAccountNumber,
                                  String argBrandId         ) {
        OfflineCardBrand varBrand = null;

        if (clsBrandCollection != null &&
            clsBrandCollection.size() > 0) {
            varBrand = (OfflineCardBrand)clsBrandCollection.get(new AdminObjectKey(
                                     argMerchantNumber,
                                     argAccountNumber,
                                     argBrandId.toLowerCase()));
        }

        return varBrand;
    }

    // Return an enumeration of an account's brands
    static Enumeration getAccountBrands(String argMerchantNumber,
                                        String argAccountNumber) {

        // Scans every cached brand, so the cost grows with the total number of brands. Merchant
        // and account are compared exactly and case-sensitively, unlike the lowercased brand key.
        // If nothing matches, an empty enumeration is returned.
        Vector                  varBrands = new Vector();
        Enumeration             varEnum = clsBrandCollection.elements();
        OfflineCardBrand varBrand = null;

        while (varEnum.hasMoreElements()) {
            varBrand = (OfflineCardBrand)varEnum.nextElement();
            if (varBrand.getMerchantNumber().equals(argMerchantNumber) &&
                varBrand.getAccountNumber().equals(argAccountNumber)      ) {
                varBrands.addElement(varBrand);
            }
        }
        if (varBrands == null) {
            varBrands = new Vector();
        }
        return varBrands.elements();
    }
    //******************************************************************
    //* Administration methods
    //******************************************************************
    protected static OfflineCardBrand createObject(AdminRequest   argRequest,
                                                   ParameterTable argProtocolKeywords,
                                                   APIResponse    argResponse)
    throws ETillAbortOperation {
        // The merchant and account come from the admin request, but the brand id comes from the
        // $BRAND protocol keyword, which validateRequestParameters has already required to be
        // present.
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard","OfflineCardBrand.createObject");

        // Assemble the parameters for the constructor call
        String varMerchantNumber = (String)argRequest.getValue("MERCHANTNUMBER");
        String varAccountNumber  = (String)argRequest.getValue("ACCOUNTNUMBER");
        String varBrandId        = (String)argProtocolKeywords.get("$BRAND");
        Boolean varEnabled = (Boolean)argRequest.getValue("Enabled");

        OfflineCardBrand varBrand = new OfflineCardBrand(
            varMerchantNumber,
            varAccountNumber,
            varBrandId,
            varEnabled
        );

        // The commit runs before the cache put, so if commit throws ETillAbortOperation the new
        // brand never appears in the cache.
        CommitPoint varCommitPoint = Supervisor.getThreadCommitPoint();
        varCommitPoint.addToCreateList(varBrand);
        varCommitPoint.commit();
        // The cache entry is added once the commit succeeded, keyed with the lowercased brand id
        // so later lookups match it in any case.
        clsBrandCollection.put(new AdminObjectKey(
            varMerchantNumber,
            varAccountNumber,
            varBrandId.toLowerCase()),
            varBrand);

	// Runs after the cache put, so anything it triggers can already find this brand through
	// obtainObject.
	varBrand.processConfigurationChanges();

        // Return codes are overwritten with 0/0 only while the primary code is still -1, so codes
        // set by an earlier step are kept.
        if (argResponse.getPrimaryRC() == -1) {
            argResponse.setReturnCodes((short)0,(short)0);
        }
        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard","OfflineCardBrand.createObject");
        return varBrand;
    }

    protected void modifyObject(AdminRequest   argRequest,
                                ParameterTable argProtocolKeywords,
                                APIResponse    argResponse)
    throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard","OfflineCardBrand.modifyObject");

        // Only the enabled flag can be changed; the key fields are fixed at construction.
        setEnabled((Boolean)argRequest.getValue("ENABLED"));

        // The update is queued and committed before processConfigurationChanges runs, so
        // configuration processing sees the persisted enabled value.
        CommitPoint varCommitPoint = Supervisor.getThreadCommitPoint();
        varCommitPoint.addToUpdateList(this);
        varCommitPoint.commit();

	processConfigurationChanges();

        if (argResponse.getPrimaryRC() == -1) {
            argResponse.setReturnCodes((short)0,(short)0);
        }

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard","OfflineCardBrand.modifyObject");
    }

    protected void deleteObject(AdminRequest   argRequest,
                                ParameterTable argProtocolKeywords,
                                APIResponse    argResponse)
    throws ETillAbortOperation {
        // The order of steps matters. verifyDelete aborts with 59/204 before anything changes,
        // then the brand is disabled and configuration changes are processed. The no-argument
        // deleteObject prunes orders, removes the cache entry and queues the row delete, and only
        // the final commit applies the queued work.
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard","OfflineCardBrand.deleteObject");

	// abort delete if there are any active orders
	verifyDelete();

	// mark this object disabled
	setEnabled(new Boolean(false));

	// process the configuration change
	processConfigurationChanges();

	// delete the object
	deleteObject();

	//OK to commit
	Supervisor.getThreadCommitPoint().commit();

        if (argResponse.getPrimaryRC() == -1) {
            argResponse.setReturnCodes((short)0,(short)0);
        }

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard","OfflineCardBrand.deleteObject");
    }

    /**
     * Queries OFFLINECARDORDER by merchant and account only. If at least one row exists, it prunes
     * the orders found for this merchant, account and brand in OfflcOrderView. Single quotes in
     * the values are doubled by escapeSql before being placed in the literals.
     */
    protected void deleteObject() {

        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard","OfflineCardBrand.deleteObject() without arguments.");

	// first remove all orders for this account
        String varSelect = (new StringBuffer(" SELECT * FROM ")
                            .append(ETillArchive.geteTillDatabaseOwner())
                            .append('.')
                            .append("OFFLINECARDORDER")
                            .append(" WHERE ")
                            .append("MerchantNumber")
                            .append(" = '")
                            .append(escapeSql(objMerchantNumber))
                            .append("' AND ")
                            .append("AccountNumber")
                            .append(" = '")
                            .append(escapeSql(objAccountNumber))
                            .append("'")
                            ).toString();
        ETillArchive varDatabase = new ETillArchive();

        try{
            // next() returns true when the account has at least one order row, and only then is
            // the per-brand order list fetched and pruned.
            if (varDatabase.beginQuery(varSelect).next()){
                Supervisor.pruneOrders(objMerchantNumber,this.retrieveAllOrderList());
            }
        }
        catch (Exception e){}
        finally {
            // Any exception from the query or the pruning is discarded, and endQuery failures are
            // discarded as well. The cache removal and the delete queuing below therefore go ahead
            // regardless.
            try {
                varDatabase.endQuery();
            } catch (Exception qe) {}
        }

        // remove from the collection kept static by the class
        clsBrandCollection.remove(new AdminObjectKey(objMerchantNumber,
                                               objAccountNumber,
                                               objBrandId.toLowerCase()));

	// delete from db at next commit
        Supervisor.getThreadCommitPoint().addToDeleteList(this);
        // The row itself is only queued on the commit point here. It is deleted when the caller
        // commits, as the three-argument deleteObject does.
        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard","OfflineCardBrand.deleteObject() without arguments.");
    }

    //******************************************************************
    //* Verification and other helper methods
    //******************************************************************
	//-------------------------------------------
	// verifyDelete()
	//-------------------------------------------
	void verifyDelete() throws ETillAbortOperation {
    		// A single order outside states 5 and 6 is enough to abort the delete with primary
    		// code 59 and secondary code 204.
    		if (retrieveActiveOrderList().hasMoreElements()) {
			throw new ETillAbortOperation((short)59,(short)204);
    		}
	}

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String argValue) {
        // For example, O'Brien becomes O''Brien. A null stays null, and StringBuffer.append then
        // writes the four characters null into the SQL text.
        return argValue == null ? null : argValue.replace("'", "''");
    }

    //******************************************************************
    //* Order management
    //******************************************************************
    private Enumeration retrieveOrderList(String argSqlQuery) throws ETillAbortOperation{
        // Collects the OrderNumber column of every row into a Vector and returns its enumeration.
        // An SQLException is logged with this brand's keys and turned into abort 14/0. Because a
        // throw in the finally block replaces any pending exception, a failing endQuery also
        // surfaces as 14/0.
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard","OfflineCardBrand.retrieveOrderList");

        Vector varResult = new Vector();
        boolean varEmptyOrderList = true;
        ResultSet varRS;
        ETillArchive varDatabase = new ETillArchive();
        try {
            varRS = varDatabase.beginQuery(argSqlQuery);
            while (varRS.next()) {
                // Each order number is copied into a new String before the result set is closed by
                // endQuery.
                varResult.addElement(new String(varRS.getString("OrderNumber")));
                varEmptyOrderList = false;
            }
        }
        catch (SQLException varException) {
            ErrorLog.logError("OfflineCard",
                              MSG_ORDER_SELECT_SQL_FAILURE,
                              varException,
                              objMerchantNumber,
                              objAccountNumber,
                              objBrandId);
            throw new ETillAbortOperation((short)14, (short)0);
        }
        finally {
            try {
                varDatabase.endQuery();
            }
            catch (Exception varException) {
                ErrorLog.logError("OfflineCard",
                                  MSG_ORDER_SELECT_SQL_FAILURE,
                                  varException,
                                  objMerchantNumber,
                                  objAccountNumber,
                                  objBrandId);
                throw new ETillAbortOperation((short)14, (short)0);
            }
        }

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard","OfflineCardBrand.retrieveOrderList");
        // An empty enumeration is returned when the query matched no rows.
        return varResult.elements();
    }
    // these two methods select on the Merchant, Account and Brand
    //
    private Enumeration retrieveAllOrderList() throws ETillAbortOperation {
        // Filters OfflcOrderView on the MerchantName column against objMerchantNumber, and also on
        // account and brand. The brand is compared in its stored case, not lowercased as in the
        // cache key.
        String varSqlQuery = (new StringBuffer("SELECT ")
                    .append("OrderNumber")
                    .append(" FROM ")
                    .append(ETillArchive.geteTillDatabaseOwner())
                    .append('.')
                    .append("OfflcOrderView")
                    .append(" WHERE ")
                    .append("MerchantName")
                    .append(" = '")
                    .append(escapeSql(objMerchantNumber))
                    .append("' AND ")
                    .append("AccountNumber")
                    .append(" = '")
                    .append(escapeSql(objAccountNumber))
                    .append("' AND ")
                    .append("Brand")
                    .append(" = '")
                    .append(escapeSql(objBrandId))
                    .append("'")
                ).toString();
        // Every matching order is returned whatever its state, which is why deleteObject uses this
        // list for pruning.
        return retrieveOrderList(varSqlQuery);
    }

    private Enumeration retrieveActiveOrderList() throws ETillAbortOperation {
        // Uses the same filter as retrieveAllOrderList and adds an ORDERSTATE exclusion, so the
        // text ends with "AND ORDERSTATE NOT IN ( 5 , 6 )".
        String varSqlQuery = (new StringBuffer("SELECT ")
                    .append("OrderNumber")
                    .append(" FROM ")
                    .append(ETillArchive.geteTillDatabaseOwner())
                    .append('.')
                    .append("OfflcOrderView")
                    .append(" WHERE ")
                    .append("MerchantName")
                    .append(" = '")
                    .append(escapeSql(objMerchantNumber))
                    .append("' AND ")
                    .append("AccountNumber")
                    .append(" = '")
                    .append(escapeSql(objAccountNumber))
                    .append("' AND ")
                    .append("Brand")
                    .append(" = '")
                    .append(escapeSql(objBrandId))
                    .append("' AND ")
                    .append("ORDERSTATE")
                    .append(" NOT IN ( ")
                    .append(5)
                    .append(" , ")
                    .append(6)
                    .append(" )")
                ).toString();
        // verifyDelete only checks whether this enumeration has any element, not how many.
        return retrieveOrderList(varSqlQuery);
    }

    //******************************************************************
    //* update management
    //******************************************************************
    public void startObject() {
            // Throws ETillCassetteException when no OfflineCard account admin object exists for
            // this merchant and account.
            if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard","OfflineCardBrand.startObject");

            AccountAdmin varGenericAccount =
                    Admin.getAccountAdminObject(
                            "OfflineCard",objMerchantNumber, objAccountNumber);
            if (varGenericAccount == null) throw new ETillCassetteException();

            // The brand becomes active only when it is enabled and its account is active;
            // otherwise nothing is changed or queued.
            if (getEnabled() && varGenericAccount.getActive()) {
                    setActive(true);

                    // Only queues the update, with no commit here, so the caller's commit writes
                    // the active flag.
                    Supervisor.getThreadCommitPoint().addToUpdateList(this);

                    if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard","OfflineCardBrand.startObject");
                    return;
            }
    }

    /**
     * Returns at once when the brand is already inactive, so no update is queued.
     */
    public void stopObject() {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard","OfflineCardBrand.stopObject");
        if (!getActive()) return;

        setActive(false);

        // As in startObject, the change is queued but not committed here.
        Supervisor.getThreadCommitPoint().addToUpdateList(this);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard","OfflineCardBrand.stopObject");
    }

    //**************************************************
    //  Debugging utilities
    //**************************************************
    public String toString() {
        // Each of the three key fields is followed by the platform line separator, including the
        // last one.
        String varLineSeparator = System.getProperty("line.separator");
        return (new StringBuffer("MerchantNumber = ")
                .append(getMerchantNumber())
                .append(varLineSeparator)
                .append("AccountNumber")
                .append(" = ")
                .append(getAccountNumber())
                .append(varLineSeparator)
                .append("BrandId")
                .append(" = ")
                .append(getBrandId())
                .append(varLineSeparator)
                ).toString();
    }
    // Validating the request parameters.
    public static void validateRequestParameters(AdminRequest argRequest,
                                                ParameterTable argProtocolData,
                                                APIResponse argResponse)
    throws ETillAbortOperation {
        // Checks are made in a fixed order and the first failure throws. The order is brand
        // keyword (3/1014), merchant (3/110), account (3/115), object name (3/619), account
        // existence (57/604), and finally that the object name equals BRAND (7/619).
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard","OfflineCardBrand.validateRequestParameters()");

        ParameterTable varParameters = argProtocolData;
        // A null protocol table and a table without $BRAND are both reported with the same codes.
        if (varParameters == null || varParameters.get("$BRAND") == null) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard","OfflineCardBrand Brand parameter is missing. \n\tPRC = 3\n\tRC = 1014");
                throw new ETillAbortOperation((short)3,
                        (short)1014);
        }

        String varMerchant = (String)argRequest.getValue("MERCHANTNUMBER");
        if (varMerchant == null) {
            throw new ETillAbortOperation((short)3,
                                                (short)110);
        }
        String varAccount = (String)argRequest.getValue("ACCOUNTNUMBER");
        if (varAccount == null) {
            throw new ETillAbortOperation((short)3,
                                                (short)115);
        }
        String varObjectName = (String)argRequest.getValue("OBJECTNAME");
        if (varObjectName == null) {
            throw new ETillAbortOperation((short)3,
                                                (short)619);
        }

        // Account existence is checked before the object name value, so a request naming an
        // unknown account reports 57/604 even when its object name is also wrong.
        AccountAdmin varGenericAccount =
            Admin.getAccountAdminObject(
                            "OfflineCard",varMerchant, varAccount);
        if (varGenericAccount == null)
            throw new ETillAbortOperation((short)57,
                    (short)604);

        // The comparison is exact and case-sensitive, so "brand" is rejected with 7/619.
        if (!varObjectName.equals("BRAND")) {
            throw new ETillAbortOperation((short)7,
                (short)619);
        }

        // Return codes are set to 0/0 only after every check has passed.
        argResponse.setReturnCodes((short)0,(short)0);
        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard","OfflineCardBrand.validateRequestParameters()");
    }

    //******************************************************************
    //* Property getter methods
    //******************************************************************
    protected String getMerchantNumber() { return objMerchantNumber; }
    protected String getAccountNumber()  { return objAccountNumber; }
    protected String getBrandId()        { return objBrandId; }

    //******************************************************************
    //* Persistence helper methods
    //******************************************************************
    private static String clsSqlCreate = (new StringBuffer("INSERT INTO ")
                                    .append(ETillArchive.geteTillDatabaseOwner())
                                    .append('.')
                                    .append("OFFLINECARDBRAND")
                                    .append(" ( ")
                                    .append("MerchantNumber")
                                    .append(",")
                                    .append("AccountNumber")
                                    .append(",")
                                    .append("BrandId")
                                    .append(",")
                                    .append("ENABLED,ACTIVE,VALID,PENDING,MESSAGESKEY")
                                    .append(" ) ")
                                    .append("VALUES (?,?,?,")
                                    .append("?,?,?,?,?")
                                    .append(")")
                                ).toString();

    /**
     * Binds merchant, account and brand id to placeholders 1 to 3. setCommonDatabaseFields then
     * continues from index 4 and returns the next free index. The eight placeholders in
     * clsSqlCreate must line up with ENABLED, ACTIVE, VALID, PENDING and MESSAGESKEY in that
     * order.
     */
    public void createRecord(Connection argConn)
    throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard","OfflineCardBrand.createRecord");
        try {
            // try-with-resources closes the statement on both the success and the SQLException
            // path.
            try (PreparedStatement varPstmt = argConn.prepareStatement(clsSqlCreate)) {
                int varIndex = 1;

                varPstmt.clearParameters();
                ETillArchive.addString(objMerchantNumber,varPstmt,varIndex++);
                ETillArchive.addString(objAccountNumber, varPstmt,varIndex++);
                ETillArchive.addString(objBrandId,       varPstmt,varIndex++);

                varIndex = setCommonDatabaseFields(argConn,varPstmt,varIndex);

                if (Trace.isAnyoneTracing()) Trace.traceDatabaseWrite("OfflineCard",clsSqlCreate);
                varPstmt.executeUpdate();
            }

        } catch (SQLException varException) {
            ErrorLog.logError("OfflineCard",
                              MSG_BRAND_CREATE_ROW_FAILURE,
                              varException,
                              objMerchantNumber,
                              objAccountNumber,
                              objBrandId);
            // Any SQL failure is logged with the row's keys and reported as abort 14/0.
            throw new ETillAbortOperation((short)14, (short)0);
        }
        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard","OfflineCardBrand.createRecord");
    }
    //--------------------------------------------
    // OfflineCardBrand.updateRecord()
    //--------------------------------------------
    private static String clsSqlUpdate =
                                (new StringBuffer("UPDATE ")
                                    .append(ETillArchive.geteTillDatabaseOwner())
                                    .append('.')
                                    .append("OFFLINECARDBRAND")
                                    .append(" SET ")
                                    .append("ENABLED=?, ACTIVE=?, VALID=?, PENDING=?, MESSAGESKEY=? ")
                                    .append(" WHERE ")
                                    .append("MerchantNumber")
                                    .append(" = ? AND ")
                                    .append("AccountNumber")
                                    .append(" = ? AND ")
                                    .append("BrandId")
                                    .append("=?")
                            ).toString();
    /**
     * The common fields are bound first because the SET clause comes before WHERE in clsSqlUpdate.
     * They fill placeholders 1 to 5, and the keys then take 6, 7 and 8.
     */
    public void updateRecord(Connection argConn)
    throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard","OfflineCardBrand.updateRecord");
        try {
            try (PreparedStatement varPstmt = argConn.prepareStatement(clsSqlUpdate)) {
                int varIndex = 1;

                varPstmt.clearParameters();

                varIndex = setCommonDatabaseFields(argConn,varPstmt,varIndex);

                ETillArchive.addString(objMerchantNumber,varPstmt,varIndex++);
                ETillArchive.addString(objAccountNumber, varPstmt,varIndex++);
                ETillArchive.addString(objBrandId,       varPstmt,varIndex++);

                if (Trace.isAnyoneTracing()) Trace.traceDatabaseWrite("OfflineCard",clsSqlUpdate);

                varPstmt.executeUpdate();
            }

        } catch (SQLException varException) {
            ErrorLog.logError("OfflineCard",
                              MSG_BRAND_UPDATE_ROW_FAILURE,
                              varException,
                              objMerchantNumber,
                              objAccountNumber,
                              objBrandId);
            // Like createRecord, a failure is logged with the keys and becomes abort 14/0.
            throw new ETillAbortOperation((short)14, (short)0);
        }
        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard","OfflineCardBrand.updateRecord");
    }

    //******************************
    //* Delete SQL statements
    //******************************
    private static String clsSqlDelete = (new StringBuffer("DELETE FROM ")
                                    .append(ETillArchive.geteTillDatabaseOwner())
                                    .append('.')
                                    .append("OFFLINECARDBRAND")
                                    .append(" WHERE ")
                                    .append("MerchantNumber")
                                    .append(" = ? AND ")
                                    .append("AccountNumber")
                                    .append(" = ? AND ")
                                    .append("BrandId")
                                    .append(" =?")
                            ).toString();
    /**
     * Binds only the three key fields, in the same order as the WHERE clause of clsSqlDelete.
     */
    public void deleteRecord(Connection argConn)
    throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard","OfflineCardBrand.deleteRecord");

        try {
            try (PreparedStatement varPstmt = argConn.prepareStatement(clsSqlDelete)) {
                int varIndex = 1;

                varPstmt.clearParameters();
                ETillArchive.addString(objMerchantNumber, varPstmt,varIndex++);
                ETillArchive.addString(objAccountNumber,  varPstmt,varIndex++);
                ETillArchive.addString(objBrandId,        varPstmt,varIndex++);

                if (Trace.isAnyoneTracing()) Trace.traceDatabaseWrite("OfflineCard",clsSqlDelete);
                varPstmt.executeUpdate();
            }

        } catch (SQLException varException) {
            ErrorLog.logError("OfflineCard",
                              MSG_BRAND_DELETE_ROW_FAILURE,
                              varException,
                              objMerchantNumber,
                              objAccountNumber,
                              objBrandId);
            throw new ETillAbortOperation((short)14, (short)0);
        }
        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard","OfflineCardBrand.deleteRecord");
    }

    //******************************
    //* Retrieve SQL statements
    //******************************
    private static void retrieveAllRecords() {

        // Reads every row of OFFLINECARDBRAND into the cache. A brand id that is already cached
        // under the same lowercased key is replaced by the later row.
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard","OfflineCardBrand.retrieveAllRecords");

        String varSqlRetrieve = (new StringBuffer("SELECT * FROM ")
                                    .append(ETillArchive.geteTillDatabaseOwner())
                                    .append('.')
                                    .append("OFFLINECARDBRAND")
                            ).toString();
        try {
            ETillArchive varDatabase = new ETillArchive();
                try {
                    ResultSet varRS = varDatabase.beginQuery(varSqlRetrieve);

                    while (varRS.next()) {
                        // read lookup values
                        String varMerchant  = ETillArchive.readString(varRS,"MerchantNumber");
                        String varAccount   = ETillArchive.readString(varRS,"AccountNumber");
                        String varBrandId   = ETillArchive.readString(varRS,"BrandId");

                        // read lookup values and retrieve corresponding value
                        OfflineCardBrand varBrand =
                            new OfflineCardBrand(varMerchant,
                                          varAccount,
                                          varBrandId,
                                          null);

                        // Fills the common fields, such as the enabled and active flags, from the
                        // same row, replacing the null enabled value passed to the constructor.
                        varBrand.initializeCommon(varRS);

                        // place it in collection at the end, cause it was finished

                        clsBrandCollection.put(new AdminObjectKey(varMerchant,
                                                   varAccount,
                                                   varBrandId.toLowerCase()),
                                                   varBrand);
                    }
                } finally { //no catch here. method does not have a throws
		    // endQuery runs whether the loop finishes or throws. An SQLException from it is caught
		    // by the outer catch below.
		    varDatabase.endQuery();
		}
        } catch (SQLException varException) {
            // The SQL failure is logged with its own text as the only extra argument, since no
            // brand keys are known at this point.
            ErrorLog.logError("OfflineCard",
                              MSG_BRAND_SELECT_SQL_FAILURE,
                              varException,
                              varException.toString());
            // Read failures are turned into ETillInitException, so class initialization fails
            // instead of continuing with a partly filled cache.
            throw new ETillInitException("SQL exception while reading OFFLINECARDBRAND",
                                         0);
        }
        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard","OfflineCardBrand.retrieveAllRecords");
    }
}
