/*
 * Single callback that receives the id of the user to unfollow.
 */
package com.quavotia.randomchat.listeners;

public interface UnfollowListener {
    void unfollow(String userId);
}
