// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.supervisor;

import java.util.Arrays;

/** A key of two or three strings for a Hashtable of administered objects. */
public final class AdminObjectKey {

    private final String[] parts;

    public AdminObjectKey(String first, String second) {
        parts = new String[] {first, second};
    }

    public AdminObjectKey(String first, String second, String third) {
        parts = new String[] {first, second, third};
    }

    public boolean equals(Object other) {
        return other instanceof AdminObjectKey && Arrays.equals(parts, ((AdminObjectKey) other).parts);
    }

    public int hashCode() { return Arrays.hashCode(parts); }
}
