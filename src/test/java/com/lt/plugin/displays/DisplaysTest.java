/*
 * Tests the Displays plug-in through the DisplaysExample harness. Each call goes through app.call,
 * which invokes the method by reflection and then runs playSystem to start or feed
 * DualScreenService and drain the main looper. The tests cover the display list and its state
 * names, the ways show refuses, the overlay-permission prompt, showing and replacing a page,
 * dismissing by display, and cleanup when the service is destroyed.
 */
package com.lt.plugin.displays;

import static com.lt.plugin.displays.DisplaysExample.loadedUrl;
import static com.lt.plugin.displays.DisplaysExample.showingPresentations;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.Display;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric supplies the shadows for displays, dialogs, toasts and started intents that every
 * test reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplaysTest {
    /**
     * JUnit makes a new instance for each test, so the harness's service, startId and result never
     * carry over between tests.
     */
    private final DisplaysExample app = new DisplaysExample();

    @Before
    public void setUp() {
        // The harness's own @Before is not run for this class, so it is called here: it builds the
        // activity, adds the second display and sets the overlay grant from -DcanDrawOverlays,
        // which is false unless that property is set.
        app.setUp();
    }

    @Test
    public void getDisplaysListsEveryDisplay() throws Exception {
        // The harness adds one display to the default one, so two entries are expected.
        JSONArray displays = new JSONArray(app.call("getDisplays", "{}"));

        assertEquals(2, displays.length());
        JSONObject first = displays.getJSONObject(0);
        assertEquals(Display.DEFAULT_DISPLAY, first.getInt("displayId"));
        assertEquals("Built-in screen", first.getString("displayName"));
        assertEquals(Display.STATE_ON, first.getInt("state"));
        assertEquals("ON", first.getString("stateString"));
        assertTrue(first.getBoolean("isValid"));
        JSONObject second = displays.getJSONObject(1);
        assertEquals(app.secondDisplayId, second.getInt("displayId"));
        assertEquals("Second screen", second.getString("displayName"));
        // Five keys, one for each public field of DisplayInfo; any extra key fails this check.
        assertEquals(5, second.length());
    }

    @Test
    public void stateStringNamesEachStateElseGivesTheNumber() throws Exception {
        // STATE_ON_SUSPEND has no name in the plug-in, so its expected string is the number
        // itself.
        int[] states = {Display.STATE_OFF, Display.STATE_DOZE, Display.STATE_DOZE_SUSPEND, Display.STATE_VR,
                Display.STATE_UNKNOWN, Display.STATE_ON_SUSPEND};
        String[] names = {"OFF", "DOZE", "DOZE_SUSPEND", "VR", "UNKNOWN", String.valueOf(Display.STATE_ON_SUSPEND)};
        Display second = app.activity.getSystemService(DisplayManager.class).getDisplay(app.secondDisplayId);
        for (int i = 0; i < states.length; i++) {
            // The state changes between calls, and each getDisplays call reads the display again.
            shadowOf(second).setState(states[i]);
            // Index 1 is the added display, in the same order the listing test checks.
            JSONObject info = new JSONArray(app.call("getDisplays", "{}")).getJSONObject(1);
            assertEquals(states[i], info.getInt("state"));
            assertEquals(names[i], info.getString("stateString"));
        }
    }

    @Test
    public void showWithoutUrlSendsFalseAndStartsNothing() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);

        // A missing url and an empty url are both refused the same way.
        assertEquals("false", app.call("show", "{\"displayId\": 1}"));
        assertEquals("false", app.call("show", "{\"url\": \"\", \"displayId\": 1}"));
        // No service intent was started, so playSystem never built a service.
        assertNull(app.service);
        // Unlike an unknown display, a missing url refuses without a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showOnUnknownDisplayToastsAndSendsFalse() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);

        // Id 7 matches neither display, so show refuses before it starts anything.
        assertEquals("false", app.call("show", "{\"url\": \"https://example.org/\", \"displayId\": 7}"));
        assertEquals("Display 7 not found", ShadowToast.getTextOfLatestToast());
        assertNull(app.service);
    }

    @Test
    public void showWithoutOverlayGrantAsksForItAndSettingsOpensThePermissionPage() throws Exception {
        // No grant is set here, so this test relies on setUp leaving the overlay grant off.
        assertEquals("false", app.call("show", "{\"url\": \"https://example.org/\", \"displayId\": 1}"));
        assertNull(app.service);

        // The prompt is checked against the string resources rather than literal text, so it holds
        // in any locale.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text(R.string.plugin_displays_permission),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(text(R.string.plugin_displays_no_alert),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(text(R.string.plugin_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(text(R.string.plugin_displays_setting),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper lets the click's activity start be recorded before it is read.
        app.playSystem();
        Intent settings = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings page is opened for this app's package through a package: data URI.
        assertEquals("package:" + app.activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void showWithGrantShowsThePageOnTheDisplayAndASecondShowReplacesIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // The result goes into an array because the lambda cannot assign a local. Displays is
        // called directly so the service intent can be peeked before playSystem takes it.
        final String[] result = new String[1];
        new Displays().show(new JSONObject("{\"url\": \"https://example.org/a\", \"displayId\": 1}"),
                app.activity, text -> result[0] = text);

        assertEquals("true", result[0]);
        Intent intent = shadowOf(app.activity).peekNextStartedService();
        assertEquals(DualScreenService.class.getName(), intent.getComponent().getClassName());
        // The extras carry the display and url to the service; -1 would mean the extra was
        // missing.
        assertEquals(1, intent.getIntExtra("_k_display_id", -1));
        assertEquals("https://example.org/a", intent.getStringExtra("_k_url"));
        // The service is now created and given the intent, which puts the presentation on screen.
        app.playSystem();
        DisplayPresentation first = showingPresentations().get(0);
        assertEquals(1, first.getDisplay().getDisplayId());
        assertEquals("https://example.org/a", loadedUrl(first));

        // The service already exists, so playSystem only delivers a new start command, and the old
        // page must close.
        assertEquals("true", app.call("show", "{\"url\": \"https://example.org/b\", \"displayId\": 1}"));
        assertFalse(first.isShowing());
        List<DisplayPresentation> showing = showingPresentations();
        assertEquals(1, showing.size());
        assertEquals(1, showing.get(0).getDisplay().getDisplayId());
        assertEquals("https://example.org/b", loadedUrl(showing.get(0)));
    }

    @Test
    public void dismissClosesThePageOnlyOnTheDisplayItNames() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        app.call("show", "{\"url\": \"https://example.org/\", \"displayId\": 1}");

        // Key x with 0 names the default display, which shows nothing, so the page on display 1
        // stays.
        app.call("dismiss", "{\"x\": 0}");
        assertEquals(1, showingPresentations().size());

        app.call("dismiss", "{\"x\": 1}");
        assertTrue(showingPresentations().isEmpty());
        // The service's own presentation map is emptied too, not just the dialog.
        assertEquals(0, presentationsOf(app.service.get()).size());

        // The key that show takes names the display too.
        app.call("show", "{\"url\": \"https://example.org/\", \"displayId\": 1}");
        app.call("dismiss", "{\"displayId\": 1}");
        assertTrue(showingPresentations().isEmpty());
    }

    @Test
    public void destroyedServiceClosesEveryPageAndHearsNoMoreDismisses() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // A third display lets two pages show at once, so destroy must close more than one.
        int third = ShadowDisplayManager.addDisplay("", "Third screen");
        app.call("show", "{\"url\": \"https://example.org/a\", \"displayId\": 1}");
        app.call("show", "{\"url\": \"https://example.org/b\", \"displayId\": " + third + "}");
        assertEquals(2, showingPresentations().size());

        app.service.destroy();

        assertTrue(showingPresentations().isEmpty());
        // Checked on the application, where the dismiss receiver is registered; once it is gone,
        // later dismiss broadcasts reach nothing.
        assertFalse(shadowOf(app.activity.getApplication()).hasReceiverForIntent(new Intent("_displays_cmd_dismiss")));
    }

    private String text(int id) {
        return app.activity.getString(id);
    }

    private static SparseArray<?> presentationsOf(DualScreenService service) {
        // Reads the service's private presentations field by reflection, since the service exposes
        // no accessor for it.
        return ReflectionHelpers.getField(service, "presentations");
    }
}
