package com.twilio.chat.internal;

import android.util.Log;

/**
 * Stand-in for the Twilio Chat SDK's Logger (the SDK is not served): debug lines go to
 * android.util.Log, tagged with the simple name of the class.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public void d(String message) {
        Log.d(tag, message);
    }
}
