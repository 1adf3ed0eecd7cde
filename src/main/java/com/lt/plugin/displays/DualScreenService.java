/*
 * A started service that owns every open presentation, keeping at most one per display id. Start
 * intents carrying a URL create or replace the presentation for their display. Dismiss broadcasts
 * remove one presentation, and onDestroy removes them all. The receiver is registered in onCreate,
 * so dismiss commands only take effect while the service exists.
 */
package com.lt.plugin.displays;

import android.app.Presentation;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.lt.plugin.PluginUtil;

public class DualScreenService extends Service {
    /**
     * Keyed by display id. showPresentation dismisses any existing entry first, so each id maps to
     * one presentation.
     */
    private final SparseArray<DisplayPresentation> presentations = new SparseArray<DisplayPresentation>();

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        PluginUtil.registerReceiver(this, dismissReceiver, "_displays_cmd_dismiss");
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(dismissReceiver);
        dismissAll();
        stopSelf();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // An intent without a URL does nothing. A missing display id falls back to display 0.
        if (intent != null) {
            String url = intent.getStringExtra("_k_url");
            if (!TextUtils.isEmpty(url))
                showPresentation(intent.getIntExtra("_k_display_id", Display.DEFAULT_DISPLAY), url);
        }

        // If the process is killed, the service is not recreated, so presentations are not
        // restored.
        return START_NOT_STICKY;
    }

    private void dismissAll() {
        // dismissPresentation always removes the key it finds, so each pass shrinks the array by
        // one and the loop ends.
        while (presentations.size() > 0) {
            int displayId = presentations.keyAt(0);
            dismissPresentation(displayId);
        }
    }

    /**
     * Field initialisers run before onCreate, so the receiver exists when it is registered.
     */
    private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if ("_displays_cmd_dismiss".equals(intent.getAction())) {
                int displayId = intent.getIntExtra("_k_display_id", Display.DEFAULT_DISPLAY);
                dismissPresentation(displayId);
            }
        }
    };


    private void showPresentation(final int displayId, final String url) {
        // Replaces a presentation already shown on this display, so a second show with a new URL
        // swaps the page.
        dismissPresentation(displayId);
        DisplayManager manager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        Display display = manager.getDisplay(displayId);
        DisplayPresentation presentation = new DisplayPresentation(this, display);
        presentations.put(displayId, presentation);
        Window w = presentation.getWindow();
        // From API 31 the Presentation's own window context fixes its window type and token, so
        // the type it set stays. Below that, TYPE_SYSTEM_ALERT is not allowed for apps from API 26,
        // so the overlay type is used there.
        if (w != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                w.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            else
                w.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // The entry was stored before showing, so a later dismiss or dismissAll can still find it.
        presentation.showUrl(url);
    }

    private void dismissPresentation(int displayId) {
        Presentation old = presentations.get(displayId);
        if (old != null) {
            // An exception from dismiss is only logged, and the entry is removed anyway.
            try {
                if (old.isShowing()) old.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            presentations.remove(displayId);
        }
    }
}
