/*
 * Shows a single web view full-screen on a given display as a Presentation, and only loads a page
 * once the dialog is shown. The web view comes from the plugin_display_web layout with id web.
 */
package com.lt.plugin.displays;

import android.annotation.TargetApi;
import android.app.Presentation;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;

import com.SWebView;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DisplayPresentation extends Presentation {
    private SWebView webView;

    DisplayPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_display_web);
        webView = findViewById(R.id.web);
    }

    /**
     * Dialog.show runs onCreate on the first show, so the web view is found before loadUrl.
     * Calling loadUrl before show would use a null field.
     */
    public void showUrl(String url) {
        super.show();
        webView.loadUrl(url);
    }
}
