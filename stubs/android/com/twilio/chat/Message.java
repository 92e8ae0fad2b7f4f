package com.twilio.chat;

/**
 * Stand-in for the Twilio Chat SDK's Message (the SDK is not served): a message of a channel.
 */
public class Message {
    private final Channel channel;

    public Message(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }
}
