/*
 * Wraps Toast and Log so that callers need not check for a null context or guard debug output.
 * DEBUG starts false, so d, e and makeDebugToast do nothing unless it is set true; the two plain
 * toast methods ignore the flag and only skip a null context.
 */
package com.belmeno.lcrcom.custom;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class CustomLog {
    private static boolean DEBUG;

    public static void makeShortToast(Context context, String message) {
        if (context == null)
            return;

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void makeLongToast(Context context, String message) {
        if (context == null)
            return;

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void makeDebugToast(Context context, String TAG, String message) {

        if (!DEBUG || context == null)
            return;

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        Log.d(TAG, message);
    }

    public static void d(String TAG, String message) {
        if (DEBUG)
            Log.d(TAG, message);
    }

    public static void e(String TAG, String message) {
        if (DEBUG)
            Log.e(TAG, message);
    }
}
