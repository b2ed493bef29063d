// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

/** A cassette's answer to a request. */
public abstract class CassetteResponse {
}
