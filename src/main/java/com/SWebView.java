package com;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The app's WebView; plug-in layouts inflate it by its class name. */
public class SWebView extends WebView {
    public SWebView(Context context) {
        super(context);
    }

    /**
     * XML layout inflation calls this constructor with the layout's attributes.
     */
    public SWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
