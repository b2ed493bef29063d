// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;

public class ReceivePaymentRequest extends OrderRequest {

    public ReceivePaymentRequest(ParameterTable parameters, ParameterTable protocolData, Order order) {
        super(parameters, protocolData, order);
    }
}
