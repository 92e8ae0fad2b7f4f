/*
 * Routes chat client events to listeners registered by the app, re-posting every call onto an
 * Android Handler so each listener runs on its Handler's Looper thread rather than on the thread
 * that raised the event. Client-wide events go through one ClientListenerForwarder, which holds a
 * single ChatClientListener and the Handler chosen when it was set. Channel events (messages,
 * members, typing, synchronization) use the event's channel sid to find an inner map in
 * channelListenerMap, then post to every listener stored there. Registration methods rebuild inner
 * maps under a lock, while event methods read them without locking.
 */
package com.twilio.chat;

import android.os.Handler;
import android.os.Looper;

import com.twilio.chat.internal.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The class itself implements ChannelListener, and each channel callback fans out to every
 * listener stored under the channel's sid instead of handling the event directly.
 */
@SuppressWarnings("ALL")
abstract class ClientInternalListener implements ChannelListener {
    /**
     * Keyed by channel sid. Each inner map pairs a listener with the Handler it is called on. The
     * inner maps are plain HashMaps, replaced by changed copies only inside synchronized (this) and
     * never changed once stored.
     */
    final Map<String, Map<ChannelListener, Handler>> channelListenerMap;
    private static final Logger logger = Logger.getLogger(ClientInternalListener.class);

    /**
     * Logs the event name with the channel's sid and hashCode. It dereferences channel, so the
     * forwarder calls it only after its null checks.
     */
    private void logChannel(String methodName, Channel channel) {
        logger.d(methodName + " " + "sid|" + channel.getSid() + "| " + channel.hashCode());
    }

    /**
     * Holds at most one ChatClientListener. Each callback copies the current handler and, if one
     * is set, posts a Runnable. That Runnable reads listener again when it runs, so an event
     * queued before removeListener does nothing once the listener has been cleared.
     */
    class ClientListenerForwarder implements ChatClientListener {
        ChatClientListener listener = null;
        /** Each event reads this once, as removeListener may clear it between a check and a post. */
        Handler handler;

        /**
         * The Handler is bound to the calling thread's Looper, so the thread that calls this
         * decides where callbacks run. Calling it again replaces both the listener and the
         * handler, and later events go to the new pair.
         */
        void setListener(ChatClientListener listener) {
            this.handler = setupListenerHandler();
            this.listener = listener;
        }

        /**
         * Clearing both fields stops new posts at the handler null check. Runnables that are
         * already queued still run, but they find listener null and skip the call.
         */
        void removeListener() {
            this.listener = null;
            this.handler = null;
        }

        /**
         * Looper.myLooper() is null on a thread that never prepared a Looper, so such a caller
         * falls back to the main Looper. The exception is reached only if both lookups return
         * null.
         */
        public Handler setupListenerHandler() {
            Looper looper;
            Handler handler;
            if ((looper = Looper.myLooper()) != null) {
                handler = new Handler(looper);
            }else if ((looper = Looper.getMainLooper()) != null) {
                handler = new Handler(looper);
            }else {
                throw new IllegalArgumentException("Listener must have a Looper.");
            }

            return handler;
        }

        /**
         * A null channel is dropped before logging, because logChannel would dereference it.
         */
        @Override
        public void onChannelAdd(final Channel channel) {
            if (channel == null) {
                return;
            }
            final Handler handler = this.handler;
            if (handler != null) {
                logChannel("onChannelAdd", channel);
                // The Runnable captures the channel and runs later on the handler's thread. The
                // listener therefore receives it after this method has returned, not during the
                // caller's call.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at run time, not at post time, because removeListener may have
                        // run between the post and this point.
                        if (listener != null) {
                            listener.onChannelAdd(channel);
                        }
                    }
                });
            }
        }

        /**
         * Same null guard, logging and deferred delivery as onChannelAdd.
         */
        @Override
        public void onChannelInvite(final Channel channel) {
            if (channel == null) {
                return;
            }
            final Handler handler = this.handler;
            if (handler != null) {
                logChannel("onChannelInvite", channel);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onChannelInvite(channel);
                        }
                    }
                });
            }
        }

        /**
         * Same null guard, logging and deferred delivery as onChannelAdd.
         */
        @Override
        public void onChannelChange(final Channel channel) {
            if (channel == null) {
                return;
            }
            final Handler handler = this.handler;
            if (handler != null) {
                logChannel("onChannelChange", channel);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onChannelChange(channel);
                        }
                    }
                });
            }
        }

        /**
         * Same null guard, logging and deferred delivery as onChannelAdd.
         */
        @Override
        public void onChannelDelete(final Channel channel) {
            if (channel == null) {
                return;
            }
            final Handler handler = this.handler;
            if (handler != null) {
                logChannel("onChannelDelete", channel);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onChannelDelete(channel);
                        }
                    }
                });
            }
        }


        /**
         * There is no null guard or logging here: userInfo and reason go to the listener exactly
         * as received, including null.
         */
        @Override
        public void onUserInfoChange(final UserInfo userInfo, final UserInfo.UpdateReason reason) {
            final Handler handler = this.handler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onUserInfoChange(userInfo, reason);
                        }
                    }
                });
            }
        }

        /**
         * errorInfo is passed through unchecked and is delivered on the handler's thread like the
         * other events.
         */
        @Override
        public void onError(final ErrorInfo errorInfo) {
            final Handler handler = this.handler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(errorInfo);
                        }
                    }
                });
            }
        }

        /**
         * Both ids are forwarded as given, with no null or empty check.
         */
        @Override
        public void onToastNotification(final String channelId, final String messageId) {
            final Handler handler = this.handler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onToastNotification(channelId, messageId);
                        }
                    }
                });
            }
        }

        /**
         * Carries no data, so only the handler and listener checks apply.
         */
        @Override
        public void onToastSubscribed() {
            final Handler handler = this.handler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onToastSubscribed();
                        }
                    }
                });
            }
        }

        @Override
        public void onToastFailed(final ErrorInfo errorInfo) {
            final Handler handler = this.handler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onToastFailed(errorInfo);
                        }
                    }
                });
            }
        }

        /**
         * Not posted to the client listener. It calls the outer onSynchronizationChange, which
         * fans out to the channel's own registered listeners on their own handlers. Unlike the
         * other channel events here, this one has no null guard, so channel must be non-null.
         */
        @Override
        public void onChannelSynchronizationChange(final Channel channel) {
            onSynchronizationChange(channel);
        }

        /**
         * Follows the same post-then-recheck pattern as the other client events.
         */
        @Override
        public void onClientSynchronization(final ChatClient.SynchronizationStatus synchronizationStatus) {
            final Handler handler = this.handler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onClientSynchronization(synchronizationStatus);
                        }
                    }
                });
            }
        }

        /**
         * Follows the same post-then-recheck pattern. The state value reaches the listener later,
         * on the handler's thread.
         */
        @Override
        public void onConnectionStateChange(final ChatClient.ConnectionState connectionState) {
            final Handler handler = this.handler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onConnectionStateChange(connectionState);
                        }
                    }
                });
            }
        }
    }

    /**
     * Created once in the constructor. The outer setListener and removeListener only delegate to
     * it.
     */
    ClientListenerForwarder listenerForwarder;

    /**
     * A ConcurrentHashMap lets event threads call get while registration threads put or remove
     * entries under the lock.
     */
    ClientInternalListener() {
        this.listenerForwarder = new ClientListenerForwarder();
        this.channelListenerMap = new ConcurrentHashMap<>();
    }

    /**
     * Must be called on the thread whose Looper should receive client callbacks, or on a thread
     * without a Looper to get the main thread.
     */
    public void setListener(ChatClientListener listener) {
        listenerForwarder.setListener(listener);
    }

    public void removeListener() {
        listenerForwarder.removeListener();
    }

    /**
     * Looks up the message's channel sid and posts one Runnable per registered listener to that
     * listener's own handler. For example, if listener A is registered with a main-thread handler
     * and listener B with a background handler, one call produces two posts, one on each thread.
     * The order across listeners follows HashMap iteration and is not defined. A channel with no
     * registrations returns after the lookup.
     */
    @Override
    public void onMessageAdd(final Message message) {
        if (message == null) {
            return;
        }

        // The message must carry a channel, since its sid is the lookup key.
        final Channel channel = message.getChannel();
        logger.d("onMessageAdd " + "channel " + channel.getSid() + "|" + channel.hashCode());
        Map<ChannelListener, Handler> channelListeners = channelListenerMap.get(channel.getSid());

        if (channelListeners == null) {
            return;
        }

        logger.d("onMessageAdd " + "channel listeners " + channelListeners.toString());
        // Iterates the inner map captured by the lookup. Stored maps are only ever replaced, so a
        // concurrent add or remove cannot disturb this loop. A listener removed after the lookup
        // still gets this event posted, and one added after it does not.
        for (Map.Entry<ChannelListener, Handler> entry : channelListeners.entrySet()) {
            final ChannelListener listener = entry.getKey();
            logger.d("onMessageAdd " + "channel listener " + listener.hashCode());
            Handler handler = entry.getValue();
            // addChannelListener accepts a null handler. Such an entry stays in the map but is
            // skipped here, so it never receives events.
            if (handler != null) {
                logger.d("onMessageAdd " + "handler not null.");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            logger.d("onMessageAdd " + "calling listener");
                            listener.onMessageAdd(message);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same lookup and fan-out as onMessageAdd, keyed by the changed message's channel sid.
     */
    @Override
    public void onMessageChange(final Message message) {
        if (message == null) {
            return;
        }
        final Channel channel = message.getChannel();
        logger.d("onMessageChange " + "channel " + channel.getSid() + "|" + channel.hashCode());
        Map<ChannelListener, Handler> channelListeners = channelListenerMap.get(channel.getSid());

        if (channelListeners == null) {
            return;
        }

        logger.d("onMessageChange " + "channel listeners " + channelListeners.toString());
        for (Map.Entry<ChannelListener, Handler> entry : channelListeners.entrySet()) {
            final ChannelListener listener = entry.getKey();
            logger.d("onMessageChange " + "channel listener " + listener.hashCode());
            Handler handler = entry.getValue();
            if (handler != null) {
                logger.d("onMessageChange " + "handler not null.");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            logger.d("onMessageChange " + "calling listener");
                            listener.onMessageChange(message);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same lookup and fan-out as onMessageAdd, keyed by the deleted message's channel sid.
     */
    @Override
    public void onMessageDelete(final Message message) {
        if (message == null) {
            return;
        }
        final Channel channel = message.getChannel();
        logger.d("onMessageDelete " + "channel " + channel.getSid() + "|" + channel.hashCode());
        Map<ChannelListener, Handler> channelListeners = channelListenerMap.get(channel.getSid());

        if (channelListeners == null) {
            return;
        }

        logger.d("onMessageDelete " + "channel listeners " + channelListeners.toString());
        for (Map.Entry<ChannelListener, Handler> entry : channelListeners.entrySet()) {
            final ChannelListener listener = entry.getKey();
            logger.d("onMessageDelete " + "channel listener " + listener.hashCode());
            Handler handler = entry.getValue();
            if (handler != null) {
                logger.d("onMessageDelete " + "handler not null.");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            logger.d("onMessageDelete " + "calling listener");
                            listener.onMessageDelete(message);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same lookup and fan-out as onMessageAdd, but the key comes from member.getChannel().
     */
    @Override
    public void onMemberJoin(final Member member) {
        if (member == null) {
            return;
        }
        final Channel channel = member.getChannel();
        logger.d("onMemberJoin " + "channel " + channel.getSid() + "|" + channel.hashCode());
        Map<ChannelListener, Handler> channelListeners = channelListenerMap.get(channel.getSid());

        if (channelListeners == null) {
            return;
        }
        logger.d("onMemberJoin " + "channel listeners " + channelListeners.toString());
        for (Map.Entry<ChannelListener, Handler> entry : channelListeners.entrySet()) {
            final ChannelListener listener = entry.getKey();
            logger.d("onMemberJoin " + "channel listener " + listener.hashCode());
            Handler handler = entry.getValue();
            if (handler != null) {
                logger.d("onMemberJoin " + "handler not null.");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            logger.d("onMemberJoin " + "calling listener");
                            listener.onMemberJoin(member);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same lookup and fan-out as onMemberJoin, delivering the changed member.
     */
    @Override
    public void onMemberChange(final Member member) {
        if (member == null) {
            return;
        }
        final Channel channel = member.getChannel();
        logger.d("onMemberChange " + "channel " + channel.getSid() + "|" + channel.hashCode());
        Map<ChannelListener, Handler> channelListeners = channelListenerMap.get(channel.getSid());

        if (channelListeners == null) {
            return;
        }

        logger.d("onMemberChange " + "channel listeners " + channelListeners.toString());
        for (Map.Entry<ChannelListener, Handler> entry : channelListeners.entrySet()) {
            final ChannelListener listener = entry.getKey();
            logger.d("onMemberChange " + "channel listener " + listener.hashCode());
            Handler handler = entry.getValue();
            if (handler != null) {
                logger.d("onMemberChange " + "handler not null.");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            logger.d("onMemberChange " + "calling listener");
                            listener.onMemberChange(member);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same lookup and fan-out as onMemberJoin, delivering the removed member.
     */
    @Override
    public void onMemberDelete(final Member member) {
        if (member == null) {
            return;
        }
        final Channel channel = member.getChannel();
        logger.d("onMemberDelete " + "channel " + channel.getSid() + "|" + channel.hashCode());
        Map<ChannelListener, Handler> channelListeners = channelListenerMap.get(channel.getSid());

        if (channelListeners == null) {
            return;
        }
        logger.d("onMemberDelete " + "channel listeners " + channelListeners.toString());
        for (Map.Entry<ChannelListener, Handler> entry : channelListeners.entrySet()) {
            final ChannelListener listener = entry.getKey();
            logger.d("onMemberDelete " + "channel listener " + listener.hashCode());
            Handler handler = entry.getValue();
            if (handler != null) {
                logger.d("onMemberDelete " + "handler not null.");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            logger.d("onMemberDelete " + "calling listener");
                            listener.onMemberDelete(member);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same lookup and fan-out as onMemberJoin. Each call posts one Runnable per registered
     * listener.
     */
    @Override
    public void onTypingStarted(final Member member) {
        if (member == null) {
            return;
        }
        final Channel channel = member.getChannel();
        logger.d("onTypingStarted " + "channel " + channel.getSid() + "|" + channel.hashCode());
        Map<ChannelListener, Handler> channelListeners = channelListenerMap.get(channel.getSid());

        if (channelListeners == null) {
            return;
        }
        logger.d("onTypingStarted " + "channel listeners " + channelListeners.toString());
        for (Map.Entry<ChannelListener, Handler> entry : channelListeners.entrySet()) {
            final ChannelListener listener = entry.getKey();
            logger.d("onTypingStarted " + "channel listener " + listener.hashCode());
            Handler handler = entry.getValue();
            if (handler != null) {
                logger.d("onTypingStarted " + "handler not null.");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            logger.d("onTypingStarted " + "calling listener");
                            listener.onTypingStarted(member);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same lookup and fan-out as onTypingStarted, delivering the end of typing instead.
     */
    @Override
    public void onTypingEnded(final Member member) {
        if (member == null) {
            return;
        }
        final Channel channel = member.getChannel();
        logger.d("onTypingEnded " + "channel " + channel.getSid() + "|" + channel.hashCode());
        Map<ChannelListener, Handler> channelListeners = channelListenerMap.get(channel.getSid());

        if (channelListeners == null) {
            return;
        }
        logger.d("onTypingEnded " + "channel listeners " + channelListeners.toString());
        for (Map.Entry<ChannelListener, Handler> entry : channelListeners.entrySet()) {
            final ChannelListener listener = entry.getKey();
            logger.d("onTypingEnded " + "channel listener " + listener.hashCode());
            Handler handler = entry.getValue();
            if (handler != null) {
                logger.d("onTypingEnded " + "handler not null.");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            logger.d("onTypingEnded " + "calling listener");
                            listener.onTypingEnded(member);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reached both as a ChannelListener callback and through the forwarder's
     * onChannelSynchronizationChange. The channel itself supplies the sid, and there is no null
     * guard before channel.getSid().
     */
    @Override
    public void onSynchronizationChange(final Channel channel) {
        logger.d("onSynchronizationChange " + "channel " + channel.getSid() + "|" + channel.hashCode());
        Map<ChannelListener, Handler> channelListeners = channelListenerMap.get(channel.getSid());

        if (channelListeners == null) {
            return;
        }
        logger.d("onSynchronizationChange " + "channel listeners " + channelListeners.toString());
        for (Map.Entry<ChannelListener, Handler> entry : channelListeners.entrySet()) {
            final ChannelListener listener = entry.getKey();
            logger.d("onSynchronizationChange " + "channel listener " + listener.hashCode());
            Handler handler = entry.getValue();
            if (handler != null) {
                logger.d("onSynchronizationChange " + "handler not null.");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            logger.d("onSynchronizationChange " + "calling listener");
                            listener.onSynchronizationChange(channel);
                        }
                    }
                });
            }
        }
    }

    /**
     * Copy-on-write registration. Listeners are HashMap keys, so adding the same listener twice
     * for one sid keeps one entry with the latest handler. For example, add(L, h1) followed by
     * add(L, h2) leaves {L: h2}, and L gets each event once, on h2. The same listener under two
     * sids receives events from both channels. The lock serializes writers: without it, two adds
     * on one sid could each copy the old map, and the second put would drop the first listener.
     */
    void addChannelListener(String sid, ChannelListener channelListener, Handler handler) {
        synchronized (this) {
            Map<ChannelListener, Handler> channelListeners = channelListenerMap.get(sid);
            if (channelListeners != null) {
                // Changed as a copy, so events iterating the old map are not disturbed.
                channelListeners = new HashMap<>(channelListeners);
                channelListeners.put(channelListener, handler);
            } else {
                // The first listener for a sid gets a fresh map, and no existing map is touched.
                channelListeners = new HashMap<>();
                channelListeners.put(channelListener, handler);
            }
            // Publishes the new map. Event methods that already fetched the old map finish
            // iterating it unchanged.
            channelListenerMap.put(sid, channelListeners);
        }
    }

    /**
     * An unknown sid does nothing. An unknown listener still stores an identical copy. Removing
     * the last listener leaves an empty map under the sid, so later events find it and loop zero
     * times instead of returning at the null check.
     */
    void removeChannelListener(String sid, ChannelListener channelListener) {
        synchronized (this) {
            Map<ChannelListener, Handler> channelListeners = channelListenerMap.get(sid);
            if (channelListeners != null) {
                channelListeners = new HashMap<>(channelListeners);
                channelListeners.remove(channelListener);
                channelListenerMap.put(sid, channelListeners);
            }
        }
    }

    /**
     * Drops every listener for the sid at once, so later events for it return at the null check.
     * Runnables already posted for that sid still run.
     */
    void removeAllChannelListeners(String sid) {
        synchronized (this) {
            channelListenerMap.remove(sid);
        }
    }
}
