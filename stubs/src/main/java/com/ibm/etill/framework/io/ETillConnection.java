// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.io;

/** A connection a request arrives on. The stand-in has none of its own. */
public interface ETillConnection {
}
