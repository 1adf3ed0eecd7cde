package com.lt.plugin;

import android.content.Context;

/** 接收 Context 进行接入。 */
public interface PluginAttachable {
    /**
     * Called with the Context the plugin should use; nothing in this interface limits how often it
     * may be called or whether that happens before or after the PluginViewHost callbacks.
     */
    void attach(Context context);
}
