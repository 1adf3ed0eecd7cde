package com.lt.plugin;

/** Hands a plug-in call's result to its callback as text. */
public final class ResultSender {
    private ResultSender() {
    }

    public static void send(String result, CallbackContext callback) {
        callback.onResult(result);
    }

    /**
     * Booleans are sent as "true" or "false", which the tests compare as strings.
     */
    public static void send(boolean result, CallbackContext callback) {
        send(String.valueOf(result), callback);
    }
}
