// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Transaction;

public class RefundReversalRequest extends PaymentTransactionRequest {

    public RefundReversalRequest(ParameterTable parameters, ParameterTable protocolData, Order order,
                       Transaction transaction, Amount amount) {
        super(parameters, protocolData, order, transaction, amount);
    }
}
