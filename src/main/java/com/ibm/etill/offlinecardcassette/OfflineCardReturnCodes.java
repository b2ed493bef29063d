package com.ibm.etill.offlinecardcassette;

/**
 * Return codes are shorts grouped by extension: 20001 is shared, Account uses 21xxx, Batch 22xxx,
 * Order 23xxx, Payment 24xxx, Credit 25xxx and queries 26xxx. New codes must stay at or below
 * 32767, or the short cast wraps them to negative values.
 */
public interface OfflineCardReturnCodes 
{

   // -------------------------------------
   // OfflineCardCassette extension errors
   // -------------------------------------  

   // error for invoked extensions from other cassettes 
   public static final short RC_BUNDLE_ID_MISMATCH = (short) 20001;       // extension requested on wrong bundle id

   // error codes for Account extension
   public static final short RC_ACCOUNT_SELECT_SQL_FAILURE = (short) 21000;   // failure reading rows in Account.selectWhere
   public static final short RC_ACCOUNT_SELECT_CLOSE_FAILURE = (short) 21001; // failure closing cursor in Account.selectWhere
   public static final short RC_ACCOUNT_CREATE_ROW_FAILURE = (short) 21002;   // failure creating row for Account
   public static final short RC_ACCOUNT_CREATE_SQL_FAILURE = (short) 21003;   // SQL failure creating row for Account
   public static final short RC_ACCOUNT_UPDATE_ROW_FAILURE = (short) 21004;      // failure updating row for Account
   public static final short RC_ACCOUNT_UPDATE_SQL_FAILURE = (short) 21005; // SQL failure updating row for Account
   public static final short RC_ACCOUNT_DELETE_ROW_FAILURE = (short) 21006; // no rows affected in Account.delete
   public static final short RC_ACCOUNT_DELETE_SQL_FAILURE = (short) 21007;  // SQL failure in Account.delete

   /**
    * Account codes from 21009 report bad input or state rather than database errors.
    */
   public static final short RC_ACCOUNT_NULL_BATCH_NUMBER = (short) 21009;   // batch number is null
   public static final short RC_ACCOUNT_BRAND_ADMIN = (short) 21010;         // admin is null in processAccount

   // error codes for Batch extension
   public static final short RC_BATCH_SELECT_SQL_FAILURE = (short) 22002;    // failure reading row in Batch.selectWhere
   /**
    * Batch database codes start at 22002; the select, create, update and delete pairs follow in
    * that order.
    */
   public static final short RC_BATCH_SELECT_CLOSE_FAILURE = (short) 22003;  // failure closing cursor in Batch.selectWhere
   public static final short RC_BATCH_CREATE_SQL_FAILURE = (short) 22005;    // SQL failure creating row for Batch
   public static final short RC_BATCH_UPDATE_ROW_FAILURE = (short) 22006;       // failure updating row for batch
   public static final short RC_BATCH_UPDATE_SQL_FAILURE = (short) 22007;    // SQL failure updating row for batch
   public static final short RC_BATCH_DELETE_ROW_FAILURE = (short) 22008;    // no rows affected in Batch.delete
   public static final short RC_BATCH_DELETE_SQL_FAILURE = (short) 22009;    // SQL failure affected

   /**
    * Batch codes from 22010 come from processPayment and processCredit argument checks, paired as
    * null order, null item, bad batch.
    */
   public static final short RC_BATCH_NULL_ORDER_FOR_PAYMENT = (short) 22010; // order is null in Batch.processPayment
   public static final short RC_BATCH_NULL_PAYMENT = (short) 22011;          // payment is null in Batch.processPayment
   public static final short RC_BATCH_BAD_BATCH_IN_PAYMENT = (short) 22012;  // payment has null or wrong batch in Batch.processPayment
   public static final short RC_BATCH_NULL_ORDER_FOR_CREDIT = (short) 22013; // order is null in Batch.processCredit
   public static final short RC_BATCH_NULL_CREDIT = (short) 22014;           // credit is null in Batch.processCredit
   public static final short RC_BATCH_BAD_BATCH_IN_CREDIT = (short) 22015;   // credit has null or wrong batch in Batch.processCredit

   /**
    * Batch.processPayment and processCredit do not raise this code; it refuses a purge while
    * orders are incomplete.
    */
   public static final short RC_BATCH_PURGE_INCOMPLETE=(short) 22016; // batch contains incomplete orders, cannot be purged


   // error codes for Order extension
   public static final short RC_ORDER_SELECT_ORDER_MISSING = (short) 23001;   // failure reading rows in Order.selectWhere because None
   public static final short RC_ORDER_SELECT_SQL_FAILURE = (short) 23002;     // failure reading rows in Order.selectWhere
   public static final short RC_ORDER_SELECT_CLOSE_FAILURE = (short) 23003;   // failure closing cursor in Order.selectWhere
   public static final short RC_ORDER_CREATE_ROW_FAILURE = (short) 23004;     // failure creating row for Order
   public static final short RC_ORDER_CREATE_SQL_FAILURE = (short) 23005;     // SQL failure creating row for Order
   public static final short RC_ORDER_UPDATE_ROW_FAILURE = (short) 23006;        // failure updating row for order
   public static final short RC_ORDER_UPDATE_SQL_FAILURE = (short) 23007;    // SQL failure updating row for order
   public static final short RC_ORDER_DELETE_ROW_FAILURE = (short) 23008;    // failure deleting row for order
   public static final short RC_ORDER_DELETE_SQL_FAILURE = (short) 23009;    // SQL failure deleting row for order

   // error codes for Payment extension
   public static final short RC_PAYMENT_SELECT_ROW_FAILURE = (short) 24000;   // failure reading rows in Payment.selectWhere
   /**
    * Both 24000 and 24001 are raised from Payment.selectWhere, so the comment alone does not tell
    * them apart.
    */
   public static final short RC_PAYMENT_SELECT_PAYMENT_MISSING = (short) 24001; // failure reading rows in Payment.selectWhere
   public static final short RC_PAYMENT_SELECT_SQL_FAILURE = (short) 24002;   // SQL failure reading rows in Payment.selectWhere
   public static final short RC_PAYMENT_SELECT_CLOSE_FAILURE = (short) 24003; // failure closing cursor in Payment.selectWhere
   public static final short RC_PAYMENT_CREATE_ROW_FAILURE = (short) 24004;   // failure creating row for Payment
   public static final short RC_PAYMENT_CREATE_SQL_FAILURE = (short) 24005;   // SQL failure creating row for Payment
   public static final short RC_PAYMENT_UPDATE_SQL_FAILURE = (short) 24007;      // SQL failure updating row for payment
   public static final short RC_PAYMENT_DELETE_SQL_FAILURE = (short) 24009;    // SQL failure deleting row for payment


   // error codes for Credit extension
   public static final short RC_CREDIT_SELECT_CREDIT_MISSING = (short) 25001;  // failure reading rows in Credit.selectWhere
   public static final short RC_CREDIT_SELECT_SQL_FAILURE = (short) 25002;     // SQL failure reading rows in Credit.selectWhere
   public static final short RC_CREDIT_SELECT_CLOSE_FAILURE = (short) 25003;   // failure closing cursor in Credit.selectWhere
   public static final short RC_CREDIT_CREATE_SQL_FAILURE = (short) 25005;     // SQL failure creating row for Credit
   public static final short RC_CREDIT_UPDATE_ROW_FAILURE = (short) 25006;       // failure updating row for credit
   public static final short RC_CREDIT_UPDATE_SQL_FAILURE = (short) 25007;    // SQL failure updating row for credit
   public static final short RC_CREDIT_DELETE_ROW_FAILURE = (short) 25008;     // failure deleting row for credit
   public static final short RC_CREDIT_DELETE_SQL_FAILURE = (short) 25009;   // SQL failure affected
   
    /**
     * One select-failure code for each query target, numbered in this order; new targets continue
     * from 26005.
     */
    public static final short RC_QUERY_ORD_SELECT_SQL_FAILURE     = (short) 26000;
    public static final short RC_QUERY_PAY_SELECT_SQL_FAILURE     = (short) 26001;
    public static final short RC_QUERY_CRE_SELECT_SQL_FAILURE     = (short) 26002;
    public static final short RC_QUERY_BAT_SELECT_SQL_FAILURE     = (short) 26003;
    public static final short RC_QUERY_ACC_SELECT_SQL_FAILURE     = (short) 26004;  

}
