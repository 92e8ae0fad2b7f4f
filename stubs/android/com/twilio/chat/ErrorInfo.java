package com.twilio.chat;

/**
 * Stand-in for the Twilio Chat SDK's ErrorInfo (the SDK is not served); only passed along.
 */
public class ErrorInfo {
}
