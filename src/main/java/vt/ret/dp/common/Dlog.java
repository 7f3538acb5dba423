/*
 * Sends messages to android.util.Log under one fixed tag, each prefixed with the calling file and
 * method.
 */
package vt.ret.dp.common;

import android.util.Log;

public class Dlog {
    static final String TAG = "DiSPoke";

    public static final void d(String message) {
        Log.d(TAG, buildLogMsg(message));
    }

    public static final void i(String message) {
        Log.i(TAG, buildLogMsg(message));
    }

    public static final void e(String message) {
        Log.e(TAG, buildLogMsg(message));
    }

    public static final void v(String message) {
        Log.v(TAG, buildLogMsg(message));
    }

    public static final void w(String message) {
        Log.w(TAG, buildLogMsg(message));
    }

    public static String buildLogMsg(String message) {
        // Frame 4 is read as the code that called d, i, e, v or w, past the stack-trace calls,
        // buildLogMsg and the level method. Called directly, buildLogMsg names a frame one level
        // higher.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(ste.getFileName().replace(".java", ""));
        sb.append("::");
        sb.append(ste.getMethodName());
        sb.append("]  ");
        sb.append(message);

        return sb.toString();
    }
}
