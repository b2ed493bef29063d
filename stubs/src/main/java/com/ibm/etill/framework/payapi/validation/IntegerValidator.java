// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.payapi.validation;

import com.ibm.etill.framework.payapi.ETillAbortOperation;

/** A whole-number parameter within a range; the cassette receives it as an Integer. */
public class IntegerValidator extends ParameterValidator {

    private final Integer minimum;
    private final Integer maximum;

    public IntegerValidator(String name, short messageNumber, boolean optional, Integer minimum, Integer maximum) {
        super(name, messageNumber, optional);
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public Object validate(String value) throws ETillAbortOperation {
        try {
            Integer number = Integer.valueOf(value);
            if (number.compareTo(minimum) >= 0 && number.compareTo(maximum) <= 0) {
                return number;
            }
        } catch (NumberFormatException e) {
            // answered below as a bad value
        }
        throw invalid();
    }
}
