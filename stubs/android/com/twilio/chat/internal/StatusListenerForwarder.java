package com.twilio.chat.internal;

import com.twilio.chat.StatusListener;

/**
 * Stand-in for the Twilio Chat SDK's StatusListenerForwarder (the SDK is not served): passes
 * onSuccess on to the wrapped listener, which may be null.
 */
public class StatusListenerForwarder extends StatusListener {
    private final StatusListener listener;

    public StatusListenerForwarder(StatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
