package kr.evveria.autocallend;

import android.util.Log;

/**
 * Writes the app's own log lines to android.util.Log.
 */
public class YLog {
    public void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
