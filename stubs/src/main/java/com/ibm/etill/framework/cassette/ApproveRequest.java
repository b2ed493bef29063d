// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Transaction;

/** Approve a payment; with the deposit flag, deposit it too. */
public class ApproveRequest extends PaymentTransactionRequest {

    private final boolean depositFlag;

    public ApproveRequest(ParameterTable parameters, ParameterTable protocolData, Order order,
                          Transaction transaction, Amount amount, boolean depositFlag) {
        super(parameters, protocolData, order, transaction, amount);
        this.depositFlag = depositFlag;
    }

    public boolean getDepositFlag() { return depositFlag; }
}
