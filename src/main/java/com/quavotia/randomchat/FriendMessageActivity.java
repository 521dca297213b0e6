/*
 * Runs a one-to-one text chat over the Firebase Realtime Database, writing each message twice so
 * that each user has a copy. onCreate resolves the two user ids, the two mirrored references and
 * the views, then loads the partner's name from the API and rebuilds the adapter with it. onStart
 * attaches a listener that reloads the whole thread on every change and marks the partner's unseen
 * messages as seen in both copies; onStop detaches it. sendMessage writes each new message under
 * one push key to both paths.
 */
package com.quavotia.randomchat;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.adapters.FriendMessageAdapter;
import com.quavotia.randomchat.managers.SessionManager;
import com.quavotia.randomchat.managers.Utils;
import com.quavotia.randomchat.models.Chat;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.response.ProfileResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Chat with a friend. The messages are kept under "PersonalChats/<me>/<other>" and a copy under
 * "PersonalChats/<other>/<me>" with the same key.
 */
public class FriendMessageActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private EditText edtMessage;
    private TextView txtName;
    /**
     * The adapter holds this same list, and the listener clears and refills it instead of
     * replacing it, so every adapter built here keeps seeing the current messages.
     */
    private ArrayList<Chat> mChats = new ArrayList<>();
    private DatabaseReference myChats, otherChats;
    private ValueEventListener chatsListener;
    private SessionManager sessionManager;
    private DrService foxyService;
    private String me, other;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_message);
        // The other user is targetName when present, else userId.
        other = getIntent().hasExtra("targetName") ? getIntent().getStringExtra("targetName") : getIntent().getStringExtra("userId");
        // Needs a signed-in Firebase user; its uid is the first path segment of this user's own
        // copy.
        me = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Joining with "/" inside child() makes a two-level path. With me "a1" and other "b2",
        // this gives PersonalChats/a1/b2 and the next line gives PersonalChats/b2/a1.
        myChats = FirebaseDatabase.getInstance().getReference("PersonalChats").child(me + "/" + other);
        otherChats = FirebaseDatabase.getInstance().getReference("PersonalChats").child(other + "/" + me);
        sessionManager = new SessionManager(this);
        foxyService = ApiUtils.getClient().create(DrService.class);

        txtName = findViewById(R.id.txtName);
        edtMessage = findViewById(R.id.edtMessage);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom even when the list is
        // shorter than the screen.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new FriendMessageAdapter(this, mChats, "", null, other));

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        edtMessage.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter gets normal handling unless the send-key setting is on. When it is on, the
                // key is consumed on both down and up but only the down event sends, so one press
                // sends once.
                if (keyCode != KeyEvent.KEYCODE_ENTER || !sessionManager.isSendKeyOn())
                    return false;
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    sendMessage();
                return true;
            }
        });

        foxyService.getProfile(new SharedPreferenceUtil(this).getStringPreference("api key", null), other)
                .enqueue(new Callback<ProfileResponse>() {
                    @Override
                    public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                        // The reply can arrive after the screen has been destroyed; this check
                        // keeps it from touching dead views.
                        if (isDestroyed() || !response.isSuccessful())
                            return;
                        txtName.setText(response.body().getName());
                        // A new adapter is set so it receives the loaded name; it shares mChats,
                        // so the messages already shown stay.
                        recyclerView.setAdapter(new FriendMessageAdapter(FriendMessageActivity.this, mChats, response.body().getName(), null, other));
                    }

                    @Override
                    public void onFailure(Call<ProfileResponse> call, Throwable t) {
                        t.getMessage();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While the chat is on screen, new messages show at once and the other's are marked seen.
        chatsListener = myChats.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot holds the whole thread, so the list is rebuilt from scratch rather
                // than appended to.
                mChats.clear();
                for (DataSnapshot value : dataSnapshot.getChildren()) {
                    Chat chat = value.getValue(Chat.class);
                    mChats.add(chat);
                    if (other.equals(chat.getSender()) && !chat.isMsgseen()) {
                        // Both copies are flagged so the sender's copy also shows the message as
                        // read. These writes change myChats and fire this listener again, but that
                        // pass finds the messages already seen and writes nothing more.
                        myChats.child(value.getKey() + "/msgseen").setValue(true);
                        otherChats.child(value.getKey() + "/msgseen").setValue(true);
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                if (!mChats.isEmpty())
                    recyclerView.scrollToPosition(mChats.size() - 1);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        myChats.removeEventListener(chatsListener);
    }

    private void sendMessage() {
        String message = edtMessage.getText().toString().trim();
        if (Utils.isEmpty(message))
            return;
        // Locale.US keeps the digits and format the same whatever the device language.
        String datetime = new SimpleDateFormat(Utils.DATE_TIME_FORMAT, Locale.US).format(new Date());
        Chat chat = new Chat(me, other, message, "TEXT", null, datetime, false);
        // push() makes the key locally. Using the same key for both writes keeps the two copies
        // aligned, which the seen-marking in onStart relies on when it writes to the same key in
        // both paths.
        String key = myChats.push().getKey();
        myChats.child(key).setValue(chat);
        otherChats.child(key).setValue(chat);
        edtMessage.setText("");
    }
}
