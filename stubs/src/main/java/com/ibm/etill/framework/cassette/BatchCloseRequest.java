// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.ParameterTable;

/** Close a batch. The connection is the one the request came on, null for the server's own requests. */
public class BatchCloseRequest extends BatchRequest {

    public BatchCloseRequest(ETillConnection connection, Batch batch, ParameterTable parameters,
                             ParameterTable protocolData) {
        super(parameters, protocolData, batch);
    }
}
