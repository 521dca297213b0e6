/*
 * Stand-in for the Agora RTM channel member: a user id in a channel.
 */
package io.agora.rtm;

public class RtmChannelMember {
    private final String mUserId;

    RtmChannelMember(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
