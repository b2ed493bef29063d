// Stand-in for the payment server's configurator, written for this project from the cassette configurator's calls.
package com.ibm.commerce.payments.configurator;

/** The configurator's trace, written to standard error while the system property etill.trace is true. */
public final class Trace {

    private Trace() {
    }

    public static void entry(String component, String method, int level) {
        write(component + " entry " + method);
    }

    public static void exit(String component, String method, int level) {
        write(component + " exit " + method);
    }

    public static void exception(Exception exception, int level) {
        System.err.println("CONFIGURATOR exception: " + exception);
    }

    private static void write(String text) {
        if (Boolean.getBoolean("etill.trace")) {
            System.err.println("CONFIGURATOR " + text);
        }
    }
}
