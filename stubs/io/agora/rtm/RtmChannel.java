/*
 * Stand-in for the Agora RTM channel: members are the joined RtmChannel objects of the clients in
 * this process, kept in a static registry by channel id. Listener calls are posted to the main looper.
 */
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Join, leave, sendMessage and release run under the RtmClient.class lock and read or change the
 * shared member list. Each event goes to the main looper once per receiving channel and is skipped
 * when that channel has no listener. The caller's own callback comes back through
 * RtmClient.succeed or fail, and joining fails when the client is not logged in.
 */
public class RtmChannel {
    // Joined channel objects by channel id, guarded by RtmClient.class.
    private static final Map<String, List<RtmChannel>> MEMBERS = new HashMap<>();

    private final RtmClient mClient;
    private final String mId;
    private final RtmChannelListener mListener;
    private String mMemberId;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        mClient = client;
        mId = id;
        mListener = listener;
    }

    public void join(ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (mClient.mUserId == null) {
                RtmClient.fail(callback);
                return;
            }
            List<RtmChannel> members = MEMBERS.get(mId);
            if (members == null) {
                members = new ArrayList<>();
                MEMBERS.put(mId, members);
            }
            if (!members.contains(this)) {
                members.add(this);
                mMemberId = mClient.mUserId;
                RtmChannelMember member = new RtmChannelMember(mMemberId);
                int count = members.size();
                for (RtmChannel other : members) {
                    if (other != this) other.deliver(l -> l.onMemberJoined(member));
                    other.deliver(l -> l.onMemberCountUpdated(count));
                }
            }
            RtmClient.succeed(callback);
        }
    }

    public void leave(ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            drop();
            RtmClient.succeed(callback);
        }
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            List<RtmChannel> members = MEMBERS.get(mId);
            if (members == null || !members.contains(this)) {
                RtmClient.fail(callback);
                return;
            }
            RtmChannelMember from = new RtmChannelMember(mMemberId);
            for (RtmChannel other : members) {
                if (other == this) continue;
                RtmMessage received = new RtmMessage(message.getText());
                other.deliver(l -> l.onMessageReceived(received, from));
            }
            RtmClient.succeed(callback);
        }
    }

    public void release() {
        synchronized (RtmClient.class) {
            drop();
        }
    }

    // Caller holds the lock (a client logging out leaves its channels).
    static void leaveAll(RtmClient client) {
        for (List<RtmChannel> members : new ArrayList<>(MEMBERS.values())) {
            for (RtmChannel channel : new ArrayList<>(members)) {
                if (channel.mClient == client) channel.drop();
            }
        }
    }

    // Caller holds the lock.
    private void drop() {
        List<RtmChannel> members = MEMBERS.get(mId);
        if (members == null || !members.remove(this)) return;
        if (members.isEmpty()) MEMBERS.remove(mId);
        RtmChannelMember member = new RtmChannelMember(mMemberId);
        int count = members.size();
        for (RtmChannel other : members) {
            other.deliver(l -> l.onMemberLeft(member));
            other.deliver(l -> l.onMemberCountUpdated(count));
        }
    }

    private void deliver(final Call call) {
        RtmClient.post(() -> {
            if (mListener != null) call.on(mListener);
        });
    }

    private interface Call {
        void on(RtmChannelListener listener);
    }
}
