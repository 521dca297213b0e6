/*
 * Home screen showing recent chats inside a navigation drawer layout. The drawer's rows sit in the
 * NavigationView header view rather than in a menu, and each one opens another screen through the
 * inherited screens helper. The start-chat card goes to MainActivity through the clear-top variant
 * instead. A ChatsFragment is added to the frame on create, and the back key is routed to exitApp
 * rather than to the default fragment and activity handling.
 */
package com.quavotia.randomchat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.fragments.ChatsFragment;
import com.quavotia.randomchat.managers.Utils;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.response.UserResponse;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShowPersonalChatsActivity extends BaseActivity {

    private ImageView imageOpenDrawer;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    View header;
    View editProfileLayout;
    private TextView findFriends;
    private TextView mailBox;
    private TextView friendList;
    private TextView matchingHistory;
    private TextView settings;
    private CardView startChat;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private DrService foxyService;
    private UserResponse userMe;
    private CircleImageView mImageView;
    private long exitTime = 0;
    /**
     * Window in milliseconds compared against exitTime in exitApp.
     */
    private final int DEFAULT_DELAY = 2000;
    String userId = null;
    private Boolean isStart = false;
    private String gender = "random";
    private String typeChat = "text";
    private boolean isSearch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_personal_chats);

        sharedPreferenceUtil=new SharedPreferenceUtil(ShowPersonalChatsActivity.this);
        foxyService = ApiUtils.getClient().create(DrService.class);
        userMe = Helper.getLoggedInUser(sharedPreferenceUtil);
        navigationView = findViewById(R.id.nav_view);
        drawer = findViewById(R.id.drawer_layout);
        // Header index 0 is the only header the code reads. All drawer rows below are looked up
        // inside it, not in the activity's content.
        header=navigationView.getHeaderView(0);
        imageOpenDrawer=findViewById(R.id.imgopendrawer);
        mImageView = header.findViewById(R.id.profile_image_drawer);
        editProfileLayout=header.findViewById(R.id.editProfileLayout);
        findFriends=header.findViewById(R.id.tv_findfriends);
        mailBox=header.findViewById(R.id.tv_mailbox);
        friendList=header.findViewById(R.id.tv_friendlist);
        matchingHistory=header.findViewById(R.id.tv_matchinghistory);
        settings=header.findViewById(R.id.tv_setting);
        startChat=findViewById(R.id.card_appStartChat);


//Click Event Handling
        imageOpenDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        startChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the drawer entries, which all use showCustomScreen, starting a chat uses
                // the clear-top variant.
                screens.showClearTopScreen(MainActivity.class);
            }
        });

        findFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screens.showCustomScreen(SearchUsersActivity.class);
            }
        });

        mailBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screens.showCustomScreen(UserMailActivity.class);
            }
        });

        friendList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screens.showCustomScreen(FriendsActivity.class);
            }
        });

        matchingHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screens.showCustomScreen(UserMatchingHistoryActivity.class);
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screens.showCustomScreen(SettingsActivity.class);
            }
        });

        editProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screens.showCustomScreen(ProfileActivity.class);
            }
        });

        Fragment recentChatsFragment = new ChatsFragment();
        // The tag has a leading space, so a lookup by tag must use exactly "
        // FRAG_TAG_SEARCH_USER". The fragment goes on the back stack, but onBackPressed never
        // calls super, so the back key does not pop it.
        getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, recentChatsFragment, " FRAG_TAG_SEARCH_USER").addToBackStack(null).commit();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour entirely, so neither fragments nor the activity are
        // popped by the framework.
        exitApp();

    }

    private void exitApp() {

        try {
            // exitTime starts at 0, so on the first press the elapsed time is huge and well over
            // 2000, and the activity finishes. A later press within 2000 ms of the stored time
            // does nothing.
            if ((System.currentTimeMillis() - exitTime) > DEFAULT_DELAY) {

                // The inner catch swallows any failure from finish, so exitTime is still recorded.
                // Other exceptions reach the outer catch and are passed to Utils.getErrors.
                try {
                    finish();
                } catch (Exception e) {
                }
                exitTime = System.currentTimeMillis();

            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible again, including on return from screens
        // opened from the drawer. It passes userId, which this class leaves at null.
        Utils.deleteEntry(mActivity, userId);
    }
}
