/*
 * Request body carrying only whether a follow request is accepted.
 */
package com.quavotia.randomchat.network.request;

public class FollowRequestReview {
    private boolean accept;

    public FollowRequestReview(boolean accept) {
        this.accept = accept;
    }
}
