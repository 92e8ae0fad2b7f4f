package com.twilio.chat;

/**
 * Stand-in for the Twilio Chat SDK's Disposable (the SDK is not served).
 */
public interface Disposable {
    void dispose();
}
