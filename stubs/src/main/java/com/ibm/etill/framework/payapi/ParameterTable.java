// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.payapi;

import java.util.Hashtable;

/** Named request parameters. */
public class ParameterTable extends Hashtable {

    /** The value stored under the key, or the default when there is none. */
    public Object get(Object key, Object defaultValue) {
        Object value = get(key);
        return value != null ? value : defaultValue;
    }
}
