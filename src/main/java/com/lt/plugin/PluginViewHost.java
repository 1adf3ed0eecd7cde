/*
 * Declares lifecycle callbacks for a plugin view, a configuration-change hook, and access to its
 * current root View.
 */
package com.lt.plugin;

import android.content.res.Configuration;
import android.view.View;

/** 插件 View 生命周期接口。 */
public interface PluginViewHost {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    /** 当前展示的根 View。 */
    View getContentView();
}
