package com.zalnotor.utils;

import android.content.Context;
import android.util.Log;

public abstract class LogUtils {

    /**
     * Logs a failure under the app's package name.
     */
    public static void log(Context context, Exception e) {
        // Without a context the shared TAG is used, so a null context is never dereferenced.
        Log.e(context == null ? Utils.TAG : context.getPackageName(), Utils.getException(e));
    }
}
