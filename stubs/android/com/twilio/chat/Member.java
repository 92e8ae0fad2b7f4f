package com.twilio.chat;

/**
 * Stand-in for the Twilio Chat SDK's Member (the SDK is not served): a member of a channel.
 */
public class Member {
    private final Channel channel;

    public Member(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }
}
