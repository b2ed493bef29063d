// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.log;

import com.ibm.etill.framework.supervisor.Supervisor;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Writes numbered messages to standard error. The texts come from the resource bundle named by the
 * loaded cassette's package and the component, for example com.ibm.etill.offlinecardcassette.OfflineCard.
 */
public final class ErrorLog {

    private ErrorLog() {
    }

    public static void logError(String component, String messageId, Throwable cause, Object... inserts) {
        System.err.println(component + " " + messageId + " E " + format(component, messageId, inserts)
                           + (cause != null ? " (" + cause + ")" : ""));
    }

    public static void logInfo(String component, String messageId, Vector inserts) {
        System.err.println(component + " " + messageId + " I " + lookupMessage(component, messageId, inserts));
    }

    public static void log(String component, String messageId, Vector inserts) {
        System.err.println(component + " " + messageId + " E " + lookupMessage(component, messageId, inserts));
    }

    public static void printStackTrace(Throwable cause) {
        cause.printStackTrace(System.err);
    }

    /** The message text with its inserts in place. */
    public static String lookupMessage(String component, String messageId, Vector inserts) {
        return format(component, messageId, inserts == null ? new Object[0] : inserts.toArray());
    }

    /** The raw message text, or null when the bundle has no such key. */
    public static String lookupMessageText(String component, String key) {
        try {
            return ResourceBundle.getBundle(Supervisor.getCassette().getClass().getPackage().getName()
                                            + "." + component).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    private static String format(String component, String messageId, Object[] inserts) {
        String text = lookupMessageText(component, messageId);
        if (text == null) {
            return "Message text not found: " + messageId;
        }
        return MessageFormat.format(text, inserts);
    }
}
