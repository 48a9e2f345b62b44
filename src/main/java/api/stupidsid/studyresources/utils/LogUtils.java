package api.stupidsid.studyresources.utils;

import android.util.Log;

/**
 * Debug logging used across the app.
 */
public class LogUtils {

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }
}
