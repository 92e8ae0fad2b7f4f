/*
 * Tests how ClientInternalListener passes events to listeners: channel events go to the listeners
 * registered for the event's channel sid, each on its own Handler, and client events go through
 * listenerForwarder to the single client listener on the main looper. recorder() builds a proxy
 * implementing both listener interfaces that logs every call as "looper method[args]", so one log
 * shows both what was delivered and on which thread. Robolectric's loopers run posted work only
 * when idle() is called, which lets the tests fire events, change the registrations and then see
 * exactly what was delivered.
 */
package com.twilio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Plays the SDK's part: registers listeners with handlers, feeds events in, runs the loopers. */
@RunWith(RobolectricTestRunner.class)
public class ClientInternalListenerTest {

    /**
     * An anonymous subclass with no overrides, so every behaviour tested is the class's own.
     */
    private final ClientInternalListener events = new ClientInternalListener() {
    };
    private final Handler main = new Handler(Looper.getMainLooper());

    /** A channel and client listener that logs each call as "looper method[args]". */
    private static Object recorder(final List<String> log) {
        // equals, hashCode and toString are answered by identity and not logged, so the proxy can
        // be stored, compared and removed like a normal listener; each new proxy counts as a
        // separate listener.
        return Proxy.newProxyInstance(ClientInternalListenerTest.class.getClassLoader(),
                new Class<?>[]{ChannelListener.class, ChatClientListener.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "toString": return "recorder";
                    }
                    // Methods without parameters get null args, turned into an empty array so they
                    // log as "main onToastSubscribed[]".
                    log.add(call(Looper.myLooper() == Looper.getMainLooper() ? "main" : "bg", method.getName(), args == null ? new Object[0] : args));
                    return null;
                });
    }

    private static String call(String looper, String method, Object... args) {
        // For example call("bg", "onMessageAdd", message) gives "bg onMessageAdd[" followed by the
        // message's toString and "]".
        return looper + " " + method + Arrays.toString(args);
    }

    private static void idle(Looper... loopers) {
        for (Looper looper : loopers) {
            // Runs everything queued on that looper; posted listener calls happen only here.
            shadowOf(looper).idle();
        }
    }

    @Test
    public void channelEventsReachEachListenerOfTheChannelOnItsHandler() throws Exception {
        HandlerThread thread = new HandlerThread("bg");
        thread.start();
        // Synchronized because the background thread's looper appends to these lists.
        List<String> a = Collections.synchronizedList(new ArrayList<>());
        List<String> b = Collections.synchronizedList(new ArrayList<>());
        List<String> other = Collections.synchronizedList(new ArrayList<>());
        ChannelListener removed = (ChannelListener) recorder(a);
        events.addChannelListener("CH1", removed, new Handler(thread.getLooper()));
        // Added again: one entry, now on the main handler.
        ChannelListener first = (ChannelListener) recorder(a);
        events.addChannelListener("CH1", first, new Handler(thread.getLooper()));
        events.addChannelListener("CH1", first, main);
        events.addChannelListener("CH1", (ChannelListener) recorder(b), new Handler(thread.getLooper()));
        events.addChannelListener("CH2", (ChannelListener) recorder(other), main);
        // A listener registered with a null handler; the final check that other stays empty shows
        // it receives nothing.
        events.addChannelListener("CH1", (ChannelListener) recorder(other), null);
        events.removeChannelListener("CH1", removed);

        // Routing is by sid, so another Channel object with the same sid reaches the listeners.
        Channel channel = new Channel("CH1");
        // The message holds a separate Channel object with the same sid, which is why delivery
        // cannot depend on object identity.
        Message message = new Message(new Channel("CH1"));
        Member member = new Member(channel);
        events.onMessageAdd(message);
        events.onMessageChange(message);
        events.onMessageDelete(message);
        events.onMemberJoin(member);
        events.onMemberChange(member);
        events.onMemberDelete(member);
        events.onTypingStarted(member);
        events.onTypingEnded(member);
        events.onSynchronizationChange(channel);
        // Channel synchronization reported through the client forwarder also reaches the channel
        // listeners as onSynchronizationChange, which is why it appears twice per listener below.
        events.listenerForwarder.onChannelSynchronizationChange(channel);
        // Dropped: null messages and members, and a channel nobody listens to.
        events.onMessageAdd(null);
        events.onMessageChange(null);
        events.onMessageDelete(null);
        events.onMemberJoin(null);
        events.onMemberChange(null);
        events.onMemberDelete(null);
        events.onTypingStarted(null);
        events.onTypingEnded(null);
        // CH3 has no listeners, so this event is dropped.
        events.onMessageAdd(new Message(new Channel("CH3")));
        idle(Looper.getMainLooper(), thread.getLooper());

        // Builds the ten calls each CH1 listener should log, first as seen on main and then on bg:
        // three message events, five member events and two synchronization changes, in the order
        // fired.
        List<String> expected = new ArrayList<>();
        for (String where : new String[]{"main", "bg"}) {
            for (String method : new String[]{"onMessageAdd", "onMessageChange", "onMessageDelete"}) {
                expected.add(call(where, method, message));
            }
            for (String method : new String[]{"onMemberJoin", "onMemberChange", "onMemberDelete", "onTypingStarted", "onTypingEnded"}) {
                expected.add(call(where, method, member));
            }
            expected.add(call(where, "onSynchronizationChange", channel));
            expected.add(call(where, "onSynchronizationChange", channel));
        }
        // first, which logs into a, ended up on main, so a holds the main half; b was registered
        // on the background handler and holds the bg half.
        assertEquals(expected.subList(0, 10), a);
        assertEquals(expected.subList(10, 20), b);
        assertEquals(Collections.emptyList(), other);

        // Removed listeners get nothing new; what was posted before is still delivered.
        events.onMessageAdd(message);
        // onMessageAdd was already posted to both listeners; after first is removed,
        // onMessageChange goes to b only, and after removeAll nothing receives onMessageDelete.
        events.removeChannelListener("CH1", first);
        events.onMessageChange(message);
        events.removeAllChannelListeners("CH1");
        events.onMessageDelete(message);
        idle(Looper.getMainLooper(), thread.getLooper());
        // The first ten entries in each list are from the earlier round, so only the new entries
        // are compared.
        assertEquals(Arrays.asList(call("main", "onMessageAdd", message)), a.subList(10, a.size()));
        assertEquals(Arrays.asList(call("bg", "onMessageAdd", message), call("bg", "onMessageChange", message)), b.subList(10, b.size()));
        thread.quit();

        // A listener added while an event is being handed out: the event still reaches the others.
        List<String> c = new ArrayList<>();
        // Handler.post ends in sendMessageAtTime, so every post to this handler registers one more
        // CH1 listener while the event is being handed out.
        Handler adding = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(android.os.Message msg, long uptimeMillis) {
                events.addChannelListener("CH1", (ChannelListener) recorder(other), null);
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        };
        // Two distinct recorders on the same handler both log into c, so c.size() of 2 means the
        // event reached both despite the listeners added during the loop.
        events.addChannelListener("CH1", (ChannelListener) recorder(c), adding);
        events.addChannelListener("CH1", (ChannelListener) recorder(c), adding);
        events.onMessageAdd(message);
        idle(Looper.getMainLooper());
        assertEquals(2, c.size());
    }

    @Test
    public void clientEventsReachTheClientListenerUntilItIsRemoved() throws Exception {
        List<String> log = new ArrayList<>();
        Channel channel = new Channel("CH1");
        ErrorInfo error = new ErrorInfo();
        // Before setListener there is no handler: the event is discarded, not queued.
        events.listenerForwarder.onChannelAdd(channel);
        // Set from a thread without a Looper, the listener is called on the main Looper.
        Thread setter = new Thread(() -> events.setListener((ChatClientListener) recorder(log)));
        setter.start();
        setter.join();

        ChatClientListener client = events.listenerForwarder;
        client.onChannelAdd(channel);
        client.onChannelInvite(channel);
        client.onChannelChange(channel);
        client.onChannelDelete(channel);
        client.onUserInfoChange(null, UserInfo.UpdateReason.ATTRIBUTES);
        client.onError(error);
        client.onToastNotification("CH1", null);
        client.onToastSubscribed();
        client.onToastFailed(error);
        client.onClientSynchronization(ChatClient.SynchronizationStatus.COMPLETED);
        client.onConnectionStateChange(ChatClient.ConnectionState.CONNECTED);
        // Null channels are dropped; a channel's synchronization goes to its channel listeners.
        client.onChannelAdd(null);
        client.onChannelInvite(null);
        client.onChannelChange(null);
        client.onChannelDelete(null);
        client.onChannelSynchronizationChange(channel);
        idle(Looper.getMainLooper());
        // Each row is a method name followed by the arguments it should be logged with; the null
        // channel calls and the synchronization change add no rows.
        Object[][] calls = {{"onChannelAdd", channel}, {"onChannelInvite", channel}, {"onChannelChange", channel},
                {"onChannelDelete", channel}, {"onUserInfoChange", null, UserInfo.UpdateReason.ATTRIBUTES}, {"onError", error},
                {"onToastNotification", "CH1", null}, {"onToastSubscribed"}, {"onToastFailed", error},
                {"onClientSynchronization", ChatClient.SynchronizationStatus.COMPLETED},
                {"onConnectionStateChange", ChatClient.ConnectionState.CONNECTED}};
        for (int i = 0; i < calls.length; i++) {
            // The arguments after the name in each row are rebuilt into the expected "main
            // method[args]" string.
            assertEquals(call("main", (String) calls[i][0], Arrays.copyOfRange(calls[i], 1, calls[i].length)), log.get(i));
        }
        // The size check confirms nothing else was logged, such as the dropped null-channel
        // events.
        assertEquals(calls.length, log.size());

        // Removed while an event is between its handler check and its post: nothing is delivered.
        client.onChannelAdd(new Channel("CH1") {
            @Override
            public String getSid() {
                events.removeListener();
                return super.getSid();
            }
        });
        idle(Looper.getMainLooper());
        assertEquals(calls.length, log.size());
        // A fresh listener is set so the last part starts with one registered.
        events.setListener((ChatClientListener) recorder(log));

        // Events queued before removeListener are dropped, and later ones are not even queued.
        client.onChannelAdd(channel);
        client.onError(error);
        client.onToastSubscribed();
        events.removeListener();
        idle(Looper.getMainLooper());
        client.onChannelChange(channel);
        client.onConnectionStateChange(ChatClient.ConnectionState.DISCONNECTED);
        // The events after removeListener left nothing on the main looper, and log still holds
        // only the 11 earlier calls.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(11, log.size());
    }
}
