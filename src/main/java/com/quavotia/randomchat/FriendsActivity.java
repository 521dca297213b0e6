/*
 * Shows two server lists: the users this user follows and an activity feed of follow requests.
 * onCreate sets up both RecyclerViews and loads each list once, and this activity is the
 * row-action listener for both adapters. Removing a friend calls profileFollowAction and drops the
 * row only if the reply says the user is no longer followed. Reviewing a request sends the
 * decision and then reloads the whole feed. Each request sends the stored "api key", and each
 * onResponse returns early if the screen is destroyed or the response failed.
 */
package com.quavotia.randomchat;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.adapters.CompletedRequestAdapter;
import com.quavotia.randomchat.adapters.PendingRequestAdapter;
import com.quavotia.randomchat.listeners.ActivityClickListener;
import com.quavotia.randomchat.models.Activity;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.request.FollowRequestReview;
import com.quavotia.randomchat.network.response.ProfileFollowResponse;
import com.quavotia.randomchat.network.response.UserResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The users this user follows (chat or remove) and the activity with pending follow requests
 * (accept or reject; a row opens the user's profile).
 */
public class FriendsActivity extends BaseActivity implements ActivityClickListener, CompletedRequestAdapter.SearchUserActionClickListener {
    private DrService foxyService;
    private SharedPreferenceUtil sharedPreferenceUtil;
    /**
     * The friends adapter holds this same list, so additions and removals here show once
     * notifyDataSetChanged runs.
     */
    private ArrayList<UserResponse> friends = new ArrayList<>();
    private CompletedRequestAdapter friendsAdapter;
    private PendingRequestAdapter activityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        foxyService = ApiUtils.getClient().create(DrService.class);
        sharedPreferenceUtil = new SharedPreferenceUtil(this);
        findViewById(R.id.img_back).setOnClickListener(v -> onBackPressed());

        RecyclerView rvFriends = findViewById(R.id.rvFriends);
        rvFriends.setLayoutManager(new LinearLayoutManager(this));
        friendsAdapter = new CompletedRequestAdapter(this, friends, this);
        rvFriends.setAdapter(friendsAdapter);

        RecyclerView rvActivity = findViewById(R.id.rvActivity);
        rvActivity.setLayoutManager(new LinearLayoutManager(this));
        activityAdapter = new PendingRequestAdapter(this, this);
        rvActivity.setAdapter(activityAdapter);

        loadFriends();
        loadActivity();
    }

    /**
     * Read on every call, so each request uses the key currently stored; it is null when none is
     * stored.
     */
    private String apiKey() {
        return sharedPreferenceUtil.getStringPreference("api key", null);
    }

    private void loadFriends() {
        foxyService.getFriends(apiKey()).enqueue(new Callback<List<UserResponse>>() {
            @Override
            public void onResponse(Call<List<UserResponse>> call, Response<List<UserResponse>> response) {
                if (isDestroyed() || !response.isSuccessful() || response.body() == null)
                    return;
                friendsAdapter.clearData();
                friends.addAll(response.body());
                friendsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<UserResponse>> call, Throwable t) {
                t.getMessage();
            }
        });
    }

    private void loadActivity() {
        foxyService.getActivity(apiKey()).enqueue(new Callback<List<Activity>>() {
            @Override
            public void onResponse(Call<List<Activity>> call, Response<List<Activity>> response) {
                if (isDestroyed() || !response.isSuccessful() || response.body() == null)
                    return;
                activityAdapter.setItems(response.body());
            }

            @Override
            public void onFailure(Call<List<Activity>> call, Throwable t) {
                t.getMessage();
            }
        });
    }

    /** Remove: unfollows the friend, whose row goes once the server agrees. */
    @Override
    public void onActionClick(UserResponse user) {
        foxyService.profileFollowAction(apiKey(), user.getUserId()).enqueue(new Callback<ProfileFollowResponse>() {
            @Override
            public void onResponse(Call<ProfileFollowResponse> call, Response<ProfileFollowResponse> response) {
                // The reply carries the resulting follow state. The row is removed only when
                // isFollowed is false, so a reply that still shows the user as followed leaves the
                // list as it was.
                if (isDestroyed() || !response.isSuccessful() || response.body().isFollowed())
                    return;
                // Removal by object uses UserResponse.equals, so it depends on user matching the
                // entry held in friends.
                friends.remove(user);
                friendsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ProfileFollowResponse> call, Throwable t) {
                t.getMessage();
            }
        });
    }

    @Override
    public void onActivityClick(Activity activity, int position) {
        // Opens the profile of the user the activity entry refers to, looked up by that user's id.
        screens.openViewProfileActivity(activity.getUser_profile_id().getUserId());
    }

    /** Accept or reject; the reviewed request leaves the activity list. */
    @Override
    public void onActivityFollowRequestClick(Activity activity, FollowRequestReview followRequestReview, int position) {
        foxyService.reviewFollowRequest(apiKey(), activity.getFollowRequest().getId(), followRequestReview).enqueue(new Callback<ProfileFollowResponse>() {
            @Override
            public void onResponse(Call<ProfileFollowResponse> call, Response<ProfileFollowResponse> response) {
                if (isDestroyed() || !response.isSuccessful())
                    return;
                // The whole feed is fetched again rather than one row being removed, so the list
                // matches the server after each review.
                loadActivity();
            }

            @Override
            public void onFailure(Call<ProfileFollowResponse> call, Throwable t) {
                t.getMessage();
            }
        });
    }
}
