/*
 * Formats a message with US locale rules and writes it to the Android debug log.
 */
package libraries.debug.log;

import android.util.Log;

import java.util.Locale;

/**
 * Debug logging with String.format arguments.
 */
public class DebugLog {

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, String.format(Locale.US, format, args));
    }
}
