// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.ParameterTable;

/** A request on a batch. */
public abstract class BatchRequest extends APIRequest {

    private final Batch batch;

    protected BatchRequest(ParameterTable parameters, ParameterTable protocolData, Batch batch) {
        super(0, parameters, protocolData);
        this.batch = batch;
    }

    public Batch getBatch() { return batch; }
}
