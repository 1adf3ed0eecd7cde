package com.lt.plugin;

/** 插件：加载插件的应用按方法名调用它的 (JSONObject, PluginCall, CallbackContext) 方法。 */
public interface Plugin {
}
