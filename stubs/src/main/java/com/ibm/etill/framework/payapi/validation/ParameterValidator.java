// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.payapi.validation;

import com.ibm.etill.framework.payapi.ETillAbortOperation;

/**
 * Checks one protocol-data parameter before a request reaches the cassette. A bad value answers 7
 * and the validator's message number; a parameter that is not optional must be present.
 */
public abstract class ParameterValidator {

    private final short messageNumber;
    private final boolean optional;

    protected ParameterValidator(String name, short messageNumber, boolean optional) {
        this.messageNumber = messageNumber;
        this.optional = optional;
    }

    public short getMessageNumber() { return messageNumber; }

    public boolean isOptional() { return optional; }

    /** The value in the form the cassette reads it, or 7 and the message number when it is bad. */
    public abstract Object validate(String value) throws ETillAbortOperation;

    protected ETillAbortOperation invalid() {
        return new ETillAbortOperation((short) 7, messageNumber);
    }
}
