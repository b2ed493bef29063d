// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.cassette.CassetteWorkItem;

/** A work item and the time, in epoch milliseconds, at which the timer runs it. */
public class TimeableTransaction {

    private final CassetteWorkItem workItem;
    private final long time;

    public TimeableTransaction(CassetteWorkItem workItem, long time) {
        this.workItem = workItem;
        this.time = time;
    }

    public CassetteWorkItem getWorkItem() { return workItem; }

    public long getTime() { return time; }
}
