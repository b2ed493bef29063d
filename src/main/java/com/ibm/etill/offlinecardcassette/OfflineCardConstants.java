package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.payapi.PaymentAPIConstants;

/**
 *
 *  This interface defines all of the constants for the offline card cassette.
 *
 */
public interface OfflineCardConstants extends PaymentAPIConstants {

   /** The name of the cassette as defined by the XDM model            */
   static final String CASSETTENAME      = "OfflineCard";
   /** A name for the payment type in logs etc.              */
   static final String PAYMENTTYPE       = "OfflineCard";
   /** The name of the Route Block used to route requests to the scheme   */
   static final String RBID              = "OfflineCard";
   /** The name used to trace requests to the scheme                       */
   static final String TRACEID           = "OfflineCard";

   /** XML Data Model Cassette Container Object */
   static final String BRANDOBJECTNAME    = "BRAND";
   
   /** DM logger Objects                 */
   static final String TBL_ACCOUNT            = "OFFLINECARDACCOUNT";
   /**
    * Every table name carries the OFFLINECARD prefix. These are compile-time constants, so Java
    * copies each value into every class that uses it, and a changed value reaches only the classes
    * recompiled against this interface.
    */
   static final String TBL_BATCH              = "OFFLINECARDBATCH";
   static final String TBL_BRAND              = "OFFLINECARDBRAND";
   static final String TBL_CREDIT             = "OFFLINECARDCREDIT";
   static final String TBL_ORDER              = "OFFLINECARDORDER";
   static final String TBL_PAYMENT            = "OFFLINECARDPAYMENT";
   /**
    * These column names are the same strings as the matching XDM_ and VIEW_ entries. For example,
    * COL_ACCOUNT, XDM_ACCOUNT and VIEW_ACCOUNT are all "AccountNumber". Each is still a separate
    * constant, so editing one set leaves the others unchanged.
    */
   static final String COL_ACCOUNT            = "AccountNumber";
   static final String COL_BATCH              = "BatchNumber";
   static final String COL_CREDIT             = "CreditNumber";
   /**
    * COL_MERCHANTNAME has a VIEW_ counterpart (VIEW_MERCHANTNAME) but no XDM_ counterpart.
    */
   static final String COL_MERCHANTNAME       = "MerchantName";
   static final String COL_ORDER              = "OrderNumber";
   static final String COL_PAYMENT            = "PaymentNumber";
   /**
    * The amount is stored under "AmountApproved", not "Amount". The XDM_, VIEW_ and ORD_ entries
    * use the same spelling.
    */
   static final String COL_AMOUNT             = "AmountApproved";
   /**
    * The approval code is "AuthCode" in every set here, while its payment data key is "$AUTHCODE".
    */
   static final String COL_APPROVAL           = "AuthCode";
   static final String COL_REASON             = "DeclineReason";
   static final String COL_BRAND              = "Brand";
   static final String COL_CURRENCY           = "Currency";
   static final String COL_EXPIRY             = "Expiry";
   static final String COL_MERCHANT           = "MerchantNumber";
   static final String COL_PAN                = "Pan";
   static final String COL_STREETADDRESS      = "StreetAddress";
   static final String COL_CITY               = "City";
   static final String COL_STATEPROVINCE      = "StateProvince";
   /**
    * The column is "Country", but the payment data key for the same value is "$AVS.COUNTRYCODE".
    */
   static final String COL_COUNTRY            = "Country";
   static final String COL_POSTALCODE         = "PostalCode";
   static final String COL_CARDHOLDER         = "CardHolder";
   static final String COL_BATCHCLOSETIME     = "BatchCloseTime";
   /**
    * "FIBatchId" is spelled the same in the column, XDM_, VIEW_ and BAT_ sets; the payment data
    * key is "$FIBATCHID".
    */
   static final String COL_FIBATCHID          = "FIBatchId";
   static final String COL_BRANDID            = "BrandId";
   /**
    * The AVS code appears in the payment container (PAY_AVSCODE) but has no entry in the credit
    * container.
    */
   static final String COL_AVSCODE            = "AVSCode";
   // Entries in Offline Credit Card object Model
   static final String XDM_ACCOUNT            = "AccountNumber";
   /**
    * The XDM_ values repeat the COL_ values string for string, except XDM_BRANDOID below, which
    * has no column of its own.
    */
   static final String XDM_AMOUNT             = "AmountApproved";
   static final String XDM_APPROVAL           = "AuthCode";
   static final String XDM_AVSCODE            = "AVSCode";
   static final String XDM_REASON             = "DeclineReason";
   static final String XDM_BRAND              = "Brand";
   static final String XDM_CURRENCY           = "Currency";
   static final String XDM_EXPIRY             = "Expiry";
   static final String XDM_PAN                = "Pan";
   static final String XDM_STREETADDRESS      = "StreetAddress";
   static final String XDM_CITY               = "City";
   static final String XDM_STATEPROVINCE      = "StateProvince";
   static final String XDM_COUNTRY            = "Country";
   static final String XDM_POSTALCODE         = "PostalCode";
   static final String XDM_CARDHOLDER         = "CardHolder";
   static final String XDM_BATCHCLOSETIME     = "BatchCloseTime";
   static final String XDM_FIBATCHID          = "FIBatchId";
   static final String XDM_BRANDID            = "BrandId";
   /**
    * XDM_BRANDOID is lower-case "brand" and differs from XDM_BRAND ("Brand") only by case, so an
    * exact-case comparison treats them as two different entries.
    */
   static final String XDM_BRANDOID           = "brand";
   
   /** DM logger Views                 */
   static final String VIEW_ORDERS            = "OfflcOrderView";
   /**
    * View names use the shorter "Offlc" prefix rather than the OFFLINECARD table prefix.
    */
   static final String VIEW_PAYMENTS          = "OfflcPaymentView";
   /**
    * The batch payment and batch credit views are separate names from VIEW_PAYMENTS and
    * VIEW_CREDITS. The query codes below (RC 26000 to 26004, messages 7000 to 7004) name only the
    * order, payment, credit, batch and account views.
    */
   static final String VIEW_BATCHPAYMENTS     = "OfflcPayBatView";
   static final String VIEW_CREDITS           = "OfflcCreditView";
   static final String VIEW_BATCHCREDITS      = "OfflcCreBatView";
   static final String VIEW_BATCHES           = "OfflcBatchView";
   static final String VIEW_ACCOUNTS          = "OfflcAccountView";
   /**
    * VIEW_BRANDS has no RC_QUERY_ or MSG_QUERY_ code of its own. The only brand select message
    * here is MSG_BRAND_SELECT_SQL_FAILURE ("6103").
    */
   static final String VIEW_BRANDS            = "OfflcBrandView";
   // Entries in object and Views
   static final String VIEW_ACCOUNT           = "AccountNumber";
   /**
    * These are column names inside the views. Most equal the COL_ strings, so one name can address
    * the same field in a table and in a view.
    */
   static final String VIEW_AMOUNT            = "AmountApproved";
   static final String VIEW_APPROVAL          = "AuthCode";
   static final String VIEW_REASON            = "DeclineReason";
   /**
    * VIEW_BATCH ("BatchNumber") has a COL_ and BAT_ counterpart but no XDM_ counterpart.
    */
   static final String VIEW_BATCH             = "BatchNumber";
   static final String VIEW_BRAND             = "Brand";
   static final String VIEW_CREDIT            = "CreditNumber";
   static final String VIEW_CURRENCY          = "Currency";
   static final String VIEW_EXPIRY            = "Expiry";
   static final String VIEW_MERCHANT          = "MerchantNumber";
   static final String VIEW_MERCHANTNAME      = "MerchantName";
   static final String VIEW_ORDER             = "OrderNumber";
   static final String VIEW_PAYMENT           = "PaymentNumber";
   static final String VIEW_PAN               = "Pan";
   static final String VIEW_STREETADDRESS     = "StreetAddress";
   static final String VIEW_CITY              = "City";
   static final String VIEW_STATEPROVINCE     = "StateProvince";
   static final String VIEW_COUNTRY           = "Country";
   static final String VIEW_POSTALCODE        = "PostalCode";
   static final String VIEW_CARDHOLDER        = "CardHolder";
   static final String VIEW_BATCHCLOSETIME    = "BatchCloseTime";
   static final String VIEW_FIBATCHID         = "FIBatchId";
   static final String VIEW_BRANDID           = "BrandId";
   static final String VIEW_AVSCODE           = "AVSCode";
   /**
    * Brand flags in the views carry a "Brand" prefix ("BrandEnabled"), while the brand container
    * entries (BRA_ENABLED and the rest) use the bare names ("Enabled"). The same flag therefore
    * has two different names, depending on whether it is read from a view or a container.
    */
   static final String VIEW_ENABLED           = "BrandEnabled";
   static final String VIEW_ACTIVE            = "BrandActive";
   static final String VIEW_VALID             = "BrandValid";
   static final String VIEW_PENDING           = "BrandPending";
   /**
    * "BrandMessagesKey" in the view corresponds by name to "MessagesKey" (BRA_MESSAGESKEY) in the
    * brand container.
    */
   static final String VIEW_MESSAGESKEY       = "BrandMessagesKey";
   
   /** DM objects Accounts container                       */
   static final String ACC_MERCHANT           = "MerchantNumber";
   /**
    * Every container below starts with a "MerchantNumber" entry, so the merchant number is present
    * in account, batch, brand, credit, order and payment data alike.
    */
   static final String ACC_ACCOUNT            = "AccountNumber";
   static final String ACC_CURRENCY           = "Currency";
   /**
    * The payment data key for this value is "$BATCHCLOSETIME" (PD_ACC_BATCHCLOSETIME).
    */
   static final String ACC_BATCHCLOSETIME     = "BatchCloseTime";
   /** DM objects Batch container                       */
   static final String BAT_MERCHANT           = "MerchantNumber";
   /**
    * Batch rows are keyed by merchant and batch number. RC_ACCOUNT_MORE_THAN_ONE_BATCH states that
    * an account can have only one batch.
    */
   static final String BAT_BATCH              = "BatchNumber";
   static final String BAT_FIBATCHID          = "FIBatchId";
   /**
    * The batch container carries its own "Currency" entry, in addition to the one in the account
    * container.
    */
   static final String BAT_CURRENCY           = "Currency";
   /** DM objects Brand container                       */
   static final String BRA_MERCHANT           = "MerchantNumber";
   /**
    * Brand rows name their account by "AccountNumber" as well as by merchant, so a brand belongs
    * to one merchant account.
    */
   static final String BRA_ACCOUNT            = "AccountNumber";
   static final String BRA_BRANDID            = "BrandId";
   /**
    * These brand container names have no prefix, unlike the matching VIEW_ names ("BrandEnabled"
    * and so on).
    */
   static final String BRA_ENABLED            = "Enabled";
   static final String BRA_ACTIVE             = "Active";
   static final String BRA_VALID              = "Valid";
   static final String BRA_PENDING            = "Pending";
   static final String BRA_MESSAGESKEY        = "MessagesKey";
   /** DM objects Credit container                       */
   static final String CRE_MERCHANT           = "MerchantNumber";
   /**
    * A credit refers to its order by "OrderNumber", as a payment does in PAY_ORDER.
    * RC_BATCH_NULL_ORDER_FOR_CREDIT and RC_BATCH_NULL_ORDER_FOR_PAYMENT cover a credit or payment
    * added to a batch with no order attached.
    */
   static final String CRE_ORDER              = "OrderNumber";
   static final String CRE_CREDIT             = "CreditNumber";
   /**
    * Credits keep the same approval and decline names as payments, but have no AVS code entry.
    */
   static final String CRE_APPROVAL           = "AuthCode";
   static final String CRE_REASON             = "DeclineReason";
   /** DM objects Order container                       */
   static final String ORD_MERCHANT           = "MerchantNumber";
   static final String ORD_ORDER              = "OrderNumber";
   /**
    * The order container, not the payment container, holds the account number together with the
    * card details: PAN, expiry, brand and the AVS address fields.
    */
   static final String ORD_ACCOUNT            = "AccountNumber";
   /**
    * The approved amount is held on the order. The credit and payment containers have no amount
    * entry.
    */
   static final String ORD_AMOUNT             = "AmountApproved";
   static final String ORD_PAN                = "Pan";
   static final String ORD_EXPIRY             = "Expiry";
   static final String ORD_BRAND              = "Brand";
   static final String ORD_STREETADDRESS      = "StreetAddress";
   static final String ORD_CITY               = "City";
   static final String ORD_STATEPROVINCE      = "StateProvince";
   /**
    * The order keeps "Country", while the matching payment data key is "$AVS.COUNTRYCODE", so the
    * two names do not match.
    */
   static final String ORD_COUNTRY            = "Country";
   static final String ORD_POSTALCODE         = "PostalCode";
   static final String ORD_CARDHOLDER         = "CardHolder";
   /** DM objects Payment container                       */
   static final String PAY_MERCHANT           = "MerchantNumber";
   /**
    * A payment names its order by "OrderNumber" and is itself keyed by "PaymentNumber".
    * RC_BATCH_BAD_BATCH_IN_PAYMENT states that a payment can belong to only one batch.
    */
   static final String PAY_ORDER              = "OrderNumber";
   static final String PAY_PAYMENT            = "PaymentNumber";
   static final String PAY_APPROVAL           = "AuthCode";
   static final String PAY_REASON             = "DeclineReason";
   /**
    * Only the payment container has an AVS code entry. Its payment data key is "$AVSCODE"
    * (PD_PAY_AVSCODE).
    */
   static final String PAY_AVSCODE            = "AVSCode";
   
   /** Payment data fields                  */
   static final String PD_PAY_AVSCODE        = "$AVSCODE";

   /** Offline Card Brand data fields                  */
   static final String PD_OFFL_BRAND        = "$BRAND";

   /** Offline payment data fields                  */
   static final String PD_PAY_PAN             = "$PAN"; 
   /**
    * Payment data keys begin with "$" and are upper case, unlike the mixed-case column and
    * container names they correspond to. CARDEXPIRY_LENGTH_FOR_ENCRYPTION (8) and
    * PAN_LENGTH_FOR_ENCRYPTION (24) are the lengths tied to the expiry and the PAN when
    * encrypting.
    */
   static final String PD_PAY_EXPIRY          = "$EXPIRY"; 
   /**
    * PD_PAY_BRAND and PD_OFFL_BRAND are both "$BRAND", so no one can tell from the value which
    * constant supplied it.
    */
   static final String PD_PAY_BRAND           = "$BRAND"; 
   /**
    * The key is "$CARDHOLDERNAME", while the column and container name is "CardHolder".
    */
   static final String PD_PAY_CARDHOLDER      = "$CARDHOLDERNAME"; 
   /**
    * All address keys share the "$AVS." prefix. The dot is part of the key string itself.
    */
   static final String PD_PAY_STREETADDRESS   = "$AVS.STREETADDRESS";
   static final String PD_PAY_CITY            = "$AVS.CITY";
   static final String PD_PAY_STATEPROVINCE   = "$AVS.STATEPROVINCE";
   /**
    * This key ends in COUNTRYCODE, but the column and order entry it lines up with are named
    * "Country".
    */
   static final String PD_PAY_COUNTRYCODE     = "$AVS.COUNTRYCODE";
   static final String PD_PAY_POSTALCODE      = "$AVS.POSTALCODE";
   
   /** Data fields Accounts container                       */
   static final String PD_ACC_CURRENCY        = "$CURRENCY";
   /**
    * "$BATCHCLOSETIME" lines up with ACC_BATCHCLOSETIME, so the batch close time is account data
    * rather than batch data.
    */
   static final String PD_ACC_BATCHCLOSETIME  = "$BATCHCLOSETIME";
   /** Data fields Batch container                       */
   static final String PD_BC_FIBATCHID        = "$FIBATCHID";
   
   /** Off-line Authorized response data fields */
   static final String PD_OFFL_APPROVAL        = "$AUTHCODE";
   /**
    * The decline reason key is "$DECLINEREASON", which lines up with the "DeclineReason" entries
    * in the credit and payment containers.
    */
   static final String PD_OFFL_REASON          = "$DECLINEREASON";

   /** The following are return codes or "answer codes" defined in the cassette data
    * model. Special values for "Cassette Reason codes" are also defined.
   */
   
   /** Cardholder&rsquo;s address verification (AVS) response        */
   static final short RC_CASSETTE_CARDHOLDER                 = 1058;

   /** Failure reason returned                                       */
   static final short RC_CASSETTE_REASON                     = 1104;


   /**
    * Cassette has started
    */
   static final String MSG_CASSETTE_HAS_STARTED		= "1000";

   /**
    * Cassette has stopped
    */
   static final String MSG_CASSETTE_HAS_STOPPED		= "1001";

   /**
    * Method has not been implemented yet
    */
   static final String MSG_CASSETTE_METHOD_NOT_IMPLEMENTED	= "1002";

   /**
    * Bundle ID mismatch
    * RC:  20001
    */
   static final short RC_CASSETTE_BUNDLE_ID_MISMATCH         = 20001;

   /**
    * Bundle ID mismatch
    */
   static final String MSG_CASSETTE_BUNDLE_ID_MISMATCH	= "1003";

  /*************
   * ACCOUNTS *
   *************/

   /**
    * Error occurred trying to select account
    * RC:  21000
    */
   static final short RC_ACCOUNT_SELECT_SQL_FAILURE          = 21000;

   /**
    * Error occurred trying to close SQL cursor on SELECT
    * RC:  21001
    */
   static final short RC_ACCOUNT_SELECT_CLOSE_FAILURE        = 21001;

   /**
    * Error occurred trying to create a row in the account table
    * RC:  21002
    */
   static final short RC_ACCOUNT_CREATE_ROW_FAILURE          = 21002;

   /**
    * Error occurred trying to insert row into account table
    * RC:  21003
    */
   static final short RC_ACCOUNT_CREATE_SQL_FAILURE          = 21003;

   /**
    * Update attempted on non-existant row
    * RC:  21004
    */
   static final short RC_ACCOUNT_UPDATE_ROW_FAILURE          = 21004;

   /**
    * Error occurred trying to update the account table
    * RC:  21005
    */
   static final short RC_ACCOUNT_UPDATE_SQL_FAILURE          = 21005;

   /**
    * Delete attempted on non-existant row
    * RC:  21006
    */
   static final short RC_ACCOUNT_DELETE_ROW_FAILURE          = 21006;

   /**
    * Error occurred trying to do a DELETE on the account table
    * RC:  21007
    */
   static final short RC_ACCOUNT_DELETE_SQL_FAILURE          = 21007;

   /**
    * Account can only have one batch
    * RC:  21008
    */
   static final short RC_ACCOUNT_MORE_THAN_ONE_BATCH         = 21008;

   /**
    * Batch number returned in null
    * RC:  21009
    */
   static final short RC_ACCOUNT_NULL_BATCH_NUMBER           = 21009;

   /**
    * A brand cannot be created by a Brand Administrator
    * RC:  21010
    */
   static final short RC_ACCOUNT_BRAND_ADMIN                 = 21010;

  /***********
   * BATCHES *
   ***********/

   /**
    * Error occurred trying to select a row
    * RC:  22000
    */
   static final short RC_BATCH_SELECT_ROW_FAILURE            = 22000;

   /**
    * Row not found for batch number
    * RC:  22001
    */
   static final short RC_BATCH_SELECT_BATCH_MISSING          = 22001;

   /**
    * Error occurred trying to do a SELECT on the batch table
    * RC:  22002
    */
   static final short RC_BATCH_SELECT_SQL_FAILURE            = 22002;

   /**
    * Error occurred trying to close SQL cursor on SELECT
    * RC:  22003
    */
   static final short RC_BATCH_SELECT_CLOSE_FAILURE          = 22003;

   /**
    * Error occurred trying to create a row in the batch table
    * RC:  22004
    */
   static final short RC_BATCH_CREATE_ROW_FAILURE            = 22004;

   /**
    * Error occurred trying to insert row into batch table
    * RC:  22005
    */
   static final short RC_BATCH_CREATE_SQL_FAILURE            = 22005;

   /**
    * Error occurred trying to update a row in the batch table
    * RC:  22006
    */
   static final short RC_BATCH_UPDATE_ROW_FAILURE            = 22006;

   /**
    * Error occurred trying to update the batch table
    * RC:  22007
    */
   static final short RC_BATCH_UPDATE_SQL_FAILURE            = 22007;

   /**
    * Delete attempted on non-existant row
    * RC:  22008
    */
   static final short RC_BATCH_DELETE_ROW_FAILURE            = 22008;

   /**
    * Error occurred trying to do a DELETE on the batch table
    * RC:  22009
    */
   static final short RC_BATCH_DELETE_SQL_FAILURE            = 22009;

   /**
    * Tried to add a payment to a batch without first attaching an order
    * RC:  22010
    */
   static final short RC_BATCH_NULL_ORDER_FOR_PAYMENT        = 22010;

   /**
    * Tried to add a NULL payment to a batch
    * RC:  22011
    */
   static final short RC_BATCH_NULL_PAYMENT                  = 22011;

   /**
    * A payment can only belong to one batch (this one)
    * RC:  22012
    */
   static final short RC_BATCH_BAD_BATCH_IN_PAYMENT          = 22012;

   /**
    * Tried to add a credit to a batch without first attaching an order
    * RC:  22013
    */
   static final short RC_BATCH_NULL_ORDER_FOR_CREDIT         = 22013;

   /**
    * Tried to add a NULL credit to a batch
    * RC:  22014
    */
   static final short RC_BATCH_NULL_CREDIT                   = 22014;

   /**
    * A credit can only belong to one batch (this one)
    * RC:  22015
    */
   static final short RC_BATCH_BAD_BATCH_IN_CREDIT           = 22015;

   /**
    * Tried to purge a batch that was still in process
    * RC:  22016
    */
   static final short RC_BATCH_PURGE_INCOMPLETE              = 22016;

  /**********
   * ORDERS *
   **********/

   /**
    * Error occurred trying to select a row
    * RC:  23000
    */
   static final short RC_ORDER_SELECT_ROW_FAILURE            = 23000;

   /**
    * Row not found for order number
    * RC:  23001
    */
   static final short RC_ORDER_SELECT_ORDER_MISSING          = 23001;

   /**
    * Error occurred trying to do a SELECT on the order table
    * RC:  23002
    */
   static final short RC_ORDER_SELECT_SQL_FAILURE            = 23002;

   /**
    * Error occurred trying to close SQL cursor on SELECT
    * RC:  23003
    */
   static final short RC_ORDER_SELECT_CLOSE_FAILURE          = 23003;

   /**
    * Error occurred trying to create a row in the order table
    * RC:  23004
    */
   static final short RC_ORDER_CREATE_ROW_FAILURE            = 23004;

   /**
    * Error occurred trying to insert row into order table
    * RC:  23005
    */
   static final short RC_ORDER_CREATE_SQL_FAILURE            = 23005;

   /**
    * Error occurred trying to update a row in the order table
    * RC:  23006
    */
   static final short RC_ORDER_UPDATE_ROW_FAILURE            = 23006;

   /**
    * Error occurred trying to update the order table
    * RC:  23007
    */
   static final short RC_ORDER_UPDATE_SQL_FAILURE            = 23007;

   /**
    * Delete attempted on non-existant row
    * RC:  23008
    */
   static final short RC_ORDER_DELETE_ROW_FAILURE            = 23008;

   /**
    * Error occurred trying to do a DELETE on the order table
    * RC:  23009
    */
   static final short RC_ORDER_DELETE_SQL_FAILURE            = 23009;

  /************
   * PAYMENTS *
   ************/

   /**
    * Error occurred trying to select a row
    * RC:  24000
    */
   static final short RC_PAYMENT_SELECT_ROW_FAILURE          = 24000;

   /**
    * Row not found for payment number
    * RC:  24001
    */
   static final short RC_PAYMENT_SELECT_PAYMENT_MISSING      = 24001;

   /**
    * Error occurred trying to do a SELECT on the payment table
    * RC:  24002
    */
   static final short RC_PAYMENT_SELECT_SQL_FAILURE          = 24002;

   /**
    * Error occurred trying to close SQL cursor on SELECT
    * RC:  24003
    */
   static final short RC_PAYMENT_SELECT_CLOSE_FAILURE        = 24003;

   /**
    * Error occurred trying to create a row in the payment table
    * RC:  24004
    */
   static final short RC_PAYMENT_CREATE_ROW_FAILURE          = 24004;

   /**
    * Error occurred trying to insert row into payment table
    * RC:  24005
    */
   static final short RC_PAYMENT_CREATE_SQL_FAILURE          = 24005;

   /**
    * Error occurred trying to update a row in the payment table
    * RC:  24006
    */
   static final short RC_PAYMENT_UPDATE_ROW_FAILURE          = 24006;

   /**
    * Error occurred trying to update the payment table
    * RC:  24007
    */
   static final short RC_PAYMENT_UPDATE_SQL_FAILURE          = 24007;

   /**
    * Delete attempted on non-existant row
    * RC:  24008
    */
   static final short RC_PAYMENT_DELETE_ROW_FAILURE          = 24008;

   /**
    * Error occurred trying to do a DELETE on the payment table
    * RC:  24009
    */
   static final short RC_PAYMENT_DELETE_SQL_FAILURE          = 24009;

  /***********
   * CREDITS *
   ***********/

   /**
    * Error occurred trying to select a row
    * RC:  25000
    */
   static final short RC_CREDIT_SELECT_ROW_FAILURE           = 25000;

   /**
    * Row not found for credit number
    * RC:  25001
    */
   static final short RC_CREDIT_SELECT_CREDIT_MISSING        = 25001;

   /**
    * Error occurred trying to do a SELECT on the credit table
    * RC:  25002
    */
   static final short RC_CREDIT_SELECT_SQL_FAILURE           = 25002;

   /**
    * Error occurred trying to close SQL cursor on SELECT
    * RC:  25003
    */
   static final short RC_CREDIT_SELECT_CLOSE_FAILURE         = 25003;

   /**
    * Error occurred trying to create a row in the credit table
    * RC:  25004
    */
   static final short RC_CREDIT_CREATE_ROW_FAILURE           = 25004;

   /**
    * Error occurred trying to insert row into credit table
    * RC:  25005
    */
   static final short RC_CREDIT_CREATE_SQL_FAILURE           = 25005;

   /**
    * Error occurred trying to update a row in the credit table
    * RC:  25006
    */
   static final short RC_CREDIT_UPDATE_ROW_FAILURE           = 25006;

   /**
    * Error occurred trying to update the credit table
    * RC:  25007
    */
   static final short RC_CREDIT_UPDATE_SQL_FAILURE           = 25007;

   /**
    * Delete attempted on non-existant row
    * RC:  25008
    */
   static final short RC_CREDIT_DELETE_ROW_FAILURE           = 25008;

   /**
    * Error occurred trying to do a DELETE on the credit table
    * RC:  25009
    */
   static final short RC_CREDIT_DELETE_SQL_FAILURE           = 25009;

  /****************
   * QUERY VIEWS *
   ***************/

   /**
    * Error occurred trying to get information from the order view
    * RC:  26000
    */
   static final short RC_QUERY_ORD_SELECT_SQL_FAILURE        = 26000;

   /**
    * Error occurred trying to get information from the payment view
    * RC:  26001
    */
   static final short RC_QUERY_PAY_SELECT_SQL_FAILURE        = 26001;

   /**
    * Error occurred trying to get information from the credit view
    * RC:  26002
    */
   static final short RC_QUERY_CRE_SELECT_SQL_FAILURE        = 26002;

   /**
    * Error occurred trying to get information from the batch view
    * RC:  26003
    */
   static final short RC_QUERY_BAT_SELECT_SQL_FAILURE        = 26003;

   /**
    * Error occurred trying to get information from the account view
    * RC:  26004
    */
   static final short RC_QUERY_ACC_SELECT_SQL_FAILURE        = 26004;


   /**
    * Error occurred trying to select account
    */
   static final String MSG_ACCOUNT_SELECT_SQL_FAILURE        = "2000";

   /**
    * Error occurred trying to close SQL cursor on SELECT
    */
   static final String MSG_ACCOUNT_SELECT_CLOSE_FAILURE      = "2001";

   /**
    * More than one account found where only one was expected
    */
   static final String MSG_ACCOUNT_MULTIPLE_ACCOUNTS         = "2002";
   
   /**
    * Error occurred trying to create a row in the account table
    */
   static final String MSG_ACCOUNT_CREATE_ROW_FAILURE        = "2003";

   /**
    * Error occurred trying to insert row into account table
    */
   static final String MSG_ACCOUNT_CREATE_SQL_FAILURE        = "2004";

   /**
    * Update attempted on non-existant row
    */
   static final String MSG_ACCOUNT_UPDATE_ROW_FAILURE        = "2005";

   /**
    * Error occurred trying to update the account table
    */
   static final String MSG_ACCOUNT_UPDATE_SQL_FAILURE        = "2006";

   /**
    * Delete attempted on non-existant row
    */
   static final String MSG_ACCOUNT_DELETE_ROW_FAILURE        = "2007";

   /**
    * Error occurred trying to do a DELETE on the account table
    */
   static final String MSG_ACCOUNT_DELETE_SQL_FAILURE        = "2008";

   /**
    * Account can only have one batch
    */
   static final String MSG_ACCOUNT_MORE_THAN_ONE_BATCH       = "2009";

   /**
    * Batch number returned is null
    */
   static final String MSG_ACCOUNT_NULL_BATCH_NUMBER         = "2010";


   /**
    * Error occurred trying to do a SELECT on the batch table
    */
   static final String MSG_BATCH_SELECT_SQL_FAILURE          = "3002";

   /**
    * Error occurred trying to select row
    */
   static final String MSG_BATCH_SELECT_ROW_FAILURE          = "3000";

   /**
    * No batch was found for the supplied retrieval criteria
    */
   static final String MSG_BATCH_SELECT_BATCH_MISSING        = "3001";

   /**
    * Error occurred trying to close SQL cursor on SELECT
    */
   static final String MSG_BATCH_SELECT_CLOSE_FAILURE        = "3003";

   /**
    * Error occurred trying to create a row in the batch table
    */
   static final String MSG_BATCH_CREATE_ROW_FAILURE          = "3004";

   /**
    * Error occurred trying to insert row into batch table
    */
   static final String MSG_BATCH_CREATE_SQL_FAILURE          = "3005";

   /**
    * Error occurred trying to update a row in the batch table
    */
   static final String MSG_BATCH_UPDATE_ROW_FAILURE          = "3006";

   /**
    * Error occurred trying to update the batch table
    */
   static final String MSG_BATCH_UPDATE_SQL_FAILURE          = "3007";

   /**
    * Delete attempted on non-existant row in the batch table
    */
   static final String MSG_BATCH_DELETE_ROW_FAILURE          = "3008";

   /**
    * Error occurred trying to do a DELETE on the batch table
    */
   static final String MSG_BATCH_DELETE_SQL_FAILURE          = "3009";

   /**
    * Tried to add a payment to a batch without first attaching an order
    */
   static final String MSG_BATCH_NULL_ORDER_FOR_PAYMENT      = "3010";

   /**
    * Tried to add a NULL payment to a batch
    */
   static final String MSG_BATCH_NULL_PAYMENT                = "3011";

   /**
    * A payment can only belong to one batch (this one)
    */
   static final String MSG_BATCH_BAD_BATCH_IN_PAYMENT        = "3012";

   /**
    * Tried to add a credit to a batch without first attaching an order
    */
   static final String MSG_BATCH_NULL_ORDER_FOR_CREDIT       = "3013";

   /**
    * Tried to add a NULL credit to a batch
    */
   static final String MSG_BATCH_NULL_CREDIT                 = "3014";

   /**
    * A credit can only belong to one batch (this one)
    */
   static final String MSG_BATCH_BAD_BATCH_IN_CREDIT         = "3015";

   /**
    * Error occurred trying to reverse a deposit in the batch
    */
   static final String MSG_BATCH_DEPOSIT_REVERSAL_FAILURE    = "3016";

   /**
    * Error occurred trying to retrieve a payment of the batch
    */
   static final String MSG_BATCH_PAYMENT_RETRIEVAL_FAILURE   = "3017";

   /**
    * Error occurred trying to reverse a refund in the batch
    */
   static final String MSG_BATCH_REFUND_REVERSAL_FAILURE     = "3018";

   /**
    * Error occurred trying to retrieve a credit of the batch
    */
   static final String MSG_BATCH_CREDIT_RETRIEVAL_FAILURE    = "3019";



   /**
    * Error occurred trying to do a SELECT on the order table
    */
   static final String MSG_ORDER_SELECT_SQL_FAILURE          = "4002";

   /**
    * Error occurred trying to select a row
    */
   static final String MSG_ORDER_SELECT_ROW_FAILURE          = "4000";

   /**
    * No order was found for the supplied retrieval criteria
    */
   static final String MSG_ORDER_SELECT_ORDER_MISSING        = "4001";

   /**
    * Error occurred trying to close SQL cursor on SELECT
    */
   static final String MSG_ORDER_SELECT_CLOSE_FAILURE        = "4003";

   /**
    * Error occurred trying to create a row in the order table
    */
   static final String MSG_ORDER_CREATE_ROW_FAILURE          = "4004";

   /**
    * Error occurred trying to insert row into order table
    */
   static final String MSG_ORDER_CREATE_SQL_FAILURE          = "4005";

   /**
    * Error occurred trying to update a row in the order table
    */
   static final String MSG_ORDER_UPDATE_ROW_FAILURE          = "4006";

   /**
    * Error occurred trying to update the order table
    */
   static final String MSG_ORDER_UPDATE_SQL_FAILURE          = "4007";

   /**
    * Delete attempted on non-existant row in the order table
    */
   static final String MSG_ORDER_DELETE_ROW_FAILURE          = "4008";

   /**
    * Error occurred trying to do a DELETE on the order table
    */
   static final String MSG_ORDER_DELETE_SQL_FAILURE          = "4009";

   /**
    * Order cannot be closed because payment is not closed
    */
   static final String MSG_ORDER_CLOSE_PAYMENT_STATE_ERROR   = "4010";

   /**
    * Order cannot be closed because credit is not closed
    */
   static final String MSG_ORDER_CLOSE_CREDIT_STATE_ERROR    = "4011";


   /**
    * Error occurred trying to do a SELECT on the payment table
    */
   static final String MSG_PAYMENT_SELECT_SQL_FAILURE        = "5002";

   /**
    * Error occurred trying to select row
    */
   static final String MSG_PAYMENT_SELECT_ROW_FAILURE        = "5000";

   /**
    * No payment found for the supplied retrieval criteria
    */
   static final String MSG_PAYMENT_SELECT_PAYMENT_MISSING    = "5001";

   /**
    * Error occurred trying to close SQL cursor on SELECT
    */
   static final String MSG_PAYMENT_SELECT_CLOSE_FAILURE      = "5003";

   /**
    * Error occurred trying to create a row in the payment table
    */
   static final String MSG_PAYMENT_CREATE_ROW_FAILURE        = "5004";

   /**
    * Error occurred trying to insert row into payment table
    */
   static final String MSG_PAYMENT_CREATE_SQL_FAILURE        = "5005";

   /**
    * Error occurred trying to update a row in the payment table
    */
   static final String MSG_PAYMENT_UPDATE_ROW_FAILURE        = "5006";

   /**
    * Error occurred trying to update the payment table
    */
   static final String MSG_PAYMENT_UPDATE_SQL_FAILURE        = "5007";

   /**
    * Delete attempted on non-existant row in the payment table
    */
   static final String MSG_PAYMENT_DELETE_ROW_FAILURE        = "5008";

   /**
    * Error occurred trying to do a DELETE on the payment table
    */
   static final String MSG_PAYMENT_DELETE_SQL_FAILURE        = "5009";

   /**
    * Close operation attempted while payment is in wrong state for action
    */
   static final String MSG_PAYMENT_CLOSE_STATE_ERROR         = "5010";



   /**
    * Error occurred trying to do a SELECT on the credit table
    */
   static final String MSG_CREDIT_SELECT_SQL_FAILURE         = "6002";

   /**
    * Error occurred trying to select row
    */
   static final String MSG_CREDIT_SELECT_ROW_FAILURE         = "6000";

   /**
    * No credit found for the supplied retrieval criteria
    */
   static final String MSG_CREDIT_SELECT_CREDIT_MISSING      = "6001";

   /**
    * Error occurred trying to close SQL cursor on SELECT
    */
   static final String MSG_CREDIT_SELECT_CLOSE_FAILURE       = "6003";

   /**
    * Error occurred trying to create a row in the credit table
    */
   static final String MSG_CREDIT_CREATE_ROW_FAILURE         = "6004";

   /**
    * Error occurred trying to insert row into credit table
    */
   static final String MSG_CREDIT_CREATE_SQL_FAILURE         = "6005";

   /**
    * Error occurred trying to update a row in the credit table
    */
   static final String MSG_CREDIT_UPDATE_ROW_FAILURE         = "6006";

   /**
    * Error occurred trying to update the credit table
    */
   static final String MSG_CREDIT_UPDATE_SQL_FAILURE         = "6007";

   /**
    * Delete attempted on non-existant row in the credit table
    */
   static final String MSG_CREDIT_DELETE_ROW_FAILURE         = "6008";

   /**
    * Error occurred trying to do a DELETE on the credit table
    */
   static final String MSG_CREDIT_DELETE_SQL_FAILURE         = "6009";

   /**
    * Close operation attempted while credit is in wrong state for action
    */
   static final String MSG_CREDIT_CLOSE_STATE_ERROR          = "6010";

  /******************
   * BRAND MESSAGES *
   ******************/


   /**
    * Error occurred trying to create a row in the brand table
    */
   static final String MSG_BRAND_CREATE_ROW_FAILURE          = "6100";

   /**
    * Error occurred trying to update a row in the brand table
    */
   static final String MSG_BRAND_UPDATE_ROW_FAILURE          = "6101";

   /**
    * Error occurred trying to delete a row in the brand table
    */
   static final String MSG_BRAND_DELETE_ROW_FAILURE          = "6102";

   /**
    * Error occurred trying to do a SELECT on the brand table
    */
   static final String MSG_BRAND_SELECT_SQL_FAILURE         = "6103";

  /*****************
   * QUERY ACTIONS *
   *****************/

   /**
    * Error occurred trying to get information from the order view
    */
   static final String MSG_QUERY_ORD_SELECT_SQL_FAILURE      = "7000";

   /**
    * Error occurred trying to get information from the payment view
    */
   static final String MSG_QUERY_PAY_SELECT_SQL_FAILURE      = "7001";

   /**
    * Error occurred trying to get information from the credit view
    */
   static final String MSG_QUERY_CRE_SELECT_SQL_FAILURE      = "7002";

   /**
    * Error occurred trying to get information from the batch view
    */
   static final String MSG_QUERY_BAT_SELECT_SQL_FAILURE      = "7003";

   /**
    * Error occurred trying to get information from the account view
    */
   static final String MSG_QUERY_ACC_SELECT_SQL_FAILURE      = "7004";


   /**
    * Maximum length of Pan used to get Primary Account Number (PAN) to be encrypted.
    */
   final static int PAN_LENGTH_FOR_ENCRYPTION = 24;   

   /**
    * Length of CardExpiry used to get Card Expiry to be encrypted.
    */
   final static int CARDEXPIRY_LENGTH_FOR_ENCRYPTION = 8;   


}
