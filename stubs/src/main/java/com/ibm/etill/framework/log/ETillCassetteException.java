// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.log;

/** An unchecked failure raised by a cassette. */
public class ETillCassetteException extends RuntimeException {

    public ETillCassetteException() {
        super();
    }

    public ETillCassetteException(String message) {
        super(message);
    }
}
