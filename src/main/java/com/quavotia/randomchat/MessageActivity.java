/*
 * Runs a random-match text chat over an Agora RTM channel named by the "targetName" extra, with
 * the partner identified by the "userId" extra. onCreate sets up the views, then joins the
 * channel, loads the partner's profile from the API and records the match on the server. These
 * three steps start independently of one another. Received channel messages and this user's own
 * sent messages both go through addMessage, which appends to a list held only in memory. onDestroy
 * leaves and releases the channel.
 */
package com.quavotia.randomchat;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.adapters.FriendMessageAdapter;
import com.quavotia.randomchat.fragments.bottomsheets.SendMailFragment;
import com.quavotia.randomchat.managers.Utils;
import com.quavotia.randomchat.models.Chat;
import com.quavotia.randomchat.models.MatchHistory;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.response.ProfileResponse;
import com.quavotia.randomchat.network.response.UserResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The random chat: the RTM channel named by the room ("targetName"), with the matched partner
 * ("userId", a profile id).
 */
public class MessageActivity extends BaseActivity {
    private ImageView back, mail, profile, send;
    private TextView partnerName;
    private EditText editMessage;
    private RecyclerView recyclerView;
    private FriendMessageAdapter mAdapter;
    /**
     * Shared by every adapter this screen builds, so replacing the adapter in loadPartner keeps
     * the messages already shown.
     */
    private ArrayList<Chat> mChats = new ArrayList<>();
    private DrService foxyService;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private UserResponse userMe;
    private RtmClient mRtmClient;
    private RtmChannel mRtmChannel;
    private String targetName, userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        sharedPreferenceUtil = new SharedPreferenceUtil(this);
        foxyService = ApiUtils.getClient().create(DrService.class);
        userMe = Helper.getLoggedInUser(sharedPreferenceUtil);
        targetName = getIntent().getStringExtra("targetName");
        userId = getIntent().getStringExtra("userId");

        back = findViewById(R.id.img_back);
        partnerName = findViewById(R.id.tv_partner_name);
        mail = findViewById(R.id.img_mail);
        profile = findViewById(R.id.img_profile);
        recyclerView = findViewById(R.id.recyclerView);
        editMessage = findViewById(R.id.edt_message);
        send = findViewById(R.id.img_send);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Replaced once the partner's profile (name and RTM id) has loaded.
        mAdapter = new FriendMessageAdapter(this, mChats, "", null, null);
        recyclerView.setAdapter(mAdapter);

        back.setOnClickListener(v -> finish());
        send.setOnClickListener(v -> sendChannelMessage());
        mail.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("userId", userId);
            // The mail sheet receives the partner's id and this user's id, taken through toString.
            bundle.putString("currentId", userMe.getId().toString());
            SendMailFragment modalBottomSheet = new SendMailFragment();
            modalBottomSheet.setArguments(bundle);
            modalBottomSheet.show(getSupportFragmentManager(), "ModalBottomSheet");
        });
        profile.setOnClickListener(v -> startActivity(ViewUserProfileActivity.newInstance(this, userId)));

        // The single client built in MyApplication.onCreate; joinChannel creates the room's
        // channel on it.
        mRtmClient = MyApplication.getInstance().getChatManager().getRtmClient();
        joinChannel();
        loadPartner();
        saveMatch();
    }

    private void joinChannel() {
        // The channel listener's callbacks post their work with runOnUiThread before they touch
        // the list or views.
        mRtmChannel = mRtmClient.createChannel(targetName, new RtmChannelListener() {
            @Override
            public void onMemberCountUpdated(int memberCount) {
            }

            @Override
            public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
                // The sender is stored as the member's RTM user id, the same kind of id that
                // loadPartner later gives the adapter as the partner's id.
                runOnUiThread(() -> addMessage(fromMember.getUserId(), message.getText()));
            }

            @Override
            public void onMemberJoined(RtmChannelMember member) {
            }

            @Override
            public void onMemberLeft(RtmChannelMember member) {
            }
        });
        mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                runOnUiThread(() -> Toast.makeText(MessageActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void sendChannelMessage() {
        // The text is sent exactly as typed, with no trimming.
        final String text = editMessage.getText().toString();
        if (Utils.isEmpty(text)) return;
        RtmMessage message = mRtmClient.createMessage(text);
        mRtmChannel.sendMessage(message, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                // The channel does not echo a message to its sender.
                runOnUiThread(() -> {
                    // The input is cleared only after a successful send, so a failed send leaves
                    // the text in the field to try again.
                    addMessage(userMe.getUserId(), text);
                    editMessage.setText("");
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                runOnUiThread(() -> Toast.makeText(MessageActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void addMessage(String sender, String text) {
        // The time is taken when the message is added here, not read from the message, so each
        // side stamps its own local time.
        String datetime = new SimpleDateFormat(Utils.DATE_TIME_FORMAT, Locale.US).format(new Date());
        mChats.add(new Chat(sender, null, text, "TEXT", null, datetime, false));
        mAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(mChats.size() - 1);
    }

    private void loadPartner() {
        foxyService.getProfile(sharedPreferenceUtil.getStringPreference("api key", null), userId).enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                if (isDestroyed() || !response.isSuccessful()) return;
                ProfileResponse partner = response.body();
                partnerName.setText(partner.getName());
                // Until this reply arrives, the adapter has an empty name and a null image and
                // partner id; the rebuilt one receives all three.
                mAdapter = new FriendMessageAdapter(MessageActivity.this, mChats, partner.getName(), partner.getImage(), partner.getUserId());
                recyclerView.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                t.getMessage();
            }
        });
    }

    private void saveMatch() {
        // The reply is ignored; the match is recorded with this user's id and the partner's id,
        // and nothing waits for it.
        foxyService.saveMatchHistory(sharedPreferenceUtil.getStringPreference("api key", null), new MatchHistory(userMe.getId().toString(), userId)).enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                t.getMessage();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the channel before releasing it; leave gets no callback, so its result is not
        // reported. This relies on joinChannel having set mRtmChannel in onCreate.
        mRtmChannel.leave(null);
        mRtmChannel.release();
    }
}
