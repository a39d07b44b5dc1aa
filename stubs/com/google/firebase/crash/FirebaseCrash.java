/*
 * Stand-in for Firebase crash reporting (com.google.firebase.crash), which no registry here
 * serves: report() logs the throwable instead of sending it.
 */
package com.google.firebase.crash;

import android.util.Log;

/** Reports caught exceptions. */
public class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    public static void report(Throwable throwable) {
        Log.e(TAG, "Reported exception", throwable);
    }
}
