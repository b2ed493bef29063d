// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.ParameterTable;

/** A request of the payment API: the framework's parameters and the cassette's protocol data. */
public abstract class APIRequest extends CassetteRequest {

    private final ParameterTable parameters;
    private final ParameterTable protocolData;

    protected APIRequest(int token, ParameterTable parameters, ParameterTable protocolData) {
        super(token);
        this.parameters = parameters;
        this.protocolData = protocolData;
    }

    ParameterTable getParameters() { return parameters; }

    public ParameterTable getProtocolData() { return protocolData; }
}
