package com.lt.plugin.displays;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.SWebView;
import com.lt.plugin.CallbackContext;
import com.lt.plugin.PluginCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the part of the app that loads plug-ins, with Robolectric as Android and one added display
 * as the second screen. Run it with
 * {@code mvn -q test -Dtest=DisplaysExample -Dcalls='getDisplays {}'}: each "method {json}" in
 * -Dcalls, separated by ';', is called on Displays; -DcanDrawOverlays=true grants draw-over-apps.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplaysExample {
    PluginCall activity;
    int secondDisplayId;
    ServiceController<DualScreenService> service;
    private int startId;
    private String result;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PluginCall.class).setup().get();
        // Display 0 is the built-in screen; the tests address this added display as id 1.
        secondDisplayId = ShadowDisplayManager.addDisplay("", "Second screen");
        // This reads a system property, and anything but "true" leaves draw-over-apps denied.
        ShadowSettings.setCanDrawOverlays(Boolean.getBoolean("canDrawOverlays"));
    }

    @Test
    public void run() throws Exception {
        // Without -Dcalls, this makes a single getDisplays call.
        for (String call : System.getProperty("calls", "getDisplays {}").split(";")) {
            // Splitting only at the first whitespace lets the JSON part contain spaces.
            String[] parts = call.trim().split("\\s+", 2);
            // Blank entries, such as the one between ";;", are skipped.
            if (parts[0].isEmpty()) continue;
            System.out.println("> " + call.trim());
            String result = call(parts[0], parts.length > 1 ? parts[1] : "{}");
            System.out.println("result: " + (result == null ? "(none)" : result));
            System.out.print(screens());
        }
    }

    /** Calls one Displays method as the loading app does, then lets Android do its part. */
    String call(String method, String json) throws Exception {
        // Cleared first so that a method that never calls back returns null, which is printed as
        // "(none)".
        result = null;
        CallbackContext callback = text -> result = text;
        // Looks the method up by name, as the loading app does; an unknown name throws
        // NoSuchMethodException.
        Displays.class.getMethod(method, JSONObject.class, PluginCall.class, CallbackContext.class)
                .invoke(new Displays(), new JSONObject(json), activity, callback);
        // The service start and main-thread work run only here, so the result reflects the call
        // alone.
        playSystem();
        return result;
    }

    /** Android's part: starts the service that was asked for, or hands it the intent; delivers broadcasts. */
    void playSystem() {
        Intent intent = shadowOf(activity).getNextStartedService();
        if (intent != null) {
            // The service is created once; later starts reuse it, as Android does for a running
            // service.
            if (service == null) service = Robolectric.buildService(DualScreenService.class, intent).create();
            // Each start gets a new id, counting from 1.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Running the main looper delivers broadcasts and posted UI changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<DisplayPresentation> showingPresentations() {
        List<DisplayPresentation> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so isShowing filters them out.
            if (dialog instanceof DisplayPresentation && dialog.isShowing()) showing.add((DisplayPresentation) dialog);
        }
        return showing;
    }

    static String loadedUrl(DisplayPresentation presentation) {
        SWebView web = presentation.findViewById(R.id.web);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** What the screens show: pages on displays, a dialog's title, the latest toast. */
    static String screens() {
        StringBuilder out = new StringBuilder();
        for (DisplayPresentation presentation : showingPresentations()) {
            out.append("display ").append(presentation.getDisplay().getDisplayId())
                    .append(" shows ").append(loadedUrl(presentation)).append('\n');
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is reported here; presentations are listed above.
        if (dialog != null && dialog.isShowing() && !(dialog instanceof DisplayPresentation)) {
            // The title view id of an AppCompat alert dialog.
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            out.append("dialog: ").append(title.getText()).append('\n');
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }
}
