// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.payapi.validation;

import com.ibm.etill.framework.payapi.ETillAbortOperation;

/** A text parameter that may not hold any of the restricted characters. */
public class RestrictedStringValidator extends StringValidator {

    private final String restrictedCharacters;

    public RestrictedStringValidator(String name, short messageNumber, boolean optional, int minimumLength,
                                     int maximumLength, String encoding, String restrictedCharacters) {
        super(name, messageNumber, optional, minimumLength, maximumLength, encoding);
        this.restrictedCharacters = restrictedCharacters;
    }

    public Object validate(String value) throws ETillAbortOperation {
        for (char c : restrictedCharacters.toCharArray()) {
            if (value.indexOf(c) >= 0) {
                throw invalid();
            }
        }
        return super.validate(value);
    }
}
