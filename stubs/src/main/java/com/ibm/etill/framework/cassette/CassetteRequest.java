// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

/** A request to a cassette. Admin requests carry their command's token; the others carry 0. */
public abstract class CassetteRequest {

    private final int token;

    protected CassetteRequest(int token) {
        this.token = token;
    }

    public int getToken() { return token; }
}
