// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.payapi;

/** Ends an operation with a primary and a secondary return code. */
public class ETillAbortOperation extends Exception {

    private final short primaryRC;
    private final short secondaryRC;

    public ETillAbortOperation(short primaryRC, short secondaryRC) {
        super("return codes " + primaryRC + "/" + secondaryRC);
        this.primaryRC = primaryRC;
        this.secondaryRC = secondaryRC;
    }

    public short getPrimaryRC() { return primaryRC; }

    public short getSecondaryRC() { return secondaryRC; }
}
