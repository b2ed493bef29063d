// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.log;

/** An unchecked failure while a cassette initializes; the code tells the reason. */
public class ETillInitException extends RuntimeException {

    public ETillInitException(String message, int code) {
        super(message + " (code " + code + ")");
    }
}
