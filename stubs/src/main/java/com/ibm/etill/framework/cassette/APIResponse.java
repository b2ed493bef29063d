// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

/** The answer to an API request: a primary and a secondary return code, both -1 until set. */
public class APIResponse extends CassetteResponse {

    private short primaryRC = -1;
    private short secondaryRC = -1;

    /** The request is the one answered; the stand-in keeps nothing of it. */
    public APIResponse(CassetteRequest request) {
    }

    public void setReturnCodes(short primaryRC, short secondaryRC) {
        this.primaryRC = primaryRC;
        this.secondaryRC = secondaryRC;
    }

    public short getPrimaryRC() { return primaryRC; }

    public short getSecondaryRC() { return secondaryRC; }
}
