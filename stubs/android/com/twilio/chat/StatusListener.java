package com.twilio.chat;

/**
 * Stand-in for the Twilio Chat SDK's StatusListener (the SDK is not served): told when a change
 * made through UserInfo has been applied.
 */
public abstract class StatusListener {
    public abstract void onSuccess();
}
