package com.twilio.chat;

/**
 * Stand-in for the Twilio Chat SDK's ChannelListener (the SDK is not served): the channel events
 * that ClientInternalListener receives and fans out.
 */
public interface ChannelListener {
    void onMessageAdd(Message message);

    void onMessageChange(Message message);

    void onMessageDelete(Message message);

    void onMemberJoin(Member member);

    void onMemberChange(Member member);

    void onMemberDelete(Member member);

    void onTypingStarted(Member member);

    void onTypingEnded(Member member);

    void onSynchronizationChange(Channel channel);
}
