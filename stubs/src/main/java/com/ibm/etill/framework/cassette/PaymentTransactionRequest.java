// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Transaction;

/** A request on one payment or credit of an order, for an amount. */
public abstract class PaymentTransactionRequest extends OrderRequest {

    private final Transaction transaction;
    private final Amount amount;

    protected PaymentTransactionRequest(ParameterTable parameters, ParameterTable protocolData, Order order,
                                        Transaction transaction, Amount amount) {
        super(parameters, protocolData, order);
        this.transaction = transaction;
        this.amount = amount;
    }

    /** The payment or credit the request acts on. */
    public Transaction getTransaction() { return transaction; }

    public Amount getAmount() { return amount; }
}
