/*
 * Runs the home screen: a navigation drawer, a tab pager and header fields showing the logged-in
 * user's name, avatar and coins. onCreate loads the stored user, logs into the Agora RTM client
 * when a user exists and wires each drawer entry to open its screen through the ad counter.
 * onResume refills the header and starts three network calls: one refreshes the coins, and two set
 * the friend and mail dots. Those two callbacks share the app-bar dot, and each defers to the
 * other's dot when its own flag is clear. onStart and onDestroy delete the user's child under
 * "AgoraChat3" in Firebase, and the back button opens an exit sheet.
 */
package com.quavotia.randomchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.quavotia.randomchat.Agora.rtmtutorial.ChatManager;
import com.quavotia.randomchat.Utils.AdManager;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.adapters.RequestTabsHomePagerAdapter;
import com.quavotia.randomchat.fragments.bottomsheets.ExitAppFragment;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.response.ProfileResponse;
import com.quavotia.randomchat.network.response.UserResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {


    private long exitTime = 0;
    private final int DEFAULT_DELAY = 2000;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private CircleImageView mImageView;
    private TextView mTxtUsername, mTxtCoins, cTxtCoins;
    private TextView findFriends, mailBox, friendList, matchingHistory, settings, refer;
    private ImageView notificationDot, notificationMailDot, notificationDotAppBar, imageOpenDrawer;
    private DrService foxyService;
    private ProgressBar progressBar;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private UserResponse userMe;
    private RtmClient mRtmClient;
    private ChatManager mChatManager;
    private CardView coinCard;
    private DatabaseReference searchUser;
    private DatabaseReference chatEnd;
    View header;
    String userId = null;
    private Boolean isStart = false;
    private String gender = "random";
    private String typeChat = "text";
    private boolean isSearch = false;


    /**
     * Holds the most recently created instance; it is assigned in onCreate.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = MainActivity.this;
        sharedPreferenceUtil = new SharedPreferenceUtil(this);
        foxyService = ApiUtils.getClient().create(DrService.class);
        // May be null when no user is stored; every user-dependent step in this class is guarded
        // by a null check on it.
        userMe = Helper.getLoggedInUser(sharedPreferenceUtil);
        // The chat manager comes from the application singleton, and its RTM client is the one
        // doAgoraLogin signs in.
        mChatManager = MyApplication.getInstance().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        // Children of this node are keyed by the numeric user id, as used in onStart and
        // onDestroy.
        searchUser = FirebaseDatabase.getInstance().getReference().child("AgoraChat3");
        chatEnd = FirebaseDatabase.getInstance().getReference().child("ChatOver");

        navigationView = findViewById(R.id.nav_view);
        drawer = findViewById(R.id.drawer_layout);
        // Header view 0 of the drawer holds the profile widgets and the menu entries, so those are
        // looked up on the header rather than the activity layout.
        header = navigationView.getHeaderView(0);
        imageOpenDrawer = findViewById(R.id.imgopendrawer);
        mImageView = header.findViewById(R.id.profile_image_drawer);
        mTxtUsername = header.findViewById(R.id.tv_username);
        mTxtCoins = header.findViewById(R.id.tv_coins);
        cTxtCoins = findViewById(R.id.tv_appCoins);
        progressBar = findViewById(R.id.progressBar);
        // The field is declared further down, beside startActivityes.
        editProfileLayout = header.findViewById(R.id.editProfileLayout);
        findFriends = header.findViewById(R.id.tv_findfriends);
        mailBox = header.findViewById(R.id.tv_mailbox);
        friendList = header.findViewById(R.id.tv_friendlist);
        matchingHistory = header.findViewById(R.id.tv_matchinghistory);
        settings = header.findViewById(R.id.tv_setting);
        refer = header.findViewById(R.id.tv_referfriend);
        coinCard = findViewById(R.id.coin_card);
        notificationDot = header.findViewById(R.id.notify_friend);
        notificationMailDot = header.findViewById(R.id.notify_mail);
        notificationDotAppBar = findViewById(R.id.notify_friend_app_bar);
        // Guarded because doAgoraLogin reads userMe.getUserId().
        if (userMe != null) doAgoraLogin();
        // The ads are initialised before the interstitial is preloaded, so one can be ready when a
        // drawer entry calls startActivityes.
        AdManager.initAd(this);
        AdManager.loadInterAd(this);
        imageOpenDrawer.setOnClickListener(v -> {
            drawer.openDrawer(GravityCompat.START);
        });
        // The coin card opens its screen directly and does not pass through the ad counter, unlike
        // the drawer entries.
        coinCard.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, BuyCoinActivity.class));
        });
        findFriends.setOnClickListener(v -> {
            startActivityes(new Intent(MainActivity.this, SearchUsersActivity.class));
        });
        mailBox.setOnClickListener(v -> {
            startActivityes(new Intent(MainActivity.this, UserMailActivity.class));
        });
        friendList.setOnClickListener(v -> {
            startActivityes(new Intent(MainActivity.this, FriendsActivity.class));
        });
        matchingHistory.setOnClickListener(v -> {
            startActivityes(new Intent(MainActivity.this, UserMatchingHistoryActivity.class));
        });
        settings.setOnClickListener(v -> {
            startActivityes(new Intent(MainActivity.this, SettingsActivity.class));
        });
        refer.setOnClickListener(v -> {
            startActivityes(new Intent(MainActivity.this, ReferActivity.class));
        });
        editProfileLayout.setOnClickListener(v -> {
            startActivityes(new Intent(MainActivity.this, ProfileActivity.class));
        });

        RequestTabsHomePagerAdapter adapter = new RequestTabsHomePagerAdapter(MainActivity.this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        // Index 2 is zero-based, so the pager opens on the third tab.
        viewPager.setCurrentItem(2);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Called after the adapter is set, so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Running in onResume refreshes the header on first show and again on each return from a
        // screen opened here, such as the profile or coin screens.
        setdetails();

    }


    @Override
    public void onBackPressed() {
        // The activity is not finished here; leaving is left to the exit sheet.
        exitDialog();
    }

    /**
     * Shows the cached user values at once, then fires three asynchronous calls whose Retrofit
     * callbacks update the views on the main thread when they arrive.
     */
    public void setdetails() {
        if (userMe != null) {
            userId = String.valueOf(userMe.getId());
            mTxtUsername.setText(userMe.getName());
            mTxtCoins.setText(userMe.getCoins());
            cTxtCoins.setText(userMe.getCoins() + getString(R.string._c));
            // Only "m" picks the boy drawable; any other value, including "f", picks the girl
            // drawable.
            if (userMe.getGender().equals("m"))
            {
                Glide.with(getApplicationContext())
                        .load(getResources().getDrawable(R.drawable.boy))
                        .into(mImageView);
            } else {
                Glide.with(getApplicationContext())
                        .load(getResources().getDrawable(R.drawable.girl))
                        .into(mImageView);
            }

            // The API key is read from the "api key" preference. On success the returned profile
            // replaces the stored user and both coin labels are rewritten; an unsuccessful
            // response leaves the cached values on screen.
            foxyService.getProfile(sharedPreferenceUtil.getStringPreference("api key", null), userMe.getId().toString()).enqueue(new Callback<ProfileResponse>() {
                @Override
                public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                    if (response.isSuccessful()) {
                        Helper.setLoggedInUser(sharedPreferenceUtil, response.body());
                        mTxtCoins.setText(response.body().getCoins());
                        cTxtCoins.setText(response.body().getCoins() + getString(R.string._c));
                    }
                }

                @Override
                public void onFailure(Call<ProfileResponse> call, Throwable t) {
                    // A network failure is ignored, so the labels keep the cached coins.
                    t.getMessage();
                }
            });

            // The flag is found by searching the list's toString() for "yes". A null body, as on
            // an error response, leaves both dots untouched.
            foxyService.isNewFriendRequest(sharedPreferenceUtil.getStringPreference("api key", null)).enqueue(new Callback<List>() {
                @Override
                public void onResponse(Call<List> call, Response<List> response) {
                    if (response.body() != null) {
                        if (response.body().toString().contains("yes")) {
                            notificationDot.setVisibility(View.VISIBLE);
                            notificationDotAppBar.setVisibility(View.VISIBLE);
                        } else {
                            notificationDot.setVisibility(View.GONE);
                            // The app-bar dot still shows while the mail dot does.
                            notificationDotAppBar.setVisibility(notificationMailDot.getVisibility());
                        }
                    }
                }

                @Override
                public void onFailure(Call<List> call, Throwable t) {

                }
            });

            // Mirrors the friend-request check. With both callbacks, the app-bar dot ends visible
            // if either dot is visible, whatever order they finish in. Example: friends say "yes"
            // so the app-bar dot is shown; mail then says "no", so it copies the friend dot's
            // VISIBLE and stays shown.
            foxyService.isNewMail(sharedPreferenceUtil.getStringPreference("api key", null), userMe.getId().toString()).enqueue(new Callback<List>() {
                @Override
                public void onResponse(Call<List> call, Response<List> response) {
                    if (response.body() != null) {
                        if (response.body().toString().contains("yes")) {
                            notificationMailDot.setVisibility(View.VISIBLE);
                            notificationDotAppBar.setVisibility(View.VISIBLE);
                        } else {
                            notificationMailDot.setVisibility(View.GONE);
                            notificationDotAppBar.setVisibility(notificationDot.getVisibility());
                        }
                    }
                }

                @Override
                public void onFailure(Call<List> call, Throwable t) {

                }
            });

        }

    }

    View editProfileLayout;
    // Counts the navigation towards the interstitial ad frequency before starting the screen
    void startActivityes(Intent intent)
    {
        AdManager.adCounter++;
        AdManager.showInterAd2(this, intent);
    }

    private void exitDialog() {
        // It cannot be cancelled, so back or an outside touch cannot dismiss it; only its own
        // controls close it.
        ExitAppFragment modalBottomSheet = new ExitAppFragment();
        modalBottomSheet.setCancelable(false);
        modalBottomSheet.show(getSupportFragmentManager(), "ModalBottomSheet");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removes this user's child each time the screen becomes visible, so an entry left from a
        // screen opened earlier does not persist while the user is here.
        if (userMe != null) {
            searchUser.child(String.valueOf(userMe.getId())).removeValue();
        }
    }

    private void doAgoraLogin() {
        // Logs in with a null token and getUserId(), which is a different getter from the numeric
        // getId() used for the Firebase keys. Success does nothing, and failure only shows a
        // toast.
        mRtmClient.login(null, userMe.getUserId(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // userId is set only by setdetails, so it stays null, and nothing is removed, when no user
        // was loaded.
        if (userId != null) {
            // Keyed by userId, which is getId as in onStart.
            searchUser.child(userId).removeValue();
        }
    }

}
