package com.britetro.barakat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

/**
 * Starts the app on device boot, but only when the user has enabled launch on startup in the
 * "user_info" preferences.
 */
public class BootUpReceiver extends BroadcastReceiver {
    @Override public void onReceive(final Context context, Intent intent) {
        // Waits 3.5 seconds after the broadcast before reading the flag and launching. goAsync
        // keeps the broadcast, and with it the process, alive until the delayed task finishes it.
        final PendingResult result = goAsync();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                // The flag defaults to false, so nothing launches until the setting has been saved
                // once.
                boolean runOnStartUp = prefs.getBoolean("runOnStartUp",false);
                if(runOnStartUp) {
                    Intent intent = new Intent(context, ActivateActivity.class);
                    // The receiver's context is not an Activity, so starting an activity from it
                    // needs a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                result.finish();
            }
        },3500);
    }

}
