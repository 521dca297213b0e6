/*
 * Shows another user's profile, picked by a user id passed in the launching intent, and lets the
 * logged-in user follow, unfollow or ask to follow them. onCreate reads the id, binds the views
 * and draws placeholder details. It then fetches the profile through the network service, stores
 * it in userProfile and redraws the screen with setDetails. The action button sends either a
 * direct follow toggle or a follow request, chosen from the profile's following and private flags.
 * mContext is set in onCreate and cleared in onDestroy, and each network callback returns early
 * when it is null, so late answers never touch the views of a closed screen.
 */
package com.quavotia.randomchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.response.ProfileFollowRequestResponse;
import com.quavotia.randomchat.network.response.ProfileFollowResponse;
import com.quavotia.randomchat.network.response.ProfileResponse;
import com.quavotia.randomchat.network.response.UserResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewUserProfileActivity extends BaseActivity {
    private DrService owhloService;
    private ImageView profileImage;
    private TextView profileName, profileGender;
    private Button userAction;
    /**
     * Null until getProfile succeeds; setDetails and actionProfile both decide what to do by
     * whether it is set.
     */
    private ProfileResponse userProfile;
    private SharedPreferenceUtil sharedPreferenceUtil;
    /**
     * Also serves as an alive flag: it is non-null only between onCreate and onDestroy.
     */
    private Context mContext;
    private static String CONFIRM_TAG = "confirmtag";
    private ImageView back;
    private UserResponse userMe;
    private ProgressBar progressBar;
    private String userName, userImage, userId;
    /**
     * Intent extra key written by newInstance and required by onCreate.
     */
    private static String EXTRA_DATA_USER_ID = "UserResponseId";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the context tells any pending callback that the screen is gone.
        mContext = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_user_profile);
        mContext = this;
        owhloService = ApiUtils.getClient().create(DrService.class);
        sharedPreferenceUtil = new SharedPreferenceUtil(this);
        Intent intent=getIntent();
        // Without a user id there is nothing to load, so the activity closes at once and no views
        // are bound.
        if (!intent.hasExtra(EXTRA_DATA_USER_ID)) finish();
        else {
            userId = intent.getStringExtra(EXTRA_DATA_USER_ID);
            userMe= Helper.getLoggedInUser(sharedPreferenceUtil);
            initUi();
            // setDetails runs before any profile exists, so the fields show fallbacks at once;
            // loadDetails repaints them when the server answers.
            setDetails();
            loadDetails();
        }
    }

    private void loadDetails() {
        // The saved api key goes with each request; it is null if none was ever stored.
        final String api_key = sharedPreferenceUtil.getStringPreference("api key", null);
        owhloService.getProfile(api_key,userId).enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                if (mContext == null)
                    return;
                // On an unsuccessful response the placeholders drawn earlier stay on screen.
                if (!response.isSuccessful())
                    return;
                userProfile = response.body();
                setDetails();
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                if (mContext == null)
                    return;
                // A failed fetch also leaves the placeholders as they are.
                t.getMessage();
            }
        });
    }

    private void setDetails() {
        // With no profile yet, the name falls back to the userName field and the gender shows "f".
        profileName.setText(userProfile != null ? userProfile.getName() : userName);
        profileGender.setText(userProfile != null ? userProfile.getGender() : "f");
        if (userProfile != null) {
            // The avatar is picked from the viewed profile's gender: "m" gives the boy drawable,
            // anything else the girl one.
            if (userProfile.getGender().equals("m"))
                Glide.with(getApplicationContext()).load(getResources().getDrawable(R.drawable.boy)).into(profileImage);
            else
                Glide.with(getApplicationContext()).load(getResources().getDrawable(R.drawable.girl)).into(profileImage);
             // An is_following value of 1 gives the inactive style, and any other value gives the
             // active one.
             userAction.setBackground(ContextCompat.getDrawable(mContext, userProfile.getIs_following() == 1 ? R.drawable.inactive_button : R.drawable.active_button));
                // Following wins over requested, which wins over plain follow; for example
                // is_following 0 with is_follow_requested 1 gives the "requested" label.
                userAction.setText(getString(userProfile.getIs_following() == 1 ? R.string.follow_status_following : userProfile.getIs_follow_requested() == 1 ? R.string.follow_status_requested : R.string.follow_status_follow));

        }
    }

    private void initUi() {
        profileImage = findViewById(R.id.imgAvatar);
        profileName = findViewById(R.id.txtName);
        profileGender = findViewById(R.id.txtGender);
        userAction = findViewById(R.id.btnAddAccount);
        back = findViewById(R.id.img_back);
        progressBar = findViewById(R.id.progress_circular);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the system back button.
                onBackPressed();
            }
        });
        userAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionProfile();

            }
        });

    }

    private void actionProfile() {
        // Taps before the profile has loaded do nothing, since the flags below are needed to pick
        // the call.
        if (userProfile == null)
            return;
        // The button is hidden while a call is in flight, so a second tap cannot start a second
        // request. Each answer or failure shows it again.
        userAction.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // A followed or public profile uses the direct toggle; only a private profile not yet
        // followed sends a request. For example, is_following 0 with is_private 1 takes the
        // request path.
        if (userProfile.getIs_following() == 1 || userProfile.getIs_private() == 0) {
            owhloService.profileFollowAction(sharedPreferenceUtil.getStringPreference("api key", null), userId)
                    .enqueue(new Callback<ProfileFollowResponse>() {
                        @Override
                        public void onResponse(Call<ProfileFollowResponse> call, Response<ProfileFollowResponse> response) {
                            if (mContext == null)
                                return;
                            userAction.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            // Unsuccessful responses carry no body
                            if (response.body() != null)
                                userProfile.setIs_following(response.body().isFollowed() ? 1 : 0);
                            // The flag is updated from the body before this check, so a body with
                            // success 0 still changes is_following but leaves the button's look
                            // unchanged.
                            if (!response.isSuccessful() || response.body().getSuccess() == 0)
                                return;
                            // Style and label are redrawn from the updated flag by the same rules
                            // as setDetails.
                            userAction.setBackground(ContextCompat.getDrawable(mContext, userProfile.getIs_following() == 1 ? R.drawable.inactive_button : R.drawable.active_button));
                            userAction.setText(getString(userProfile.getIs_following() == 1 ? R.string.follow_status_following : userProfile.getIs_follow_requested() == 1 ? R.string.follow_status_requested : R.string.follow_status_follow));
                            userAction.setVisibility(userProfile != null && userProfile.getId().equals(userProfile.getId()) ? View.GONE : View.VISIBLE);
                            // The button ends up visible after a successful toggle.
                            userAction.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<ProfileFollowResponse> call, Throwable t) {
                            if (mContext == null)
                                return;
                            userAction.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            // A follow request for a private profile; its response is not read into userProfile.
            owhloService.profileFollowActionRequest(sharedPreferenceUtil.getStringPreference("api key", null), userId)
                    .enqueue(new Callback<ProfileFollowRequestResponse>() {
                        @Override
                        public void onResponse(Call<ProfileFollowRequestResponse> call, Response<ProfileFollowRequestResponse> response) {
                            if (mContext == null)
                                return;
                            userAction.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            // On an unsuccessful answer the button is shown again with its old
                            // label.
                            if (!response.isSuccessful())
                                return;
                            userAction.setBackground(ContextCompat.getDrawable(mContext, userProfile.getIs_following() == 1 ? R.drawable.inactive_button : R.drawable.active_button));
                            userAction.setText(getString(userProfile.getIs_following() == 1 ? R.string.follow_status_following : userProfile.getIs_follow_requested() == 1 ? R.string.follow_status_requested : R.string.follow_status_follow));
                            userAction.setVisibility(userProfile != null && userProfile.getId().equals(userProfile.getId()) ? View.GONE : View.VISIBLE);
                            // The label is forced to "requested" because the profile's flags were
                            // not updated from this response.
                            userAction.setText(getString(R.string.follow_status_requested));
                            userAction.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<ProfileFollowRequestResponse> call, Throwable t) {
                            if (mContext == null)
                                return;
                            userAction.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation in the toolbar acts like back and reports the event as handled.
        onBackPressed();
        return true;
    }

    /**
     * Builds the intent that opens this screen; the id passed here is the one onCreate requires,
     * or the activity finishes at once.
     */
    public static Intent newInstance(Context context, String userId) {
        Intent intent = new Intent(context, ViewUserProfileActivity.class);
        intent.putExtra(EXTRA_DATA_USER_ID, userId);
        return intent;
    }

}
