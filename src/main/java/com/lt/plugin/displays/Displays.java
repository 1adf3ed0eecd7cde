/*
 * Plugin entry points that read JSON arguments and hand off to display helpers. show checks the
 * API level, that the display exists and, from Android 6, the overlay permission. Then it starts
 * DualScreenService with the display id and URL as intent extras. dismiss sends a broadcast that
 * the running service listens for, so it needs no reference to that service. getDisplays turns the
 * DisplayManager list into a JSON array string for the callback.
 */
package com.lt.plugin.displays;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;

import androidx.appcompat.app.AlertDialog;

import com.lt.plugin.CallbackContext;
import com.lt.plugin.DisplayInfo;
import com.lt.plugin.PluginCall;
import com.lt.plugin.PluginUtil;
import com.lt.plugin.Plugin;
import com.lt.plugin.ResultSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows web pages on secondary displays.
 *
 * {@link #show(JSONObject, PluginCall, CallbackContext)}
 */
public class Displays implements Plugin {

    /**
     * 关闭显示设备
     *
     * @param jsonObject 参数
     * @param pluginCall 插件调用
     * @param callback   返回
     * @see #dismissDisplay(Context, int)
     */
    public void dismiss(JSONObject jsonObject, PluginCall pluginCall, CallbackContext callback) {
        // Reads "displayId" as show does, else "x"; with neither the broadcast targets display 0,
        // which is Display.DEFAULT_DISPLAY.
        dismissDisplay(pluginCall, jsonObject.optInt("displayId", jsonObject.optInt("x")));
    }

    /**
     * 获取显示设备列表
     *
     * @param jsonObject 参数
     * @param pluginCall 插件调用
     * @param callback   返回
     * @see #listDisplays(Context)
     */
    public void getDisplays(JSONObject jsonObject, PluginCall pluginCall, CallbackContext callback) {
        // On older systems or without a display service, this list is empty and the callback gets
        // "[]".
        List<DisplayInfo> displayInfos = listDisplays(pluginCall);
        JSONArray array = new JSONArray();
        try {
            for (DisplayInfo di : displayInfos) {
                JSONObject re = new JSONObject();
                re.put("displayId", di.displayId);
                re.put("displayName", di.displayName);
                re.put("state", di.state);
                re.put("stateString", di.stateString);
                re.put("isValid", di.isValid);
                array.put(re);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ResultSender.send(array.toString(), callback);
    }

    /**
     * Android 4.2+. Windows to the second screen
     *
     * @param jsonObject 参数
     * @param pluginCall 插件调用
     * @param callback   返回
     * @see #showOnDisplay(Context, int, String)
     */
    public void show(JSONObject jsonObject, PluginCall pluginCall, CallbackContext callback) {
        // optString gives "" for a missing key, so a call without a URL reports false with no
        // toast. A missing displayId becomes 0.
        final String url = jsonObject.optString("url");
        final int displayId = jsonObject.optInt("displayId");
        boolean re = false;
        if (!TextUtils.isEmpty(url)) {
            re = showOnDisplay(pluginCall, displayId, url);
        }
        ResultSender.send(re, callback);
    }


    /**
     * Android 4.2+. list display info
     *
     * @see android.hardware.display.DisplayManager#getDisplays()
     */
    public List<DisplayInfo> listDisplays(Context context) {
        // Every failure path returns this empty list rather than null, after a toast.
        List<DisplayInfo> re = new ArrayList<DisplayInfo>(2);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            PluginUtil.showToast(context, "Android 4.2+ required");
            return re;
        }
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (manager == null) {
            PluginUtil.showToast(context, "DISPLAY_SERVICE is null");
            return re;
        }

        for (Display d : manager.getDisplays()) {
            DisplayInfo di = new DisplayInfo();
            di.displayId = d.getDisplayId();
            di.displayName = d.getName();
            di.isValid = d.isValid();
            // Display.getState exists only from API 20, so older systems report UNKNOWN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                di.state = d.getState();
            } else {
                di.state = Display.STATE_UNKNOWN;//0
            }
            di.stateString = stateName(di.state);
            re.add(di);
        }
        return re;
    }

    /**
     * Android 4.2+. Windows to the second screen
     *
     * @param context   context
     * @param displayId DisplayId
     * @param url       url
     */
    public boolean showOnDisplay(Context context, int displayId, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            PluginUtil.showToast(context, "Android 4.2+ required");
            return false;
        }
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (manager == null) {
            PluginUtil.showToast(context, "DISPLAY_SERVICE is null");
            return false;
        }
        Display display = manager.getDisplay(displayId);
        if (display == null) {
            PluginUtil.showToast(context, "Display " + displayId + " not found");
            return false;
        }


        // From Android 6 the service's presentation uses an overlay window, which needs this
        // permission. Without it the user gets a dialog that can open the app's overlay settings,
        // and false is returned. The caller must call show again after the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.plugin_displays_permission);
            builder.setMessage(R.string.plugin_displays_no_alert);
            builder.setPositiveButton(R.string.plugin_displays_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.plugin_cancel, null);
            builder.show();
            return false;
        }
        // True means the service was asked to start, not that the page loaded. The service itself
        // does not report back.
        startDualScreen(context, displayId, url);
        return true;
    }

    /**
     * The extra keys must match those read in DualScreenService.onStartCommand.
     */
    private void startDualScreen(Context context, int displayId, String url) {
        Intent intent = new Intent(context, DualScreenService.class);
        intent.putExtra("_k_display_id", displayId);
        intent.putExtra("_k_url", url);
        context.startService(intent);
    }


    /**
     * Android 4.2+. Close Windows
     *
     * @param context   context
     * @param displayId DisplayId
     */
    public void dismissDisplay(Context context, int displayId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            PluginUtil.showToast(context, "Android 4.2+ required");
            return;
        }
        // The action must match the one DualScreenService registers for. If the service is not
        // running, nothing receives it and the call does nothing.
        Intent intent = new Intent("_displays_cmd_dismiss");
        intent.putExtra("_k_display_id", displayId);
        context.sendBroadcast(intent);
    }

    /**
     * Maps a Display state to a name for getDisplays. A value with no case, such as 6, comes back
     * as "6".
     */
    private String stateName(int state) {
        String re;
        switch (state) {
            case Display.STATE_UNKNOWN:
                re = "UNKNOWN";
                break;
            case Display.STATE_DOZE:
                re = "DOZE";
                break;
            case Display.STATE_DOZE_SUSPEND:
                re = "DOZE_SUSPEND";
                break;
            case Display.STATE_OFF:
                re = "OFF";
                break;
            case Display.STATE_ON:
                re = "ON";
                break;
            case Display.STATE_VR:
                re = "VR";
                break;
            default:
                re = Integer.toString(state);
                break;
        }
        return re;
    }
}
