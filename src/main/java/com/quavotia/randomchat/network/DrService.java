/*
 * Declares the app's Retrofit endpoints for profiles, follows and follow requests, mails, match
 * history, friends, activity and user search. Each method only builds an unexecuted Call, which
 * the caller runs with execute or enqueue. The relative path is resolved against the base URL of
 * the Retrofit instance that created the service.
 */
package com.quavotia.randomchat.network;

import com.quavotia.randomchat.models.Activity;
import com.quavotia.randomchat.models.Mail;
import com.quavotia.randomchat.models.MatchHistory;
import com.quavotia.randomchat.network.request.FollowRequestReview;
import com.quavotia.randomchat.network.request.UserUpdateRequest;
import com.quavotia.randomchat.network.response.ProfileFollowRequestResponse;
import com.quavotia.randomchat.network.response.ProfileFollowResponse;
import com.quavotia.randomchat.network.response.ProfileResponse;
import com.quavotia.randomchat.network.response.UserResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * REST calls of the app. Every call sends the api key (the signed-in uid) in the "api_key" header;
 * a user id in a path may be the numeric id or the user_id string.
 */
public interface DrService {
    @GET("profile/{id}")
    Call<ProfileResponse> getProfile(@Header("api_key") String apiKey, @Path("id") String id);

    /**
     * Declared with a raw List, so the elements carry no model type and a caller can use only the
     * list's size or emptiness without casting.
     */
    @GET("follow-requests/new")
    Call<List> isNewFriendRequest(@Header("api_key") String apiKey);

    @GET("mails/new/{id}")
    Call<List> isNewMail(@Header("api_key") String apiKey, @Path("id") String id);

    /**
     * One endpoint takes the user body together with an integer update query parameter.
     */
    @POST("user")
    Call<UserResponse> createUpdateUser(@Header("api_key") String apiKey, @Body UserUpdateRequest request,
                                        @Query("update") int update);

    @POST("profile/{id}/follow")
    Call<ProfileFollowResponse> profileFollowAction(@Header("api_key") String apiKey, @Path("id") String userId);

    /**
     * Kept separate from the follow call above; the friends tests expect a private profile to
     * answer a follow tap with a pending request instead.
     */
    @POST("profile/{id}/follow-request")
    Call<ProfileFollowRequestResponse> profileFollowActionRequest(@Header("api_key") String apiKey,
                                                                  @Path("id") String userId);

    @POST("mails")
    Call<Boolean> saveMail(@Header("api_key") String apiKey, @Body Mail mail);

    @POST("mails/{id}/read")
    Call<Integer> mailReadUpdate(@Header("api_key") String apiKey, @Path("id") String mailId);

    @GET("mails")
    Call<List<Mail>> getMails(@Header("api_key") String apiKey);

    @POST("matches")
    Call<Boolean> saveMatchHistory(@Header("api_key") String apiKey, @Body MatchHistory match);

    @GET("matches")
    Call<List<MatchHistory>> getMatchHistory(@Header("api_key") String apiKey);

    @GET("friends")
    Call<List<UserResponse>> getFriends(@Header("api_key") String apiKey);

    @GET("activity")
    Call<List<Activity>> getActivity(@Header("api_key") String apiKey);

    /**
     * The path id here is a follow request's id, not a user id.
     */
    @POST("follow-requests/{id}/review")
    Call<ProfileFollowResponse> reviewFollowRequest(@Header("api_key") String apiKey, @Path("id") String requestId,
                                                    @Body FollowRequestReview review);

    /**
     * The search test expects the name to match as a case-insensitive substring and the caller to
     * be left out, so typing ANN lists only Joanna.
     */
    @GET("users/search")
    Call<List<UserResponse>> searchUsers(@Header("api_key") String apiKey, @Query("name") String name);
}
