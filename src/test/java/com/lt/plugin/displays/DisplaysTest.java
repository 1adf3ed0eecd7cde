package com.lt.plugin.displays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.display.DisplayManager;
import android.view.Display;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplaysTest {
    private final DisplaysExample app = new DisplaysExample();

    @Before
    public void setUp() {
        app.setUp();
    }

    @Test
    public void getDisplaysListsEveryDisplay() throws Exception {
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
        assertEquals(5, second.length());
    }

    @Test
    public void stateStringNamesEachStateElseGivesTheNumber() throws Exception {
        int[] states = {Display.STATE_OFF, Display.STATE_DOZE, Display.STATE_DOZE_SUSPEND, Display.STATE_VR,
                Display.STATE_UNKNOWN, Display.STATE_ON_SUSPEND};
        String[] names = {"OFF", "DOZE", "DOZE_SUSPEND", "VR", "UNKNOWN", String.valueOf(Display.STATE_ON_SUSPEND)};
        Display second = app.activity.getSystemService(DisplayManager.class).getDisplay(app.secondDisplayId);
        for (int i = 0; i < states.length; i++) {
            shadowOf(second).setState(states[i]);
            JSONObject info = new JSONArray(app.call("getDisplays", "{}")).getJSONObject(1);
            assertEquals(states[i], info.getInt("state"));
            assertEquals(names[i], info.getString("stateString"));
        }
    }
}
