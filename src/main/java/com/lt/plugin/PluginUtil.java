/*
 * Static helpers that plug-ins share: a short toast, and registration of a receiver for one action
 * that picks the registerReceiver overload by SDK level.
 */
package com.lt.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

public final class PluginUtil {
    private PluginUtil() {
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Registers the receiver for one action; from API 33 only this app's broadcasts reach it. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        // RECEIVER_NOT_EXPORTED is defined only from TIRAMISU, so earlier levels use the overload
        // without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
