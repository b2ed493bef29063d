// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

/** Work a cassette queues on the server's timer; the timer calls doYourWork when its time comes. */
public abstract class CassetteWorkItem extends CassetteRequest {

    protected CassetteWorkItem(int token, Cassette cassette) {
        super(token);
    }

    public abstract void doYourWork();
}
