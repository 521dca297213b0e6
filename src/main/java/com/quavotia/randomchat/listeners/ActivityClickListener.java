/*
 * Callback contract for activity items: one method for a general tap, another for answering a
 * follow request, each with the item's position.
 */
package com.quavotia.randomchat.listeners;

import com.quavotia.randomchat.models.Activity;
import com.quavotia.randomchat.network.request.FollowRequestReview;

public interface ActivityClickListener {
    void onActivityClick(Activity activity, int position);
    void onActivityFollowRequestClick(Activity activity, FollowRequestReview followRequestReview, int position);
}
