package com.ibm.etill.offlinecardcassette;

/**
 * Return codes are shorts grouped by extension: 20001 is shared, Account uses 21xxx, Batch 22xxx,
 * Order 23xxx, Payment 24xxx, Credit 25xxx and queries 26xxx. New codes must stay at or below
 * 32767, or they don't compile as shorts.
 */
public interface OfflineCardReturnCodes 
{

   // -------------------------------------
   // OfflineCardCassette extension errors
   // -------------------------------------  

   // error for invoked extensions from other cassettes 
   public static final short RC_BUNDLE_ID_MISMATCH = 20001;       // extension requested on wrong bundle id

   // error codes for Account extension
   public static final short RC_ACCOUNT_SELECT_SQL_FAILURE = 21000;   // failure reading rows in Account.selectWhere
   public static final short RC_ACCOUNT_SELECT_CLOSE_FAILURE = 21001; // failure closing cursor in Account.selectWhere
   public static final short RC_ACCOUNT_CREATE_ROW_FAILURE = 21002;   // failure creating row for Account
   public static final short RC_ACCOUNT_CREATE_SQL_FAILURE = 21003;   // SQL failure creating row for Account
   public static final short RC_ACCOUNT_UPDATE_ROW_FAILURE = 21004;      // failure updating row for Account
   public static final short RC_ACCOUNT_UPDATE_SQL_FAILURE = 21005; // SQL failure updating row for Account
   public static final short RC_ACCOUNT_DELETE_ROW_FAILURE = 21006; // no rows affected in Account.delete
   public static final short RC_ACCOUNT_DELETE_SQL_FAILURE = 21007;  // SQL failure in Account.delete

   /**
    * Account codes from 21009 report bad input or state rather than database errors.
    */
   public static final short RC_ACCOUNT_NULL_BATCH_NUMBER = 21009;   // batch number is null
   public static final short RC_ACCOUNT_BRAND_ADMIN = 21010;         // admin is null in processAccount

   // error codes for Batch extension
   public static final short RC_BATCH_SELECT_SQL_FAILURE = 22002;    // failure reading row in Batch.selectWhere
   /**
    * Batch database codes start at 22002; the select, create, update and delete pairs follow in
    * that order.
    */
   public static final short RC_BATCH_SELECT_CLOSE_FAILURE = 22003;  // failure closing cursor in Batch.selectWhere
   public static final short RC_BATCH_CREATE_SQL_FAILURE = 22005;    // SQL failure creating row for Batch
   public static final short RC_BATCH_UPDATE_ROW_FAILURE = 22006;       // failure updating row for batch
   public static final short RC_BATCH_UPDATE_SQL_FAILURE = 22007;    // SQL failure updating row for batch
   public static final short RC_BATCH_DELETE_ROW_FAILURE = 22008;    // no rows affected in Batch.delete
   public static final short RC_BATCH_DELETE_SQL_FAILURE = 22009;    // SQL failure affected

   /**
    * Batch codes from 22010 come from processPayment and processCredit argument checks, paired as
    * null order, null item, bad batch.
    */
   public static final short RC_BATCH_NULL_ORDER_FOR_PAYMENT = 22010; // order is null in Batch.processPayment
   public static final short RC_BATCH_NULL_PAYMENT = 22011;          // payment is null in Batch.processPayment
   public static final short RC_BATCH_BAD_BATCH_IN_PAYMENT = 22012;  // payment has null or wrong batch in Batch.processPayment
   public static final short RC_BATCH_NULL_ORDER_FOR_CREDIT = 22013; // order is null in Batch.processCredit
   public static final short RC_BATCH_NULL_CREDIT = 22014;           // credit is null in Batch.processCredit
   public static final short RC_BATCH_BAD_BATCH_IN_CREDIT = 22015;   // credit has null or wrong batch in Batch.processCredit

   /**
    * Batch.processPayment and processCredit do not raise this code; it refuses a purge while
    * orders are incomplete.
    */
   public static final short RC_BATCH_PURGE_INCOMPLETE=22016; // batch contains incomplete orders, cannot be purged


   // error codes for Order extension
   public static final short RC_ORDER_SELECT_ORDER_MISSING = 23001;   // failure reading rows in Order.selectWhere because None
   public static final short RC_ORDER_SELECT_SQL_FAILURE = 23002;     // failure reading rows in Order.selectWhere
   public static final short RC_ORDER_SELECT_CLOSE_FAILURE = 23003;   // failure closing cursor in Order.selectWhere
   public static final short RC_ORDER_CREATE_ROW_FAILURE = 23004;     // failure creating row for Order
   public static final short RC_ORDER_CREATE_SQL_FAILURE = 23005;     // SQL failure creating row for Order
   public static final short RC_ORDER_UPDATE_ROW_FAILURE = 23006;        // failure updating row for order
   public static final short RC_ORDER_UPDATE_SQL_FAILURE = 23007;    // SQL failure updating row for order
   public static final short RC_ORDER_DELETE_ROW_FAILURE = 23008;    // failure deleting row for order
   public static final short RC_ORDER_DELETE_SQL_FAILURE = 23009;    // SQL failure deleting row for order

   // error codes for Payment extension
   public static final short RC_PAYMENT_SELECT_ROW_FAILURE = 24000;   // failure reading rows in Payment.selectWhere
   /**
    * Both 24000 and 24001 are raised from Payment.selectWhere, so the comment alone does not tell
    * them apart.
    */
   public static final short RC_PAYMENT_SELECT_PAYMENT_MISSING = 24001; // failure reading rows in Payment.selectWhere
   public static final short RC_PAYMENT_SELECT_SQL_FAILURE = 24002;   // SQL failure reading rows in Payment.selectWhere
   public static final short RC_PAYMENT_SELECT_CLOSE_FAILURE = 24003; // failure closing cursor in Payment.selectWhere
   public static final short RC_PAYMENT_CREATE_ROW_FAILURE = 24004;   // failure creating row for Payment
   public static final short RC_PAYMENT_CREATE_SQL_FAILURE = 24005;   // SQL failure creating row for Payment
   public static final short RC_PAYMENT_UPDATE_SQL_FAILURE = 24007;      // SQL failure updating row for payment
   public static final short RC_PAYMENT_DELETE_SQL_FAILURE = 24009;    // SQL failure deleting row for payment


   // error codes for Credit extension
   public static final short RC_CREDIT_SELECT_CREDIT_MISSING = 25001;  // failure reading rows in Credit.selectWhere
   public static final short RC_CREDIT_SELECT_SQL_FAILURE = 25002;     // SQL failure reading rows in Credit.selectWhere
   public static final short RC_CREDIT_SELECT_CLOSE_FAILURE = 25003;   // failure closing cursor in Credit.selectWhere
   public static final short RC_CREDIT_CREATE_SQL_FAILURE = 25005;     // SQL failure creating row for Credit
   public static final short RC_CREDIT_UPDATE_ROW_FAILURE = 25006;       // failure updating row for credit
   public static final short RC_CREDIT_UPDATE_SQL_FAILURE = 25007;    // SQL failure updating row for credit
   public static final short RC_CREDIT_DELETE_ROW_FAILURE = 25008;     // failure deleting row for credit
   public static final short RC_CREDIT_DELETE_SQL_FAILURE = 25009;   // SQL failure affected
   
    /**
     * One select-failure code for each query target, numbered in this order; new targets continue
     * from 26005.
     */
    public static final short RC_QUERY_ORD_SELECT_SQL_FAILURE     = 26000;
    public static final short RC_QUERY_PAY_SELECT_SQL_FAILURE     = 26001;
    public static final short RC_QUERY_CRE_SELECT_SQL_FAILURE     = 26002;
    public static final short RC_QUERY_BAT_SELECT_SQL_FAILURE     = 26003;
    public static final short RC_QUERY_ACC_SELECT_SQL_FAILURE     = 26004;  

}
