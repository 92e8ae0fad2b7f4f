package com.twilio.chat;

/**
 * Stand-in for the Twilio Chat SDK's ChatClient (the SDK is not served): its two state enums, and
 * the making of UserInfo objects, whose state lives in the stand-in native library
 * libtwiliochat.so (stubs/native/userinfo.c), loaded here.
 */
public class ChatClient {
    static {
        System.loadLibrary("twiliochat");
    }

    public enum SynchronizationStatus {
        STARTED,
        CHANNELS_COMPLETED,
        COMPLETED,
        FAILED
    }

    public enum ConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        DENIED,
        FATAL_ERROR
    }

    /**
     * A user as the service reports it: no friendly name yet and attributes "{}".
     */
    public static native UserInfo createUserInfo(String identity, boolean online, boolean notifiable);
}
