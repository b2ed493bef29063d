// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

/** A request read from a cassette's own protocol connection. */
public abstract class ProtocolRequest extends CassetteRequest {

    protected ProtocolRequest(int token) {
        super(token);
    }
}
