/*
 * Creates UserInfo objects with ChatClient.createUserInfo and checks how they behave over their
 * lifetime. The arguments after the identity set online and notifiable, in that order, as the
 * first assertions show. Both setters report success to a shared StatusListener before they
 * return, so the counter can be checked right after each call. After dispose, the attribute
 * getter, both setters and dispose itself each throw IllegalStateException, and the counter shows
 * that no listener was called.
 */
package com.twilio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plays the SDK's part: ChatClient makes the UserInfo over the stand-in native engine. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    /**
     * JUnit makes a new instance per test, so the count starts at 0 in each test.
     */
    private int successes;
    private final StatusListener counter = new StatusListener() {
        @Override
        public void onSuccess() {
            successes++;
        }
    };

    @Test
    public void attributesAndFriendlyNameRoundTrip() throws Exception {
        UserInfo user = ChatClient.createUserInfo("alice", true, false);
        assertEquals("alice", user.getIdentity());
        assertTrue(user.isOnline());
        assertFalse(user.isNotifiable());
        // A new user starts with an empty attributes object, not null.
        assertEquals(0, user.getAttributes().length());

        user.setFriendlyName("Alice", counter);
        user.setAttributes(new JSONObject().put("basin", "Murray").put("watches", 3), counter);
        // Both setters called onSuccess before returning, so the count is already 2.
        assertEquals(2, successes);
        assertEquals("Alice", user.getFriendlyName());
        JSONObject attributes = user.getAttributes();
        assertEquals("Murray", attributes.getString("basin"));
        assertEquals(3, attributes.getInt("watches"));
        // Null attributes are ignored and the listener is not called; a null listener is allowed.
        user.setAttributes(null, counter);
        assertEquals(2, successes);
        assertEquals("Murray", user.getAttributes().getString("basin"));
        // The update still applies with a null listener.
        user.setAttributes(new JSONObject().put("basin", "Darling"), null);
        assertEquals("Darling", user.getAttributes().getString("basin"));
    }

    @Test
    public void useAfterDisposeThrows() throws Exception {
        UserInfo user = ChatClient.createUserInfo("bob", false, true);
        user.dispose();
        // The message names the class and method that were called.
        assertEquals("Attempt to use disposed object in UserInfo#getAttributes",
                assertThrows(IllegalStateException.class, user::getAttributes).getMessage());
        assertThrows(IllegalStateException.class, () -> user.setAttributes(new JSONObject(), counter));
        assertThrows(IllegalStateException.class, () -> user.setFriendlyName("Bob", counter));
        // A second dispose also throws, and since nothing succeeded the counter stays at 0.
        assertThrows(IllegalStateException.class, user::dispose);
        assertEquals(0, successes);
    }
}
