package com.twilio.chat;

/**
 * Stand-in for the Twilio Chat SDK's Channel (the SDK is not served): a channel known by its sid.
 */
public class Channel {
    private final String sid;

    public Channel(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }
}
