package com.twilio.chat;

import com.twilio.chat.internal.StatusListenerForwarder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains information about a chat user.
 */
public final class UserInfo implements Disposable {
    /**
     * Set to 0 by dispose.
     */
    private long nativeHandle;
    private boolean isDisposed = false;

    protected UserInfo(long handle) {
        this.nativeHandle = handle;
    }

    /**
     * @return user's friendly name
     */
    public native String getFriendlyName();

    /**
     * Set user's friendly name
     *
     * @param friendlyName Friendly name
     * @param listener Status listener
     */
    public void setFriendlyName(String friendlyName, StatusListener listener) {
        checkDisposed("setFriendlyName");
        nativeSetFriendlyName(friendlyName, new StatusListenerForwarder(listener));
    }

    private native void nativeSetFriendlyName(String friendlyName, StatusListener listener);

    /**
     * @return user's identity
     */
    public native String getIdentity();

    /**
     * Returns current reachability state in regard to push notifications.
     *
     * @return <code>true</code> if the user is notifiable
     * <code>false</code> otherwise
     */
    public native boolean isNotifiable();

    /**
     * Returns current online reachability state.
     *
     * @return <code>true</code> if the user is online
     * <code>false</code> otherwise
     */
    public native boolean isOnline();

    /**
     * @return user {@link JSONObject} attributes, or null if they cannot be parsed
     */
    public JSONObject getAttributes() {
        checkDisposed("getAttributes");
        String attributesString = nativeGetAttributes();
        try {
            return new JSONObject(attributesString);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        // Reached only when the native string is not valid JSON, so callers must handle null.
        return null;
    }

    /**
     * Set user attributes; null attributes are ignored.
     *
     * @param attributes {@link JSONObject} attributes
     * @param listener Status listener
     */
    public void setAttributes(JSONObject attributes, StatusListener listener) {
        checkDisposed("setAttributes");
        // With null attributes nothing is sent and the listener is never called.
        if (null != attributes) {
            nativeUpdateAttributes(attributes.toString(), new StatusListenerForwarder(listener));
        }
    }

    private native void nativeUpdateAttributes(String attributes, StatusListener listener);

    private native String nativeGetAttributes();

    @Override
    public void dispose() {
        // A second dispose throws IllegalStateException instead of disposing the native object
        // twice.
        checkDisposed("dispose");
        nativeDispose();
        // Zeroed only after nativeDispose has run, so the native call still sees the live handle;
        // 0 marks that no native object is attached any more.
        this.nativeHandle = 0;
        this.isDisposed = true;
    }

    /**
     * Update reasons for the {@link UserInfo} object.
     */
    public enum UpdateReason {
        /**
         * These numbers are what fromInt matches against, so changing one changes how incoming
         * values are mapped.
         */
        FRIENDLY_NAME(0),
        ATTRIBUTES(1),
        REACHABILITY_ONLINE(2),
        REACHABILITY_NOTIFIABLE(3);


        private final int value;

        UpdateReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values return null rather than throwing. The first match wins, so the numbers
         * must stay distinct.
         */
        public static UpdateReason fromInt(int status) {
            for (UpdateReason reason : UpdateReason.values()) {
                if (reason.getValue() == status) {
                    return reason;
                }
            }
            return null;
        }
    }

    private native void nativeDispose();

    private void checkDisposed(String methodName) {
        if (isDisposed) throw new IllegalStateException("Attempt to use disposed object in UserInfo#" + methodName);
    }
}
