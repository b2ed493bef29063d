// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;

/** A request on an order. */
public abstract class OrderRequest extends APIRequest {

    private final Order order;

    protected OrderRequest(ParameterTable parameters, ParameterTable protocolData, Order order) {
        super(0, parameters, protocolData);
        this.order = order;
    }

    public Order getOrder() { return order; }
}
