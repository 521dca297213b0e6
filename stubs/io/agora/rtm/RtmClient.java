/*
 * Stand-in for the Agora RTM SDK client (io.agora.rtm is not served here). Clients in one process
 * meet in channels (RtmChannel), as the real service routes between devices; a user id is logged in
 * on one client at a time. Every callback is posted to the main looper, never run inline.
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

    String mUserId;

    private RtmClient() {
    }

    /** The stand-in sends no client events, so the listener may be null. */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient();
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (userId == null || userId.trim().isEmpty()) {
            fail(callback);
            return;
        }
        synchronized (RtmClient.class) {
            if (!userId.equals(mUserId)) {
                if (mUserId != null) goOffline();
                RtmClient kicked = ONLINE.put(userId, this);
                // The same user logged in elsewhere: the older client is thrown out.
                if (kicked != null) kicked.goOffline();
                mUserId = userId;
            }
        }
        succeed(callback);
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(this, channelId, listener);
    }

    // Caller holds the lock: leaves every joined channel and frees the user id.
    private void goOffline() {
        if (ONLINE.get(mUserId) == this) ONLINE.remove(mUserId);
        RtmChannel.leaveAll(this);
        mUserId = null;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void succeed(final ResultCallback<Void> callback) {
        if (callback != null) post(() -> callback.onSuccess(null));
    }

    static void fail(final ResultCallback<Void> callback) {
        if (callback != null) post(() -> callback.onFailure(new ErrorInfo()));
    }
}
