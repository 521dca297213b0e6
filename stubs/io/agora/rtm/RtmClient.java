/*
 * Stand-in for the Agora RTM SDK client (io.agora.rtm is not served here). Clients in one process
 * reach each other through a static registry of logged-in users, as the real service routes between
 * devices. Every callback and listener call is posted to the main looper, never run inline.
 * Codes follow the real SDK: state 1 disconnected, 3 connected, 5 aborted; reason 2 login success,
 * 6 logout, 8 remote login.
 */
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class RtmClient {
    // Logged-in clients by user id. RtmClient.class guards it and the channel members.
    private static final Map<String, RtmClient> ONLINE = new HashMap<>();

    private final RtmClientListener mListener;
    String mUserId;

    private RtmClient(RtmClientListener listener) {
        mListener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient(listener);
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (userId == null || userId.trim().isEmpty()) {
            fail(callback, 3, "Invalid user id");
            return;
        }
        synchronized (RtmClient.class) {
            if (!userId.equals(mUserId)) {
                if (mUserId != null) goOffline();
                RtmClient kicked = ONLINE.put(userId, this);
                if (kicked != null) {
                    // The same user logged in elsewhere: the older client is thrown out.
                    kicked.goOffline();
                    kicked.notifyState(5, 8);
                }
                mUserId = userId;
            }
        }
        notifyState(3, 2);
        succeed(callback);
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (mUserId != null) {
                goOffline();
                notifyState(1, 6);
            }
        }
        succeed(callback);
    }

    public RtmMessage createMessage() {
        return new RtmMessage("");
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                  ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            final String from = mUserId;
            final RtmClient peer = ONLINE.get(peerId);
            if (from == null) {
                fail(callback, 102, "Not logged in");
            } else if (peer == null) {
                fail(callback, 3, "Peer " + peerId + " is unreachable");
            } else {
                final RtmMessage received = new RtmMessage(message.getText());
                post(() -> {
                    if (peer.mListener != null) peer.mListener.onMessageReceived(received, from);
                });
                succeed(callback);
            }
        }
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(this, channelId, listener);
    }

    public void release() {
        synchronized (RtmClient.class) {
            if (mUserId != null) goOffline();
        }
    }

    // Caller holds the lock: leaves every joined channel and frees the user id.
    private void goOffline() {
        if (ONLINE.get(mUserId) == this) ONLINE.remove(mUserId);
        RtmChannel.leaveAll(this);
        mUserId = null;
    }

    private void notifyState(final int state, final int reason) {
        post(() -> {
            if (mListener != null) mListener.onConnectionStateChanged(state, reason);
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void succeed(final ResultCallback<Void> callback) {
        if (callback != null) post(() -> callback.onSuccess(null));
    }

    static void fail(final ResultCallback<Void> callback, int code, String description) {
        final ErrorInfo errorInfo = new ErrorInfo(code, description);
        if (callback != null) post(() -> callback.onFailure(errorInfo));
    }
}
