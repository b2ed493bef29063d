package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.admin.AccountAdmin;
import com.ibm.etill.framework.admin.Admin;
import com.ibm.etill.framework.admin.KeyAdmin;
import com.ibm.etill.framework.cassette.APIRequest;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.AcceptPaymentRequest;
import com.ibm.etill.framework.cassette.AdminRequest;
import com.ibm.etill.framework.cassette.ApprovalExpirationRequest;
import com.ibm.etill.framework.cassette.ApproveRequest;
import com.ibm.etill.framework.cassette.ApproveReversalRequest;
import com.ibm.etill.framework.cassette.BatchCloseRequest;
import com.ibm.etill.framework.cassette.BatchOpenRequest;
import com.ibm.etill.framework.cassette.BatchPurgeRequest;
import com.ibm.etill.framework.cassette.BatchRequest;
import com.ibm.etill.framework.cassette.CancelOrderRequest;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.cassette.CassetteBatch;
import com.ibm.etill.framework.cassette.CassetteOrder;
import com.ibm.etill.framework.cassette.CassetteRequest;
import com.ibm.etill.framework.cassette.CassetteResponse;
import com.ibm.etill.framework.cassette.CassetteTransaction;
import com.ibm.etill.framework.cassette.CloseOrderRequest;
import com.ibm.etill.framework.cassette.DeleteBatchRequest;
import com.ibm.etill.framework.cassette.DepositRequest;
import com.ibm.etill.framework.cassette.DepositReversalRequest;
import com.ibm.etill.framework.cassette.OrderRequest;
import com.ibm.etill.framework.cassette.ProtocolRequest;
import com.ibm.etill.framework.cassette.ReceivePaymentRequest;
import com.ibm.etill.framework.cassette.RefundRequest;
import com.ibm.etill.framework.cassette.RefundReversalRequest;
import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;
import com.ibm.etill.framework.payapi.Transaction;
import com.ibm.etill.framework.payapi.validation.IntegerValidator;
import com.ibm.etill.framework.payapi.validation.RestrictedStringValidator;
import com.ibm.etill.framework.payapi.validation.StringValidator;
import com.ibm.etill.framework.supervisor.AdminObjectKey;
import com.ibm.etill.framework.supervisor.PaymentServerThread;
import com.ibm.etill.framework.supervisor.Supervisor;
import com.ibm.etill.framework.supervisor.TimeableTransaction;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The Offline Card Cassette.  It does not communicate outside of the server and
 * does not implement a protocol of its own.
 */

public final class OfflineCardCassette extends Cassette implements PaymentAPIConstants, OfflineCardConstants {

    private static final String COPYRIGHT = " Licensed Materials - Property of Example Corp (c) Copyright Example Corp 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Shared by every instance and returned as-is by getParameterValidationTable. traceParameters
     * also uses it to decide which parameters are traced.
     */
    private static final Hashtable clsValidationTable = new Hashtable();

    // Batch close work items queued on the timer, a Vector of them for each merchant and account.
    // OfflineCardAutoBCWorkItem adds the item it queues again for the next day.
    static Hashtable clsWorkItems = new Hashtable();

    private static String ISO8859_1 = "ISO8859_1";

    static {
        
        // Validators for the cassette-dependent parameters. Each entry has the parameter name, a
        // message number, a flag, a minimum and maximum length and an encoding. Card fields are
        // ISO8859_1 and name and address fields are UTF8.
        clsValidationTable.put("$PAN", new StringValidator("$PAN",
            (short) 1015, false, 12, 19, ISO8859_1));
        clsValidationTable.put("$EXPIRY", new StringValidator(
            "$EXPIRY", (short) 1016, false, 6, 6, ISO8859_1));
        // $BRAND rejects the double quote, single quote and backslash characters.
        clsValidationTable.put("$BRAND", new RestrictedStringValidator("$BRAND",
            (short) 1014, false, 1, 40, ISO8859_1, "\"'\\"));
        clsValidationTable.put("$CARDHOLDERNAME", new StringValidator("$CARDHOLDERNAME",
            RC_CASSETTE_CARDHOLDER, true, 1, 64, "UTF8"));
        clsValidationTable.put("$AVS.STREETADDRESS", new StringValidator("$AVS.STREETADDRESS",
            (short) 1053, true, 1, 128, "UTF8"));
        clsValidationTable.put("$AVS.CITY", new StringValidator("$AVS.CITY",
            (short) 1054, true, 1, 50, "UTF8"));
        clsValidationTable.put("$AVS.STATEPROVINCE", new StringValidator("$AVS.STATEPROVINCE",
            (short) 1055, true, 1, 50, "UTF8"));
        clsValidationTable.put("$AVS.COUNTRYCODE", new StringValidator("$AVS.COUNTRYCODE",
            (short) 1052, true, 1, 50, "UTF8"));
        clsValidationTable.put("$AVS.POSTALCODE", new StringValidator("$AVS.POSTALCODE",
            (short) 1056, true, 1, 14, "UTF8"));
        
        clsValidationTable.put("$CURRENCY", new StringValidator("$CURRENCY",
            (short) 1060, true, 1, 3, ISO8859_1));

        // Minutes after midnight, 0 to 1439. This is the range processAdminRequest splits into
        // hours and minutes for the batch close work item.
        clsValidationTable.put("$BATCHCLOSETIME", new IntegerValidator ("$BATCHCLOSETIME", (short) 1099, true, new Integer(0), new Integer(1439)));
        clsValidationTable.put("$FIBATCHID", new StringValidator("$FIBATCHID",
            (short) 1101, true, 1, 32, ISO8859_1));
        clsValidationTable.put("$AVSCODE", new StringValidator("$AVSCODE",
            (short) 1097, true, 1, 3, ISO8859_1));
        clsValidationTable.put("$AUTHCODE", new StringValidator("$AUTHCODE",
            (short) 1066, true, 1, 64, ISO8859_1));
        clsValidationTable.put("$DECLINEREASON", new StringValidator("$DECLINEREASON",
            RC_CASSETTE_REASON, true, 1, 254, ISO8859_1));
        
        // Putting $BRAND again replaces the earlier entry with an equal validator.
        clsValidationTable.put("$BRAND", new RestrictedStringValidator("$BRAND",
            (short) 1014, false, 1, 40, ISO8859_1, "\"'\\"));
    }    
    
  /**
   * The default constructor for the OfflineCard cassette.
   */
  public OfflineCardCassette(){
  }

  public void setMessageID(String sMessageID) {
      // The framework's message ID must be exactly "OfflineCard". Any other value is logged as
      // error 1003 and startup is aborted with an exception.
      if (!"OfflineCard".equals(sMessageID)) {
          if ( Trace.isAnyoneTracing()) {
              Trace.traceErrorOccurred("OfflineCard", "OfflineCardCassette "
                      +"Resource bundle ID from framework does not match the constant used in "
                      +"the cassette"+"\n\tPRC = 15"+"\n\tRC = 20001");
          }
          ErrorLog.logError("OfflineCard", 
                  MSG_CASSETTE_BUNDLE_ID_MISMATCH, null, 
                  "OfflineCard", sMessageID);
          throw new ETillCassetteException();
      }
  }
  
  public void readCassetteConfig() throws ETillAbortOperation {
      if (Trace.isAnyoneTracing()) {
        Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.readCassetteConfig()");
      }

      // Validate key in key admin.  Must exist for cassette to function.
      initializeKeyAdmin();
      
      OfflineCardAccount.resurrectAccounts();

        // Brand data is set up after the accounts are resurrected.
        OfflineCardBrand.initializeClass();

        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionExit("OfflineCard", "OfflineCardCassette.readCassetteConfig()");
        }
    }

    /**
     * Method checks for a valid configuration of accounts in the Admin datastore object.
     */
    public void verifyConfig() throws ETillAbortOperation {

        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.verifyConfig()");
        }

        // Account configuration is checked after readCassetteConfig has resurrected the accounts.
        OfflineCardAccount.verifyAccounts();
        
      if (Trace.isAnyoneTracing()) {
        Trace.traceFunctionExit("OfflineCard", "OfflineCardCassette.verifyConfig()");
      }
  }
  
  /**
   * A stage during the construction of the cassette at startup at which the
   * cassette will initialize its accounts.
   * @exception ETillAbortOperation  Thrown if the accounts cannot be initialized.
   */
  public void initializeCassette () throws ETillAbortOperation {
      if (Trace.isAnyoneTracing()) {
        Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.initializeCassette()");
      }

      // Accounts are initialized at this startup stage. A failure surfaces as ETillAbortOperation.
      OfflineCardAccount.initializeAccounts();

      if (Trace.isAnyoneTracing()) {
        Trace.traceFunctionExit("OfflineCard", "OfflineCardCassette.initializeCassette()");
      }
  }
  
  /**
   * Determine if an encrypton key exists within the KeyAdmin object.  If not, a new
   * key is generated.
   */
  private void initializeKeyAdmin() throws ETillAbortOperation {
       
      if (Trace.isAnyoneTracing()) {
        Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.initializeKeyAdmin()");
      }
        
      try {
          
        // The 3DES key under this name is created once and reused. Failures are rethrown as
        // ETillCassetteException with a fixed message.
        if (!KeyAdmin.doesKeyExist("OfflineCardCassette", "3DES")) {
              KeyAdmin.generateCryptoKey("OfflineCardCassette", "3DES");
          }
      }
      catch (ETillAbortOperation varExcep) {
          if (Trace.isAnyoneTracing()) {
            Trace.traceErrorOccurred("OfflineCard", "Encryption error: " 
                    + varExcep.toString());
          }
          throw new ETillCassetteException("Key encryption error");
      }
        
      if (Trace.isAnyoneTracing()) {
        Trace.traceFunctionExit("OfflineCard", "OfflineCardCassette.initializeKeyAdmin()");
      }
  }

  /**
   * A stage during the construction of the cassette at startup at which the
   * cassette returns all the communication points which it will be
   * using to the Supervisor.
   * @return A <code>Vector</code> containing the communication points.
   * @exception ETillAbortOperation  Should not be thrown by this class.
   */
  public Vector createComPoints() throws ETillAbortOperation {
      if (Trace.isAnyoneTracing()) {
        Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.createComPoints()");
      }

      // The empty Vector tells the Supervisor there are no communication points. It is returned
      // instead of null.
      Vector varVector = new Vector();

      //the cassette does not communicate outside of the ETill server
      //so it does not need any communication points

      if (Trace.isAnyoneTracing()) {
        Trace.traceFunctionExit("OfflineCard", "OfflineCardCassette.createComPoints()");
      }
      return varVector;
      
  }

  /**
   * Destroys the communication points of the cassette.
   * @exception ETillAbortOperation Should not be thrown by this class.
   */
  public void destroyComPoints () throws ETillAbortOperation {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.destroyComPoints()");
    }

    //the cassette does not communicate outside of the ETill server
    //so it does not have any communication points to destroy

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardCassette.destroyComPoints()");
    }
  }

  /**
   * A method to be run after the cassette and all connections it needs
   * are up and ready to receive and process transactions.
   */
  public void start() {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.start()");
    }

    //Log a startup message that the cassette has started and is ready to process payments.
    ErrorLog.logInfo("OfflineCard", MSG_CASSETTE_HAS_STARTED, null);

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardCassette.start()");
    }
  }

  /**
   * Method called when the cassette shuts down.
   */
  public void shutdown() {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.shutdown()");
    }

    //Log a shutdown message.
    ErrorLog.logInfo("OfflineCard", MSG_CASSETTE_HAS_STOPPED, null);

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("OfflineCard", "OfflineCardCassette.shutdown()");
    }
  }


  /**
   * The Offline Card Cassette does not implement a protocol
   * and therefore does not need protocol information.  An exception is thrown
   * which passes the reason for failure on to the server.
   * @return Never returns.
   * @exception ETillAbortOperation
   */
  public ProtocolRequest createProtocolRequest(ETillConnection conn) 
    throws ETillAbortOperation {

    // This method always throws, since the cassette has no protocol of its own. The error is
    // logged as 1002 and the looked-up message is passed to the server.
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("OfflineCard",
                               "OfflineCardCassette.createProtocolRequest()");
      Trace.traceErrorOccurred("OfflineCard", "OfflineCardCassette" + " "
        + "The createProtocolRequest() method was called."
        + "\n\tPRC = 15"
        + "\n\tRC = 1000");
    }

    ErrorLog.logError("OfflineCard", MSG_CASSETTE_METHOD_NOT_IMPLEMENTED,
                      null, "OfflineCardCassette.createProtocolRequest()");

    Vector insertStrings = new Vector();
    insertStrings.addElement("OfflineCardCassette.createProtocolRequest()");

    throw new ETillCassetteException(
        ErrorLog.lookupMessage("OfflineCard",
                               MSG_CASSETTE_METHOD_NOT_IMPLEMENTED,
                               insertStrings));
  }
  
  /**
   * Create the subclass of com.ibm.etill.framework.payapi.Order corresponding
   * to the given CassetteOrder.
   * @param fworkOrder The framework order object which this cassette order
   * implements.
   * @param protocolData Protocol data for the order.
   * @return A new CassetteOrder for the cassette.
   * @exception ETillAbortOperation  Thrown if anything goes wrong getting the
   * new order.
   */
  public CassetteOrder newCassetteOrder(Order fworkOrder, ParameterTable protocolData) 
    throws ETillAbortOperation {

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.newCassetteOrder()");
    }

    // Orders keep a reference to this cassette. Payments and credits are built without it.
    OfflineCardOrder cassetteOrder =
      new OfflineCardOrder(this, fworkOrder, protocolData);

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("OfflineCard",
                              "OfflineCardCassette.newCassetteOrder()");
    }

    return cassetteOrder;
  }

  /**
   * Create a CassetteOrder when resurrecting an order.
   * @param fworkOrder  The framework order object being resurrected.
   * @return A new CassetteOrder for the framework order.
   * @exception ETillAbortOperation  Thrown if anything goes wrong getting the
   * new order.
   */
  public CassetteOrder resurrectCassetteOrder(Order fworkOrder)
    throws ETillAbortOperation {

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.resurrectCassetteOrder()");
    }

    OfflineCardOrder cassetteOrder =
      new OfflineCardOrder(this, fworkOrder);

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("OfflineCard",
                              "OfflineCardCassette.resurrectCassetteOrder()");
    }

    return cassetteOrder;
  }

  /**
   * Create the subclass of com.ibm.etill.framework.payapi.Payment corresponding
   * to the given CassettePayment.
   * @param fworkPayment The framework payment object which this cassette payment
   * implements.
   * @return A new CassetteTransaction for the cassette.
   * @exception ETillAbortOperation  Thrown if anything goes wrong getting the
   * new payment.
   */
  public CassetteTransaction newCassettePayment(Payment fworkPayment, ParameterTable protocolData)
    throws ETillAbortOperation {

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.newCassettePayment()");
    }

    OfflineCardPayment cassettePayment =
      new OfflineCardPayment(fworkPayment, protocolData);

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("OfflineCard",
                              "OfflineCardCassette.newCassettePayment()");
    }

    return cassettePayment;
  }

  /**
   * Create a CassettePayment when resurrecting a transaction.
   * @param fworkPayment  The framework payment object being resurrected.
   * @return A new CassettePayment for the framework payment.
   * @exception ETillAbortOperation  Thrown if anything goes wrong getting the
   * new payment.
   */
  public CassetteTransaction resurrectCassettePayment(Payment fworkPayment)
    throws ETillAbortOperation {

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.resurrectCassettePayment()");
    }

    OfflineCardPayment cassettePayment =
      new OfflineCardPayment(fworkPayment);

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("OfflineCard",
                              "OfflineCardCassette.resurrectCassettePayment()");
    }
    return cassettePayment;
  }

  /**
   * Create the subclass of com.ibm.etill.framework.payapi.Credit corresponding
   * to the given CassetteCredit.
   * @param fworkCredit The framework credit object which this cassette credit
   * implements.
   * @return A new CassetteTransaction for the cassette.
   * @exception ETillAbortOperation  Thrown if anything goes wrong getting the
   * new Credit.
   */
  public CassetteTransaction newCassetteCredit(Credit fworkCredit, ParameterTable protocolData)
    throws ETillAbortOperation {

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.newCassetteCredit()");
    }

    OfflineCardCredit cassetteCredit =
      new OfflineCardCredit(fworkCredit, protocolData);

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("OfflineCard",
                              "OfflineCardCassette.newCassetteCredit()");
    }
    return cassetteCredit;
  }

  /**
   * Create a CassetteCredit when resurrecting a transaction.
   * @param fworkCredit  The framework credit object being resurrected.
   * @return A new CassetteTransaction for the framework credit.
   * @exception ETillAbortOperation  Thrown if anything goes wrong getting the
   * new Credit.
   */
  public CassetteTransaction resurrectCassetteCredit(Credit fworkCredit)
    throws ETillAbortOperation {

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.resurrectCassetteCredit()");
    }

    OfflineCardCredit cassetteCredit =
        new OfflineCardCredit(fworkCredit);

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("OfflineCard",
                              "OfflineCardCassette.resurrectCassetteCredit()");
    }
    return cassetteCredit;
  }

  /**
   * Create a new OfflineCardBatch for the given framework batch.
   * @param fworkBatch The framework batch which this cassette batch implements.
   * @param protocolData Protocol data for the batch.
   * @return The new CassetteBatch for the cassette.
   * @exception ETillAbortOperation  Thrown if anything goes wrong.
   */
  public CassetteBatch newCassetteBatch(Batch fworkBatch, ParameterTable protocolData)
    throws ETillAbortOperation {

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.newCassetteBatch()");
    }

    OfflineCardBatch cassetteBatch =
      new OfflineCardBatch(this, fworkBatch, protocolData);

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("OfflineCard",
                              "OfflineCardCassette.newCassetteBatch()");
    }
    return cassetteBatch;
  }

  /**
   * Create a CassetteBatch when resurrecting a batch.
   * @param fworkBatch The framework batch being resurrected.
   * @return A CassetteBatch for the cassette.
   * @exception ETillAbortOperation Thrown if anything goes wrong.
   */
  public CassetteBatch resurrectCassetteBatch(Batch fworkBatch)
    throws ETillAbortOperation {

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.resurrectCassetteBatch()");
    }

    OfflineCardBatch cassetteBatch =
        new OfflineCardBatch(this, fworkBatch);

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("OfflineCard",
                              "OfflineCardCassette.resurrectCassetteBatch()");
    }
    return cassetteBatch;
  }

  /**
   * HashTable containing admin function parameter validation information.
   * @return A list parameters to be validated for admin requests.
   */

  public Hashtable getParameterValidationTable() {
      // The static table itself is returned, so changes made by a caller affect validation and
      // tracing for all instances.
      return clsValidationTable;

  }
  
  public boolean isReceivePaymentSupported() {
      return false;
  }
  
  /**
   * Approval expiration requests are dispatched to the order by service.
   */
  public boolean isApprovalExpirationSupported() {
      return true;
  }

  /**
   * Dispatch an order, batch or admin request to the object that handles it.
   * @param cassRequest The request to service.
   * @exception ETillAbortOperation  Thrown if the request is not recognized or
   * cannot be processed.
   */
  public void service(CassetteRequest cassRequest, CassetteResponse cassResponse)
    throws ETillAbortOperation {

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.service()");
      traceParameters(cassRequest);
    }

    ParameterTable protocolData = null;
    if (cassRequest instanceof APIRequest) {
        // Requests without protocol data, and non-API requests, get an empty table so later
        // lookups need no null checks.
        protocolData = (((APIRequest)cassRequest).getProtocolData() != null) ?
            ((APIRequest)cassRequest).getProtocolData() : new ParameterTable();
    }
    else {
        protocolData = new ParameterTable();
    }

    if (cassRequest instanceof OrderRequest) {
      OrderRequest orderRequest = (OrderRequest)cassRequest;

      // Get the CassetteOrder.
      OfflineCardOrder cassetteOrder = (OfflineCardOrder) orderRequest.getOrder().getCassetteOrder();
      APIResponse apiResponse = (APIResponse)cassResponse;
      if (cassRequest instanceof ReceivePaymentRequest) {
          
          cassetteOrder.receivePayment((ReceivePaymentRequest)cassRequest, apiResponse);
      }
      else if (cassRequest instanceof AcceptPaymentRequest) {
          
          cassetteOrder.acceptPayment((AcceptPaymentRequest)cassRequest, apiResponse);
      }
      else if (cassRequest instanceof CancelOrderRequest) {
        cassetteOrder.cancelOrder((CancelOrderRequest)cassRequest, apiResponse);
      }
      else if (cassRequest instanceof CloseOrderRequest) {
          
          cassetteOrder.closeOrder((CloseOrderRequest)cassRequest, apiResponse);
      }
      else if (cassRequest instanceof ApproveRequest) {          
          cassetteOrder.approve((ApproveRequest)cassRequest, apiResponse);
      }
      else if (cassRequest instanceof ApproveReversalRequest) {          
          cassetteOrder.approveReversal((ApproveReversalRequest)cassRequest, apiResponse);
      }
      else if (cassRequest instanceof DepositRequest) {          
          cassetteOrder.deposit((DepositRequest)cassRequest, apiResponse);
      }
      else if (cassRequest instanceof DepositReversalRequest) {          
          cassetteOrder.depositReversal((DepositReversalRequest)cassRequest, apiResponse);
      }
      else if (cassRequest instanceof RefundRequest) {          
          cassetteOrder.refund((RefundRequest)cassRequest, apiResponse);
      }
      else if (cassRequest instanceof RefundReversalRequest) {          
          cassetteOrder.refundReversal((RefundReversalRequest)cassRequest, apiResponse);
      }
      else if (cassRequest instanceof ApprovalExpirationRequest) {          
          cassetteOrder.approvalExpiration((ApprovalExpirationRequest)cassRequest, apiResponse);
      }
      else {
          if ( Trace.isAnyoneTracing() ) {
              Trace.traceErrorOccurred("OfflineCard", "OfflineCardCassette "
                      +"Order request not recognized."+"\n\tPRC = 55"+"\n\tRC = 0");
          }
          // Unrecognized request types end with 55/0 before the commit below, so nothing from this
          // thread is committed.
          throw new ETillAbortOperation ((short)55, (short)0);
      }
    }
    else if (cassRequest instanceof BatchRequest) {
      BatchRequest batchRequest = (BatchRequest) cassRequest;

      // Must downcast.
      OfflineCardBatch cassetteBatch =(OfflineCardBatch)batchRequest.getBatch().getCassetteBatch();
      if ( cassRequest instanceof BatchOpenRequest ) {
        cassetteBatch.batchOpen( ((BatchOpenRequest)cassRequest), (APIResponse)cassResponse);

      } else if ( cassRequest instanceof BatchCloseRequest ) {
        // The batch close gets the request's own protocol data, not the defaulted table above, so
        // it may receive null.
        cassetteBatch.batchClose( ((BatchCloseRequest)cassRequest), 
                ((APIRequest)cassRequest).getProtocolData(), (APIResponse)cassResponse );

      } else if ( cassRequest instanceof BatchPurgeRequest ) {
        cassetteBatch.batchPurge( ((BatchPurgeRequest)cassRequest), (APIResponse)cassResponse);

      } else if ( cassRequest instanceof DeleteBatchRequest ) {
        cassetteBatch.batchDelete( ((DeleteBatchRequest)cassRequest), (APIResponse)cassResponse);

      }
      else {
          if ( Trace.isAnyoneTracing() ) {
              Trace.traceErrorOccurred("OfflineCard", "OfflineCardCassette "
                      +"Batch request not recognized."+"\n\tPRC = 55"+"\n\tRC = 0");
          }
          throw new ETillAbortOperation ((short)55, (short)0);
      }
    }
    else if (cassRequest instanceof AdminRequest) {

      serviceAdminRequest((AdminRequest)cassRequest, protocolData, (APIResponse)cassResponse);
    }
    else {
      if (Trace.isAnyoneTracing()) {
        Trace.traceErrorOccurred("OfflineCard", "OfflineCardCassette"
          + " " + "Request not recognized."
          + "\n\tPRC = 55" + "\n\tRC = 0");
      }
      throw new ETillAbortOperation((short)55, (short)0);
    }

    //commit the work done by this thread.
    Supervisor.getThreadCommitPoint().commit();

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("OfflineCard",
                              "OfflineCardCassette.service()");
    }
  }

  /**
   * Given an account, return a batch that the transaction should associated
   * with. We basically need to find a batch for the account that's open, or create
   * one if no open batch is found. We retrieve all the batches for the account,
   * and work with those. We first get the currency of the transaction we're about
   * to process, because we need to make sure we associate that transaction with
   * a batch of the same currency.
   * @param transaction The transaction that's going to be associated with this batch.
   * @return The batch that the transaction should be associated with.
   * @exception ETillAbortOperation  Thrown if an invalid account is used, or if
   * admin objects cannot be obtained.
   */
  protected static synchronized Batch selectBatch(Transaction transaction)
    throws ETillAbortOperation {

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("OfflineCard",
                               "OfflineCardCassette.selectBatch");
    }

    // The batch is found through the merchant name and the order's account number.
    String merchantNumber = transaction.getMerchantName();
    String accountNumber = transaction.getOrder().getAccountNumber();

    // Get the account, and the corresponding AccountAdmin object.
    AccountAdmin aa = Admin.getAccountAdminObject("OfflineCard", merchantNumber, accountNumber);

    // Get an iterator over the account's batches.
    Hashtable batches = aa.batchesForAccount();
    Batch returnBatch = null;

    // An account with batches is searched for one that fits. An account with none always gets a
    // new batch.
    if (batches.size() != 0) {

      if (batches.size() < 1) {
        throw new ETillCassetteException();
      }

      // Otherwise, we have to look for a batch that matches the incoming transactions
      // currency and is open.
      String currency =
        transaction.getOrder().getAmount().getCurrencyAsString();
      boolean doCreate = true;
      OfflineCardBatch oc = null;

      for (Enumeration e = batches.elements(); e.hasMoreElements(); ) {
        Batch b = (Batch)e.nextElement();
        oc = (OfflineCardBatch)b.getCassetteBatch();
        // A batch is reused only when its currency matches the order's and its state is 1, the
        // state given to batches created below.
        if (currency.equals(oc.getCurrency()) &&
            b.getCurrentState() == 1) {
          returnBatch = b;

          // Set the purge allowed bit if necessary.
          if (!returnBatch.getPurgeAllowed()) {
            returnBatch.setPurgeAllowed(true);
            PaymentServerThread.getCommitPoint().addToUpdateList(returnBatch);
          }

          doCreate = false;
          break;
        }
      }

      // We have more batches on the account, but none match the currency
      // of the transaction we're about to process.  We need to create a new
      // one.
      if (doCreate) {

        returnBatch =
          Supervisor.createBatch(merchantNumber, accountNumber, "OfflineCard");
        // New batches are put in state 1 so the search above finds them for later transactions.
        returnBatch.setCurrentState(1);
        // In this branch the new batch is only queued for creation. It is committed with the rest
        // of the thread's work in service.
        PaymentServerThread.getCommitPoint().addToCreateList(returnBatch);
      }
    }
    // We don't have any batches on this account, which may be the case
    // if this is the first time we've seen this account.  So create a batch.
    else {
      returnBatch =
        Supervisor.createBatch(merchantNumber, accountNumber, "OfflineCard");
      returnBatch.setCurrentState(1);
      
      // Commit the newly created batch right away.
      PaymentServerThread.getCommitPoint().addToCreateList(returnBatch);
      // The first batch for an account is committed at once rather than waiting for the caller's
      // commit.
      Supervisor.getThreadCommitPoint().commit();
    }

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("OfflineCard",
                              "OfflineCardCassette.selectBatch");
    }

    return returnBatch;
  }

  /**
   * Parse out all the cassette dependent parameters and trace them.
   * The Validation table is used to determine if a particular parameter belongs to the cassette's
   * cassette dependent parameter list.
   * @param cassRequest The request which contains the parameters to trace.
   */

  private void traceParameters(CassetteRequest cassRequest) {

      StringBuffer tracedParameters = new StringBuffer();
      StringBuffer requestType = new StringBuffer("\n" + "OfflineCard" + " Service Request:  ");

      tracedParameters.append("\n");

      if (cassRequest instanceof APIRequest) {
          APIRequest apiRequest = (APIRequest)cassRequest;

          requestType.append("APIRequest\n");

          ParameterTable protocolData =
              apiRequest.getProtocolData();
          if (protocolData != null ) {
              try {
                  for (Enumeration keyList = protocolData.keys(); keyList.hasMoreElements(); ) {
                      String key = (String)keyList.nextElement();
                      String value = null;

                      // $BATCHCLOSETIME is held as an Integer, so it is turned into text instead
                      // of cast to String.
                      if (key.equals("$BATCHCLOSETIME")) {
                          value = String.valueOf(protocolData.get(key));
                      }
                      else {
                          // A non-String value here throws ClassCastException. The catch below
                          // then ends tracing of the remaining parameters.
                          value = (String)protocolData.get(key, null); 
                      }

                      /*
                       * Trace only those parameters found in the validation table.
                       */

                      if (clsValidationTable.containsKey(key)) {
                          tracedParameters.append(key + "=");
                          if (key.equals("$PAN")) {
                              /*
                               * Mask all but the last four characters of the account number
                               * in the trace buffer.  The protocolData hashtable is not changed.
                               */
                              int begIndex = tracedParameters.length();
                              tracedParameters.append(value);
                              // Masks from the start of the value to five characters before the
                              // end, leaving the last four visible. For example, a 16-digit PAN
                              // shows as twelve '*' followed by its last four digits. A value of
                              // four characters or fewer is left unmasked.
                              int endIndex = tracedParameters.length() - 5;
                              for (int i = begIndex; i<=endIndex; i++) {
                                tracedParameters.setCharAt(i, '*');
                              }
                          }
                          else {
                              tracedParameters.append(value);
                          }
                          tracedParameters.append("\n");
                      }
                  }
              }
              catch (Exception e) {

                // Just stop tracing parameters...

              }
          }
      }
      else {

        requestType.append("Unrecognized Request\n");
      }

      // The buffer starts with a single newline. A length under 2 means no parameter was appended.
      if (tracedParameters.length() < 2) {

        tracedParameters.append("No cassette dependent protocol data was provided.\n");
      }

      Trace.traceApiCommand("OfflineCard", requestType.toString(), tracedParameters.toString());
  }

    /**
     * Analyze the incoming AdminRequest and forward it to either the validate or process
     * AdminRequest method.
     * @param adminRequest  Request to be serviced.
     * @param protocolData  Protocol data to be validated.
     * @param apiResponse   APIResponse object.
     * @exception ETillAbortOperation Thrown if the admin object can't be
     * retrieved, or the action the admin is tried to perform isn't valid.
     */
    private void serviceAdminRequest(AdminRequest adminRequest, ParameterTable protocolData, APIResponse apiResponse)
            throws ETillAbortOperation {

        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.serviceAdminRequest()");
        }

        // Validation mode only checks parameters. The processing path makes the changes.
        if (adminRequest.validationMode()) {
            validateAdminRequest(adminRequest, protocolData, apiResponse);
        }
        else {
            processAdminRequest(adminRequest, protocolData, apiResponse);
        }

        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionExit("OfflineCard", "OfflineCardCassette.serviceAdminRequest()");
        }
    }

    /**
     * Analyze an AdminRequest and make sure the values of the parameters are valid.
     * @param adminRequest  Request to be validated.
     * @param protocolData  Protocol data to be validated.
     * @param apiResponse   APIResponse object.
     * @exception ETillAbortOperation Thrown if any of the parameters do
     * not validate.
     */
    private void validateAdminRequest(AdminRequest adminRequest, ParameterTable protocolData, APIResponse apiResponse)
            throws ETillAbortOperation {

        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.validateAdminRequest()");
        }

        // Only account create and modify and the brand tokens get validation. Every other token
        // passes with 0/0.
        switch ( adminRequest.getToken() ) {

            case 1259:
                OfflineCardAccount.validateCreateRequest(adminRequest, apiResponse);
                break;
            case 1260:
                OfflineCardAccount.validateModifyRequest(adminRequest, apiResponse);
                break;
            case 1265:
                OfflineCardBrand.validateRequestParameters(adminRequest, protocolData, apiResponse);
                break;
            case 1267:
                OfflineCardBrand.validateRequestParameters(adminRequest, protocolData, apiResponse);
                break;
            default:

                /*
                 * Return OK for all others.
                 */
                apiResponse.setReturnCodes((short)0, (short)0);
                break;
        }

        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionExit("OfflineCard", "OfflineCardCassette.validateAdminRequest()");
        }
    }

    /**
     * Process an adminRequest that is based on one of the tokens that this
     * function knows about.
     * @param adminRequest  Request to be processed.
     * @param protocolData  Protocol data to be processed.
     * @param apiResponse   APIResponse object.
     * @exception ETillAbortOperation Thrown if the admin object can't be
     * retrieved, or the action the admin is tried to perform isn't valid.
     */
    private void processAdminRequest(AdminRequest adminRequest, ParameterTable protocolData, APIResponse apiResponse)
            throws ETillAbortOperation {

        if (Trace.isAnyoneTracing()) {
          Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassette.processAdminRequest()");
        }

        switch ( adminRequest.getToken() ) {

            case 1219:
            case 1262:
            case 1263:
            case 1264:
            case 1266:
                // These tokens are rejected. The return codes are set on the response and the same
                // codes are thrown.
                apiResponse.setReturnCodes((short) 55, (short)0);
                throw new ETillAbortOperation ((short)55, (short)0);
                
            case 1259:
                // account is declared here and reused by the later cases in this switch.
                OfflineCardAccount account = new OfflineCardAccount(adminRequest, apiResponse);
                break;
            case 1260:
                account = OfflineCardAccount.retrieveAccount(
                    (String)adminRequest.getValue("MERCHANTNUMBER"),
                    (String)adminRequest.getValue("ACCOUNTNUMBER"));
                account.modifyAccount(adminRequest, apiResponse);
                    
                // Perform clean up processing of all existing work items associated with this account
                // and create or revive a work item as needed based on whether or not a batch close time
                // is appropriately defined.
                    
                TimeableTransaction tt = null;
                AdminObjectKey key = new AdminObjectKey(account.getMerchantNumber(),
                                                        account.getAccountNumber());
                    
                // Remove every work item already queued for this account.
                if (clsWorkItems.containsKey(key)) {
                        
                    for (Enumeration e = ((Vector)clsWorkItems.get(key)).elements(); e.hasMoreElements(); )
                        Supervisor.removeItemFromTimerQueue((TimeableTransaction)e.nextElement());
                    clsWorkItems.remove(key);
                }
                    
                // The timer work item is rebuilt only when this modify request carries
                // $BATCHCLOSETIME. The old items were removed above, so a modify without it leaves
                // the account with no scheduled batch close.
                if (protocolData.get("$BATCHCLOSETIME") != null) {
                    
                    // Add a new work item...
                    OfflineCardAutoBCWorkItem wi = new OfflineCardAutoBCWorkItem(account);
                        
                    Calendar closeTimeCal = new GregorianCalendar();
                    Calendar nowCal = new GregorianCalendar();
                    Date now = new Date();
                    int minutes = 0;
                    int hours = 0;
                    // Work item for a modify that sets a close time. The item is built before the
                    // execute time is worked out.
                    int time = 0;
                    long executeTime = 0;
                        
                    // Determine the hours and minutes after midnight at which
                    // this work item fires to close open batches.
                    closeTimeCal = new GregorianCalendar();
                    // The account's batch close time counts minutes after midnight, limited to
                    // 0..1439 by the $BATCHCLOSETIME validator. For example, 90 gives hours 1 and
                    // minutes 30, and 1439 gives hours 23 and minutes 59.
                    time = account.getBatchCloseTime();
                    hours = time / 60;
                    minutes = time % 60;
                    
                    // Move past midnight tonight by the close time hours.
                    closeTimeCal.set(Calendar.HOUR_OF_DAY, 24+hours);
                    closeTimeCal.set(Calendar.MINUTE, 0);
                    closeTimeCal.set(Calendar.SECOND, 0);

                    // Now add the close time minutes
                    closeTimeCal.add(Calendar.MINUTE, minutes);
                        
                    nowCal.setTime(now);
                    // Calendar months are zero-based, so this works out to the next midnight plus
                    // the configured offset. nowCal holds the current time, so for a close time
                    // later than now the millisecond value is read from closeTimeCal. An earlier
                    // close time schedules the work item to run at once.
                    if (nowCal.before(closeTimeCal)) {
                        
                        executeTime = closeTimeCal.getTimeInMillis();
                    }
                    else {
                        
                        // The close time has already passed: run the work item right away.
                        executeTime = System.currentTimeMillis();
                    }
                        
                    // Queue the work item for the new batch close time.
                    tt = new TimeableTransaction(wi, executeTime);
                    // The TimeableTransaction pairs the work item with its execute time in
                    // milliseconds.
                    Supervisor.addItemToTimerQueue(tt);
                    // clsWorkItems keeps the queued items per merchant and account. This lets a
                    // later modify or stop find them and take them off the timer queue.
                    clsWorkItems.put(key, new Vector());
                    ((Vector)clsWorkItems.get(key)).addElement(tt);
                }
                break;
            case 1261:
                account = OfflineCardAccount.retrieveAccount(
                    (String)adminRequest.getValue("MERCHANTNUMBER"),
                    (String)adminRequest.getValue("ACCOUNTNUMBER"));
                account.deleteAccount(adminRequest, apiResponse);
                break;
            case 1273:
                account = OfflineCardAccount.retrieveAccount(
                    (String)adminRequest.getValue("MERCHANTNUMBER"),
                    (String)adminRequest.getValue("ACCOUNTNUMBER"));
                // startAccount runs only for an account that was found.
                if (account != null)
                    account.startAccount(adminRequest, apiResponse);
                    
                // See if we need to create a work item to close any open batches...
                if (account != null && account.getBatchCloseTime() != null) {
                        
                    tt = null;
                    int minutes = 0;
                    int hours = 0;
                    int time = 0;
                    long executeTime = 0;
                        
                    Calendar closeTimeCal = new GregorianCalendar();
                    Calendar nowCal = new GregorianCalendar();
                    nowCal.setTime(new Date());
                    
                    OfflineCardAutoBCWorkItem wi = new OfflineCardAutoBCWorkItem(account);
                    key = new AdminObjectKey(account.getMerchantNumber(), account.getAccountNumber());
                    if (!clsWorkItems.containsKey(key))
                        clsWorkItems.put(key, new Vector());
                    // getBatchCloseTime is unboxed here. The branch is entered only when it is
                    // non-null.
                    time = account.getBatchCloseTime();
                    hours = time / 60;
                    minutes = time % 60;
                    
                    // Check and see if this account has any outstanding batches.  If
                    // none exist, then set the next execution time to tomorrow
                    // at the designated close time.
                    AccountAdmin aAdmin = Admin.getAccountAdminObject("OfflineCard",
                        (String)adminRequest.getValue("MERCHANTNUMBER"),
                        (String)adminRequest.getValue("ACCOUNTNUMBER"));
                    // The batches decide whether close times are counted from each batch's
                    // creation date or from today.
                    Hashtable batches = aAdmin.batchesForAccount();
                    if (batches.size() > 0) {
                        
                        // This will loop through the account's batches, setting a close time
                        // for every one of them.
                        for (Enumeration e = batches.elements(); e.hasMoreElements(); ) {
                            
                            Batch batch = (Batch)e.nextElement();
                            // The creation time's string form is split on a space and then on '-'.
                            // This expects year-month-day as the first field. A part that fails to
                            // parse leaves year, month or day at 0.
                            StringTokenizer tokenizer = new StringTokenizer(batch.getTimeCreated().toString(), " ");
                            StringTokenizer dateTokenizer = new StringTokenizer(tokenizer.nextToken(), "-");

                            String syear = dateTokenizer.nextToken();
                            String smonth = dateTokenizer.nextToken();
                            String sday = dateTokenizer.nextToken();
                            
                            sday = sday.trim();
                            
                            int year = 0; int month = 0; int day = 0;

                            // Unparsable parts stay 0.
                            try {
                                year = Integer.parseInt(syear);
                            }
                            catch (NumberFormatException nfe) {
                            }
                            try {
                                // Minus one because Calendar months run from 0 to 11.
                                month = Integer.parseInt(smonth) - 1;
                            }
                            catch (NumberFormatException nfe) {
                            }
                            try {
                                day = Integer.parseInt(sday);
                            }
                            catch (NumberFormatException nfe) {
                            }

                            // Set the time that we'd need to close...
                            closeTimeCal.set(Calendar.YEAR, year);
                            closeTimeCal.set(Calendar.MONTH, month);
                            closeTimeCal.set(Calendar.DAY_OF_MONTH, day);
                            // Hour 24 of the creation day rolls over to midnight at the start of
                            // the next day. Adding the close time's hours and minutes then gives
                            // the first close time after the batch was opened.
                            closeTimeCal.set(Calendar.HOUR_OF_DAY, 24);
                            closeTimeCal.set(Calendar.MINUTE, 0);
                            closeTimeCal.set(Calendar.SECOND, 0);
                            closeTimeCal.add(Calendar.HOUR_OF_DAY, hours);
                            closeTimeCal.add(Calendar.MINUTE, minutes);
                            
                            // Each open batch gives one work item, queued at its own close time. A
                            // close time already past makes the item run at once.
                            if (nowCal.before(closeTimeCal)) {
                                
                                executeTime = closeTimeCal.getTimeInMillis();
                            }
                            else {
                                
                                // The close time has already passed: run the work item right away.
                                executeTime = System.currentTimeMillis();
                            }
                            
                            // Queue the work item for the batch close time.
                            tt = new TimeableTransaction(wi, executeTime);
                            Supervisor.addItemToTimerQueue(tt);
                            // Every batch's work item is kept under the same merchant and account key.
                            ((Vector)clsWorkItems.get(key)).addElement(tt);
                        }
                    }
                    else {
                        
                        // No pre-existing batches.  Go ahead and set to close any when this close
                        // time comes around.
                        closeTimeCal.set(Calendar.HOUR_OF_DAY, 24);
                        // With no batches, the close time is counted from midnight tonight, using
                        // the current date left in closeTimeCal.
                        closeTimeCal.set(Calendar.MINUTE, 0);
                        closeTimeCal.set(Calendar.SECOND, 0);
                        closeTimeCal.add(Calendar.HOUR_OF_DAY, hours);
                        closeTimeCal.add(Calendar.MINUTE, minutes);
                        
                        if (nowCal.before(closeTimeCal)) {
                            
                            executeTime = closeTimeCal.getTimeInMillis();
                        }
                        else {
                            
                            // The close time has already passed: run the work item right away.
                            executeTime = System.currentTimeMillis();
                        }
                        
                        // Create a new one corresponding to the new batch close time.
                        tt = new TimeableTransaction(wi, executeTime);
                        Supervisor.addItemToTimerQueue(tt);
                        // Recorded under the account's key so a later stop or modify can remove it
                        // from the timer queue.
                        ((Vector)clsWorkItems.get(key)).addElement(tt);
                    }
                }
                break;

            case 1276:
                account = OfflineCardAccount.retrieveAccount(
                    (String)adminRequest.getValue("MERCHANTNUMBER"),
                    (String)adminRequest.getValue("ACCOUNTNUMBER"));
                account.stopAccount(adminRequest, apiResponse);
                    
                // See if we need to cancel some work items.
                tt = null;
                // tt and key are declared in case 1260 and reused here. Java scopes locals
                // declared in a switch case to the whole switch block, so moving that case changes
                // what compiles.
                key = new AdminObjectKey(account.getMerchantNumber(), account.getAccountNumber());
                // Stopping an account removes its queued batch close work item, so no automatic
                // close runs while it is stopped.
                if (clsWorkItems.containsKey(key)) {
                        
                    for (Enumeration e = ((Vector)clsWorkItems.get(key)).elements(); e.hasMoreElements(); )
                        Supervisor.removeItemFromTimerQueue((TimeableTransaction)e.nextElement());
                    clsWorkItems.remove(key);
                }
                break;
                    
            case 1265:
                // Brand parameters are validated again at processing time, not only in validation
                // mode.
                OfflineCardBrand.validateRequestParameters(adminRequest, protocolData, apiResponse);
                OfflineCardBrand brand = OfflineCardBrand.obtainObject(
                                             (String)adminRequest.getValue("MERCHANTNUMBER"),
                                             (String)adminRequest.getValue("ACCOUNTNUMBER"),
                                             (String)protocolData.get("$BRAND"));
                    
                // Creating a brand that already exists for the merchant and account fails with
                // 8/21010.
                if (brand != null) {
                    throw new ETillAbortOperation((short) 8, 
                                                  RC_ACCOUNT_BRAND_ADMIN);
                }
                
                // Create the object.
                OfflineCardBrand.createObject(adminRequest, protocolData, apiResponse);
                break;

            case 1267:
                OfflineCardBrand.validateRequestParameters(adminRequest, protocolData, apiResponse);
                brand = OfflineCardBrand.obtainObject(
                                             (String)adminRequest.getValue("MERCHANTNUMBER"),
                                             (String)adminRequest.getValue("ACCOUNTNUMBER"),
                                             (String)protocolData.get("$BRAND"));
                                                     
                // Deleting a brand that does not exist fails with 2/21010.
                if (brand == null) {
                    throw new ETillAbortOperation((short) 2, 
                                                  RC_ACCOUNT_BRAND_ADMIN);
                }
                                                      
                // Delete the object.
                brand.deleteObject(adminRequest, protocolData, apiResponse);
                break;
                    
            // Tokens not listed are accepted with return codes 0/0 and no action.
            default:
                /*
                 * Return OK for all others.
                 */
                apiResponse.setReturnCodes((short)0, (short)0);
                break;
        }

        if (Trace.isAnyoneTracing()) {
          Trace.traceFunctionExit("OfflineCard", "OfflineCardCassette.processAdminRequest()");
        }
    }
}
