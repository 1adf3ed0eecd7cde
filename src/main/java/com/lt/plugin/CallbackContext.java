package com.lt.plugin;

/** Carries a call's result text back to the page; the loading app implements it. */
public interface CallbackContext {
    /**
     * The result always arrives as text; ResultSender turns booleans into "true" or "false".
     */
    void onResult(String result);
}
