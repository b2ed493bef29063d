// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.cassette.Cassette;

/** The server's record of a loaded cassette. */
public class CassetteAdmin {

    private final Cassette cassette;

    public CassetteAdmin(Cassette cassette) {
        this.cassette = cassette;
    }

    public Cassette getCassette() { return cassette; }
}
