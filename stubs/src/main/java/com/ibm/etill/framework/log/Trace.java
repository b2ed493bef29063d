// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.log;

/** Writes trace lines to standard error while the system property etill.trace is true. */
public final class Trace {

    private Trace() {
    }

    public static boolean isAnyoneTracing() {
        return Boolean.getBoolean("etill.trace");
    }

    public static void traceFunctionEntry(String id, String function) { write(id, "entry", function); }

    public static void traceFunctionExit(String id, String function) { write(id, "exit", function); }

    public static void traceErrorOccurred(String id, String text) { write(id, "error", text); }

    public static void traceDatabaseRead(String id, String text) { write(id, "read", text); }

    public static void traceDatabaseWrite(String id, String text) { write(id, "write", text); }

    public static void traceApiCommand(String id, String requestType, String parameters) {
        write(id, "command", requestType + parameters);
    }

    private static void write(String id, String kind, String text) {
        if (isAnyoneTracing()) {
            System.err.println("TRACE " + id + " " + kind + ": " + text);
        }
    }
}
