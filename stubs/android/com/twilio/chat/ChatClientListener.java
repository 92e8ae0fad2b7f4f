package com.twilio.chat;

/**
 * Stand-in for the Twilio Chat SDK's ChatClientListener (the SDK is not served): the client-wide
 * events that ClientInternalListener forwards to one listener.
 */
public interface ChatClientListener {
    void onChannelAdd(Channel channel);

    void onChannelInvite(Channel channel);

    void onChannelChange(Channel channel);

    void onChannelDelete(Channel channel);

    void onChannelSynchronizationChange(Channel channel);

    void onUserInfoChange(UserInfo userInfo, UserInfo.UpdateReason reason);

    void onClientSynchronization(ChatClient.SynchronizationStatus status);

    void onConnectionStateChange(ChatClient.ConnectionState state);

    void onError(ErrorInfo errorInfo);

    void onToastNotification(String channelId, String messageId);

    void onToastSubscribed();

    void onToastFailed(ErrorInfo errorInfo);
}
