/*
 * Runs a random-chat matchmaking screen over a Firebase Realtime Database queue under
 * "AgoraChat3", with entries keyed by user id. Starting a search writes the user's own entry.
 * Three seconds later getSearchResult listens to every queue entry, and the side that finds a
 * partner opens MessageActivity and writes chatnow and chat_room_id into both entries. The partner
 * learns of the match through the listener that onStart puts on its own entry, which opens the
 * same room and deletes both entries. A guy or girl search first charges 10 coins through the
 * user-update call, cancelling it refunds 10, and a random search is free. The shared flags
 * isSearch and isStart gate both listeners.
 */
package com.quavotia.randomchat.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.onesignal.OneSignal;
import com.quavotia.randomchat.Agora.rtmtutorial.ChatManager;
import com.quavotia.randomchat.MainActivity;
import com.quavotia.randomchat.MessageActivity;
import com.quavotia.randomchat.MyApplication;
import com.quavotia.randomchat.R;
import com.quavotia.randomchat.Utils.AdManager;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.adapters.OnboardingAdapter;
import com.quavotia.randomchat.fragments.bottomsheets.NotEnoughCoinsFragment;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.ErrorUtils;
import com.quavotia.randomchat.network.request.UserUpdateRequest;
import com.quavotia.randomchat.network.response.UserResponse;
import com.quavotia.randomchat.views.CustomViewPager;

import io.agora.rtm.RtmClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lifecycle order matters here: onCreateView sets the ids and the queue reference that onStart's
 * delayed listener and the click handlers rely on, and onDestroy detaches whatever listeners those
 * two left attached.
 */
public class NewChatFragment extends Fragment {

    /**
     * changeView styles the chosen button active (white text, active_button background) and the
     * other two inactive, in step with the gender field and the pager page.
     */
    private Button genderSelectedMale, genderSelectedFemale,genderSelectedRandom;
    private ImageView imgLeft,imgRight;
    private CardView startChat,mCancelSearch;
    /**
     * Pages 0, 1 and 2 stand for guy, girl and random; changeView sets or reads the page and keeps
     * gender in step with it.
     */
    private CustomViewPager viewPager;
    private OnboardingAdapter onboardingAdapter;
    private SharedPreferenceUtil sharedPreferenceUtil;
    /**
     * Retrofit service; here it is used only for the user-update call that charges or refunds
     * coins.
     */
    private DrService foxyService;
    private ProgressBar progressBar;
    private View searchView,startView;
    /**
     * Logged-in user read from preferences. Its id keys the queue entry, its gender feeds
     * ownGender, and its coins string is the balance checked and changed here, refreshed from each
     * successful update reply.
     */
    private UserResponse userMe;
    Context mContext;
    String userId = null;
    /**
     * True once this user's queue entry has been written for the current search, so a second tap
     * on start writes nothing. It is cleared by cancel, by the chatnow listener when a partner's
     * match arrives, and by onStart.
     */
    private Boolean isStart = false;
    /**
     * Holds "guy", "girl" or "random" and is set only by changeView. The start and cancel handlers
     * branch on it, and a guy or girl value is written as the wanted gender (genderMeet) of the
     * entry.
     */
    private String gender = "random";
    /**
     * Chat type written into the entry; both listeners act only on entries whose type_chat equals
     * "chatv2".
     */
    private String typeChat = "chatv2";
    /**
     * Key of this user's queue entry, the user id as text. myuserID holds the same value and is
     * what gets written into a partner's chatnow. Both stay null when no user is stored.
     */
    private String currentId;
    private String myuserID;
    /**
     * searchUser is the queue root "AgoraChat3". Entries hold type_chat, gender, genderMeet,
     * profile_id and lang, and after a match also chatnow and chat_room_id.
     */
    private DatabaseReference searchUser,chatEnd;
    private String lang;
    /**
     * True only while waiting for a partner. Both listeners ignore events while it is false, and
     * each clears it before opening a chat so that later events for the same search cannot open a
     * second one.
     */
    private boolean isSearch = false;
    private boolean isReady = false;
    /**
     * Runs the three-second delayed listener setups of onStart and getSearchResult; onDestroy
     * empties its queue so none of them runs after the screen is gone.
     */
    private Handler handler = new Handler();
    /**
     * Value listener on this user's own entry. It is kept so that onStart can replace it and
     * onDestroy can remove it from the same child reference.
     */
    private ValueEventListener chatNowListener;
    /**
     * Child listener on the whole queue root. Only one is kept, and each new search replaces the
     * previous one.
     */
    private ChildEventListener searchListener;

    private ChatManager mChatManager;
    private RtmClient mRtmClient;

    public static NewChatFragment newInstance() {

        return new NewChatFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_chat, container, false);

        // The host activity serves as the context for the toasts, colors and drawables used
        // throughout.
        mContext = getActivity();
        sharedPreferenceUtil = new SharedPreferenceUtil(getActivity());
        foxyService = ApiUtils.getClient().create(DrService.class);
        // May be null, in which case currentId and myuserID stay null.
        userMe = Helper.getLoggedInUser(sharedPreferenceUtil);

        // Turns off offline messages on the application-wide chat manager and keeps its RTM
        // client.
        mChatManager = MyApplication.getInstance().getChatManager();
        mChatManager.enableOfflineMessage(false);
        mRtmClient = mChatManager.getRtmClient();

        if (userMe != null) {
            currentId = userMe.getId().toString();
            myuserID = userMe.getId().toString();
        }

        // Language code stored under "key lang", or "en" if none is stored; both matchers require
        // a partner entry with the same lang.
        lang = sharedPreferenceUtil.getStringPreference("key lang","en");

        startView = view.findViewById(R.id.startView);
        searchView = view.findViewById(R.id.searchView);

        showBannerAd(view);

        imgLeft = view.findViewById(R.id.img_left);
        imgRight = view.findViewById(R.id.img_right);
        progressBar = view.findViewById(R.id.progressBar);
        mCancelSearch = view.findViewById(R.id.card_appStopChat);

        genderSelectedMale = view.findViewById(R.id.genderMale);
        genderSelectedFemale = view.findViewById(R.id.genderFemale);
        genderSelectedRandom = view.findViewById(R.id.genderRandom);
        startChat = view.findViewById(R.id.card_appStartChat);

        viewPager = view.findViewById(R.id.viewPager);
        onboardingAdapter = new OnboardingAdapter(mContext);
        viewPager.setAdapter(onboardingAdapter);
        // With swiping off, the page changes only through changeView; page 2 matches the default
        // gender "random".
        viewPager.setPagingEnabled(false);
        viewPager.setCurrentItem(2,true);

        // Every read and write of the matchmaking queue goes through this root reference.
        searchUser = FirebaseDatabase.getInstance().getReference().child("AgoraChat3");
        chatEnd = FirebaseDatabase.getInstance().getReference().child("ChatOver");


        // The arrows and the gender buttons all route to changeView, which tells them apart by
        // view id.
        imgLeft.setOnClickListener(v -> changeView(v));
        imgRight.setOnClickListener(v -> changeView(v));

        genderSelectedMale.setOnClickListener(v -> changeView(v));
        genderSelectedFemale.setOnClickListener(v -> changeView(v));
        genderSelectedRandom.setOnClickListener(v -> changeView(v));

        // Start handler. A random search is written at once; a guy or girl search first charges 10
        // coins and writes the entry only after the server confirms the new balance.
        startChat.setOnClickListener(v->{
            if(gender.contains("random")){

                startChat.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                // isStart stops a repeated tap from writing the entry and attaching a search
                // listener a second time.
                if (!isStart) {
                    isSearch = true;
                    startView.setVisibility(View.GONE);
                    searchView.setVisibility(View.VISIBLE);
                    // gender and genderMeet are both "random"; the random matcher uses that value
                    // to apply the key tie-break against other random searchers.
                    searchUser.child(currentId).child("type_chat").setValue(typeChat);
                    searchUser.child(currentId).child("gender").setValue(gender);
                    searchUser.child(currentId).child("genderMeet").setValue(gender);
                    searchUser.child(currentId).child("profile_id").setValue(userMe.getId().toString());
                    searchUser.child(currentId).child("lang").setValue(lang);
                    isStart = true;
                    // The queue listener attaches three seconds later, after these writes have
                    // been issued.
                    getSearchResult(gender,typeChat);
                }

            }else if(gender.contains("guy")){

                // The start button is hidden while the charge request runs, so it cannot be tapped
                // again until a reply or a failure restores it.
                startChat.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                String userId = OneSignal.getDeviceState().getUserId();
                // Coins must be a decimal string, since parseInt throws on anything else. With
                // "25" the check passes and the request asks for "15"; with "7" the
                // not-enough-coins sheet opens and nothing is charged.
                int balance = Integer.parseInt(userMe.getCoins());
                if(balance>=10){
                    foxyService.createUpdateUser(sharedPreferenceUtil.getStringPreference("api key",null),new UserUpdateRequest(userMe.getGender(),userMe.getName(),userMe.getImage(),userId,false,false,false,1,String.valueOf(balance-10)),1).enqueue(new Callback<UserResponse>() {
                        @Override
                        public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                            Log.d("createUpdateUser", response.toString());
                            if(response.isSuccessful()){
                                // The stored and in-memory user are refreshed from the reply
                                // before the activity check below, so the charged balance is kept
                                // even when no search starts.
                                Helper.setLoggedInUser(sharedPreferenceUtil, response.body());
                                sharedPreferenceUtil.setBooleanPreference("profileupdated", true);
                                userMe.setGender(response.body().getGender());
                                userMe.setName(response.body().getName());
                                userMe.setCoins(response.body().getCoins());
                                // A reply after the screen is gone starts no search.
                                if (getActivity() == null)
                                    return;
                                ((MainActivity)getActivity()).setdetails();

                                startChat.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);

                                // If no search is running, the entry is written with this user's
                                // own gender and "guy" as genderMeet. If one is already running,
                                // the successful charge instead ends that search and deletes its
                                // entry.
                                if (!isStart) {
                                    isSearch = true;
                                    startView.setVisibility(View.GONE);
                                    searchView.setVisibility(View.VISIBLE);
                                    searchUser.child(currentId).child("type_chat").setValue(typeChat);
                                    searchUser.child(currentId).child("gender").setValue(ownGender());
                                    searchUser.child(currentId).child("genderMeet").setValue(gender);
                                    searchUser.child(currentId).child("profile_id").setValue(userMe.getId().toString());
                                    searchUser.child(currentId).child("lang").setValue(lang);
                                    isStart = true;
                                    getSearchResult(gender,typeChat);
                                }else {
                                    startView.setVisibility(View.VISIBLE);
                                    searchView.setVisibility(View.GONE);
                                    isSearch = false;
                                    isStart = false;
                                    searchUser.child(currentId).removeValue();
                                }
                            }else {
                                // A rejected update leaves the balance and the queue untouched and
                                // restores the start button.
                                startChat.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(mContext, mContext.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<UserResponse> call, Throwable t) {
                            // On a network failure the button is restored the same way and the
                            // exception message is shown.
                            startChat.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(mContext, t.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }else{
                    // Below 10 coins no request is sent.
                    startChat.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    coinsDialog();
                }

            }else if(gender.contains("girl")){

                // Same charge-then-search flow as the guy branch, with "girl" as genderMeet. Here
                // a successful charge while a search is already running changes only the balance
                // and the button state.
                startChat.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                String userId = OneSignal.getDeviceState().getUserId();
                int balance = Integer.parseInt(userMe.getCoins());
                if(balance>=10){
                    foxyService.createUpdateUser(sharedPreferenceUtil.getStringPreference("api key",null),new UserUpdateRequest(userMe.getGender(),userMe.getName(),userMe.getImage(),userId,false,false,false,1,String.valueOf(balance-10)),1).enqueue(new Callback<UserResponse>() {
                        @Override
                        public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                            Log.d("createUpdateUser", response.toString());
                            if(response.isSuccessful()){
                                Helper.setLoggedInUser(sharedPreferenceUtil, response.body());
                                sharedPreferenceUtil.setBooleanPreference("profileupdated", true);
                                userMe.setGender(response.body().getGender());
                                userMe.setName(response.body().getName());
                                userMe.setCoins(response.body().getCoins());
                                // A reply after the screen is gone starts no search.
                                if (getActivity() == null)
                                    return;
                                ((MainActivity)getActivity()).setdetails();

                                startChat.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);

                                if (!isStart) {
                                    isSearch = true;
                                    startView.setVisibility(View.GONE);
                                    searchView.setVisibility(View.VISIBLE);
                                    searchUser.child(currentId).child("type_chat").setValue(typeChat);
                                    searchUser.child(currentId).child("gender").setValue(ownGender());
                                    searchUser.child(currentId).child("genderMeet").setValue(gender);
                                    searchUser.child(currentId).child("profile_id").setValue(userMe.getId().toString());
                                    searchUser.child(currentId).child("lang").setValue(lang);
                                    isStart = true;
                                    getSearchResult(gender,typeChat);
                                }

                            }else {
                                startChat.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(mContext, mContext.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<UserResponse> call, Throwable t) {
                            startChat.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(mContext, t.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }else{
                    startChat.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    coinsDialog();
                }
            }

        });


        // Cancel handler. For a guy or girl search the 10 coins are given back through the same
        // update call, and the entry is removed only once the server accepts the refund; a random
        // search is removed at once.
        mCancelSearch.setOnClickListener(v-> {
            if(!gender.contains("random")){
                String userId = OneSignal.getDeviceState().getUserId();
                // The refund is added to the local balance, which the charge reply updated: "15"
                // becomes a request for "25".
                int balance = Integer.parseInt(userMe.getCoins())+10;
                foxyService.createUpdateUser(sharedPreferenceUtil.getStringPreference("api key",null),new UserUpdateRequest(userMe.getGender(),userMe.getName(),userMe.getImage(),userId,false,false,false,1,String.valueOf(balance)),1).enqueue(new Callback<UserResponse>() {
                    @Override
                    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                        Log.d("createUpdateUser", response.toString());
                        if(response.isSuccessful()){
                            Helper.setLoggedInUser(sharedPreferenceUtil, response.body());
                            sharedPreferenceUtil.setBooleanPreference("profileupdated", true);
                            userMe.setCoins(response.body().getCoins());
                            // This cast requires the host to be MainActivity; setdetails is called
                            // only while the fragment is attached.
                            if (getActivity() != null)
                                ((MainActivity)getActivity()).setdetails();
                            startView.setVisibility(View.VISIBLE);
                            searchView.setVisibility(View.GONE);
                            isSearch = false;
                            isStart = false;
                            // Deleting the entry takes this user out of the queue. A new search
                            // writes it again, and other listeners see that as a newly added
                            // child.
                            searchUser.child(currentId).removeValue();

                        }else{
                            // When the refund is refused, the search screen stays as it is and the
                            // entry is kept.
                            ErrorUtils.parseError(response);
                            Toast.makeText(mContext, mContext.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserResponse> call, Throwable t) {
                        Toast.makeText(mContext, t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }else{
                // A random search cost nothing, so cancelling it only resets the layout and flags
                // and deletes the entry.
                startView.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                isSearch = false;
                isStart = false;
                searchUser.child(currentId).removeValue();
            }

        });

        return view;
    }

    /**
     * Maps a tap to a selection. A gender button jumps the pager to its page, an arrow moves one
     * page within 0..2, and either way gender and the three button styles follow the page reached.
     * Example: on page 2 (random) the left arrow moves to page 1 and sets "girl"; on page 0 the
     * left arrow does nothing.
     */
    public void changeView(View v){
        if(v.getId() == R.id.genderMale){
            viewPager.setCurrentItem(0,true);
            gender = "guy";
            genderSelectedMale.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            genderSelectedMale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.active_button));

            genderSelectedFemale.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            genderSelectedFemale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));

            genderSelectedRandom.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            genderSelectedRandom.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));

        }
        if(v.getId() == R.id.genderFemale){
            viewPager.setCurrentItem(1,true);
            gender = "girl";
            genderSelectedFemale.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            genderSelectedFemale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.active_button));

            genderSelectedMale.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            genderSelectedMale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));

            genderSelectedRandom.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            genderSelectedRandom.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));

        }
        if(v.getId() == R.id.genderRandom){
            viewPager.setCurrentItem(2,true);
            gender = "random";
            genderSelectedRandom.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            genderSelectedRandom.setBackground(ContextCompat.getDrawable(mContext, R.drawable.active_button));

            genderSelectedFemale.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            genderSelectedFemale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));

            genderSelectedMale.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            genderSelectedMale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));

        }
        // The bounds checks keep the arrows from going below page 0 or above page 2. The page is
        // read again after the move to choose the gender.
        if(v.getId()==R.id.img_left){
            if(viewPager.getCurrentItem()!=0 ){
                viewPager.setCurrentItem(viewPager.getCurrentItem()-1,true);
                if(viewPager.getCurrentItem()==0 ){
                    gender = "guy";
                    genderSelectedMale.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    genderSelectedMale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.active_button));

                    genderSelectedFemale.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                    genderSelectedFemale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));

                    genderSelectedRandom.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                    genderSelectedRandom.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));
                }
                if(viewPager.getCurrentItem()==1 ){
                    gender = "girl";
                    genderSelectedFemale.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    genderSelectedFemale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.active_button));

                    genderSelectedMale.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                    genderSelectedMale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));

                    genderSelectedRandom.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                    genderSelectedRandom.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));
                }
                if(viewPager.getCurrentItem()==2){
                    gender = "random";
                    genderSelectedRandom.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    genderSelectedRandom.setBackground(ContextCompat.getDrawable(mContext, R.drawable.active_button));

                    genderSelectedFemale.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                    genderSelectedFemale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));

                    genderSelectedMale.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                    genderSelectedMale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));
                }
            }
        }
        if(v.getId()==R.id.img_right){
            if(viewPager.getCurrentItem()!=2 ){
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1,true);
                if(viewPager.getCurrentItem()==0 ){
                    gender = "guy";
                    genderSelectedMale.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    genderSelectedMale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.active_button));

                    genderSelectedFemale.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                    genderSelectedFemale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));

                    genderSelectedRandom.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                    genderSelectedRandom.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));
                }
                if(viewPager.getCurrentItem()==1 ){
                    gender = "girl";
                    genderSelectedFemale.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    genderSelectedFemale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.active_button));

                    genderSelectedMale.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                    genderSelectedMale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));

                    genderSelectedRandom.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                    genderSelectedRandom.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));
                }
                if(viewPager.getCurrentItem()==2){
                    gender = "random";
                    genderSelectedRandom.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    genderSelectedRandom.setBackground(ContextCompat.getDrawable(mContext, R.drawable.active_button));

                    genderSelectedFemale.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                    genderSelectedFemale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));

                    genderSelectedMale.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                    genderSelectedMale.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_button));
                }

            }
        }

    }

    /**
     * Shown when the balance is under 10. The sheet cannot be dismissed by back or outside taps,
     * and it is hosted by this fragment's child manager.
     */
    private void coinsDialog() {
        NotEnoughCoinsFragment modalBottomSheet = new NotEnoughCoinsFragment();
        modalBottomSheet.setCancelable(false);
        modalBottomSheet.show(getChildFragmentManager(), "ModalBottomSheet");
    }

    /**
     * Each start resets both flags, so returning from a chat needs a fresh tap on start. Three
     * seconds later it re-attaches the listener on this user's own entry, through which a
     * partner's match arrives.
     */
    @Override
    public void onStart() {
        super.onStart();

        isSearch = false;
        isStart = false;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A listener left from an earlier start is removed first, so only one ever watches
                // the entry.
                if (chatNowListener != null)
                    searchUser.child(currentId).removeEventListener(chatNowListener);
                chatNowListener = searchUser.child(currentId).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A chatnow value means another searcher has matched this user; it holds
                        // that searcher's id.
                        if (isSearch && dataSnapshot.hasChild("chatnow")) {
                            final String userId = dataSnapshot.child("chatnow").getValue(String.class);
                            if (dataSnapshot.hasChild("type_chat")) {
                                String  type = dataSnapshot.child("type_chat").getValue(String.class);
                                if (!type.equals("text")) {
                                    if (type.equals("chatv2")) {
                                        // The matcher writes chatnow first and chat_room_id only
                                        // after that write succeeds. The first change can
                                        // therefore lack a room id and be skipped, and the chat
                                        // opens on the change that brings chat_room_id.
                                        if (dataSnapshot.hasChild("chat_room_id")) {
                                            String id = dataSnapshot.child("chat_room_id").getValue().toString();

                                            final FragmentActivity activity = getActivity();
                                            if(activity!=null){
                                                // targetName is the room id, which is the matcher's
                                                // key, so both sides open the same room; userId is
                                                // the partner's id taken from chatnow.
                                                final Intent intent = new Intent(activity, MessageActivity.class);
                                                intent.putExtra("chatMode", false);
                                                intent.putExtra("targetName", id);
                                                intent.putExtra("userId", userId);
                                                startActivity(intent);
                                                // Both entries are deleted so that neither user
                                                // stays visible to other searchers.
                                                searchUser.child(myuserID).removeValue();
                                                searchUser.child(userId).removeValue();
                                                isStart = false;
                                                isSearch = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) { }
                });
            }
        }, 3000);

    }

    /**
     * After three seconds, attaches the child listener that looks for a partner. A child listener
     * reports every entry already in the queue and then each one added later, so entries written
     * both before and after this search are checked once each.
     */
    private void getSearchResult(final String genderSelected,final String typeChatSelected) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only one search listener is kept, so an earlier one is detached first.
                if (searchListener != null)
                    searchUser.removeEventListener(searchListener);

                //if gender only random
                if (gender.equals("random")){
                    // Random mode is chosen from the gender field as it stands when this task
                    // runs. It skips its own key and checks only type_chat and lang, not the
                    // partner's gender or genderMeet. Keys compare as text, not as numbers: for
                    // "42" against "105", '4' is greater than '1', so the user with key "42"
                    // starts the chat.
                    searchListener = searchUser.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                            // Two random searchers see each other's entry: only the one with the
                            // greater key (as text) starts the chat, and the other waits for chatnow.
                            if (isSearch && !dataSnapshot.getKey().equals(currentId)
                                    && (!"random".equals(dataSnapshot.child("gender").getValue()) || currentId.compareTo(dataSnapshot.getKey()) > 0)) {
                                //check match
                                if (dataSnapshot.hasChild("type_chat") && dataSnapshot.hasChild("gender")) {

                                    // type_chat must equal the value this search wrote ("chatv2"),
                                    // and lang must be the same as this user's.
                                    if ((dataSnapshot.child("type_chat").getValue().equals(typeChatSelected)) && (dataSnapshot.child("lang").getValue().equals(lang))) {
                                        if(!dataSnapshot.child("type_chat").getValue().equals("text")){
                                            // Cleared before anything else, so any further entries
                                            // reported to this listener are ignored.
                                            isSearch = false;

                                            Intent intent = new Intent(requireActivity(), MessageActivity.class);
                                            intent.putExtra("chatMode", false);
                                            // targetName is the partner's key, which also becomes
                                            // the room id written below, so both sides open the
                                            // same room; userId is the partner's profile_id.
                                            intent.putExtra("targetName", dataSnapshot.getKey());
                                            intent.putExtra("userId", dataSnapshot.child("profile_id").getValue().toString());
                                            startActivity(intent);
                                            // chatnow goes into the partner's entry first. Only
                                            // after that write succeeds are the room id and this
                                            // user's own chatnow written, which is the order the
                                            // partner's onStart listener waits on.
                                            searchUser.child(dataSnapshot.getKey()).child("chatnow").setValue(myuserID).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void unused) {
                                                    searchUser.child(dataSnapshot.getKey()).child("chat_room_id").setValue(dataSnapshot.getKey());
                                                    // This user's own value listener ignores its
                                                    // chatnow, since isSearch is already false.
                                                    searchUser.child(currentId).child("chat_room_id").setValue(dataSnapshot.getKey());
                                                    searchUser.child(currentId).child("chatnow").setValue(dataSnapshot.getKey());
                                                }
                                            });
                                        }
                                    }
                                }
                            }

                        }

                        @Override
                        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                        }

                        @Override
                        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }else{
                    //if gender male and female
                    searchListener = searchUser.addChildEventListener(new ChildEventListener() {
                        // A match requires the partner's gender to be the one sought and the
                        // partner's genderMeet to be this user's own gender, with the same
                        // type_chat and lang. compareTo returns 0 for this user's own key, so its
                        // own entry is skipped as well.
                        @Override
                        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                            // A match seeks this user's gender as this user seeks its, so both see
                            // each other: only the one with the greater key (as text) starts the chat.
                            if (isSearch && currentId.compareTo(dataSnapshot.getKey()) > 0) {
                                //check match
                                if (dataSnapshot.hasChild("type_chat") && dataSnapshot.hasChild("gender") && dataSnapshot.hasChild("genderMeet")) {

                                    // Example: a user with gender "m" seeking a girl wrote gender
                                    // "guy" and genderMeet "girl", while a partner with another
                                    // gender seeking a guy wrote gender "girl" and genderMeet
                                    // "guy". Each satisfies the other's test, so both see a match
                                    // and only the greater key acts.
                                    if ((dataSnapshot.child("gender").getValue().equals(genderSelected)) && (dataSnapshot.child("genderMeet").getValue().equals(ownGender())) && (dataSnapshot.child("type_chat").getValue().equals(typeChatSelected)) && (dataSnapshot.child("lang").getValue().equals(lang))) {
                                        if(!dataSnapshot.child("type_chat").getValue().equals("text")){
                                            isSearch = false;

                                            Intent intent = new Intent(requireActivity(), MessageActivity.class);
                                            intent.putExtra("chatMode", false);
                                            intent.putExtra("targetName", dataSnapshot.getKey());
                                            intent.putExtra("userId", dataSnapshot.child("profile_id").getValue().toString());
                                            startActivity(intent);
                                            searchUser.child(dataSnapshot.getKey()).child("chatnow").setValue(myuserID).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void unused) {
                                                    searchUser.child(dataSnapshot.getKey()).child("chat_room_id").setValue(dataSnapshot.getKey());
                                                    searchUser.child(currentId).child("chat_room_id").setValue(dataSnapshot.getKey());
                                                    searchUser.child(currentId).child("chatnow").setValue(dataSnapshot.getKey());
                                                }
                                            });
                                        }
                                    }
                                }
                            }

                        }

                        @Override
                        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                        }

                        @Override
                        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                }
            }
        }, 3000);

    }

    /** This user's gender in the words of the search: "guy" or "girl". */
    private String ownGender() {
        // Any stored gender other than "m" counts as "girl".
        return userMe.getGender().equals("m") ? "guy" : "girl";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No delayed start and no queue listener outlives the screen.
        handler.removeCallbacksAndMessages(null);
        // The chat listener was added on the own child, so it is removed from that same child
        // reference; the search listener is removed from the root where it was added.
        if (chatNowListener != null)
            searchUser.child(currentId).removeEventListener(chatNowListener);
        if (searchListener != null)
            searchUser.removeEventListener(searchListener);
    }

    @Override
    public void onResume() {
        // Every resume shows the start layout; it leaves the queue entry and the flags as they
        // are.
        super.onResume();

        startView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);


    }

    /**
     * Initializes ads and loads a banner into each of the two containers, but only while the
     * fragment has an activity.
     */
    private void showBannerAd(View view) {
        LinearLayout adContainer = view.findViewById(R.id.banner_container);
        LinearLayout adContainer2 = view.findViewById(R.id.banner_container_2);
        if(getActivity()!=null){
            AdManager.initAd(getActivity());
            AdManager.loadBannerAd(getActivity(), adContainer);
            AdManager.loadBannerAd(getActivity(), adContainer2);
        }

    }

}
