/*
 * Stand-in for the Agora RTM channel member: a user id in a channel.
 */
package io.agora.rtm;

public class RtmChannelMember {
    private final String mUserId;
    private final String mChannelId;

    RtmChannelMember(String userId, String channelId) {
        mUserId = userId;
        mChannelId = channelId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getChannelId() {
        return mChannelId;
    }
}
