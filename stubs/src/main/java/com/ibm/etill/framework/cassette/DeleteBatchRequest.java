// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.ParameterTable;

public class DeleteBatchRequest extends BatchRequest {

    public DeleteBatchRequest(ParameterTable parameters, ParameterTable protocolData, Batch batch) {
        super(parameters, protocolData, batch);
    }
}
