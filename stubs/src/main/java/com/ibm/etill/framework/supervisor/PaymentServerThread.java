// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.archive.CommitPoint;

/** A thread of the server, seen from the cassette. */
public final class PaymentServerThread {

    private PaymentServerThread() {
    }

    /** The current thread's commit point, the same one Supervisor.getThreadCommitPoint() returns. */
    public static CommitPoint getCommitPoint() {
        return Supervisor.getThreadCommitPoint();
    }
}
