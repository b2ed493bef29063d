// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.ParameterTable;

/** An administration command, serviced first in validation mode and then for real. */
public class AdminRequest extends APIRequest {

    private boolean validationMode = true;

    public AdminRequest(int token, ParameterTable parameters, ParameterTable protocolData) {
        super(token, parameters, protocolData);
    }

    public boolean validationMode() { return validationMode; }

    public void setValidationMode(boolean validationMode) { this.validationMode = validationMode; }

    /** A framework parameter; names are not case sensitive ("Enabled" and "ENABLED" alike). */
    public Object getValue(String name) {
        return getParameters() == null ? null : getParameters().get(name.toUpperCase());
    }
}
