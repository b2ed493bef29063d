// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.payapi.validation;

import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.nio.charset.Charset;

/** A text parameter: its length in characters within bounds, every character in its encoding. */
public class StringValidator extends ParameterValidator {

    private final int minimumLength;
    private final int maximumLength;
    private final String encoding;

    public StringValidator(String name, short messageNumber, boolean optional,
                           int minimumLength, int maximumLength, String encoding) {
        super(name, messageNumber, optional);
        this.minimumLength = minimumLength;
        this.maximumLength = maximumLength;
        this.encoding = encoding;
    }

    public Object validate(String value) throws ETillAbortOperation {
        if (value.length() < minimumLength || value.length() > maximumLength
            || !Charset.forName(encoding).newEncoder().canEncode(value)) {
            throw invalid();
        }
        return value;
    }
}
