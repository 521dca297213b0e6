/*
 * Exercises the one-to-one friend chat, the recent-chats list and the personal chats home against
 * the Realtime Database node PersonalChats. There, each message is stored twice under the same
 * push key: once under sender/receiver and once under receiver/sender. put seeds such mirrored
 * pairs, and read fetches a node once and idles until the answer arrives. row looks up a view
 * inside a bound RecyclerView row and returns null while nothing is bound. setUp signs in Ann with
 * 30 coins, keeps her Firebase uid in me and creates Bob with the uid bob, so every test talks
 * between those two.
 */
package com.quavotia.randomchat;

import static com.quavotia.randomchat.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quavotia.randomchat.models.Chat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** The friend chat, the recent chats and the personal chats home. */
@RunWith(RobolectricTestRunner.class)
public class PersonalChatsTest {
    /**
     * Static root reference shared by all tests of the class; each path below is built relative to
     * it.
     */
    private static final DatabaseReference CHATS = FirebaseDatabase.getInstance().getReference("PersonalChats");
    /**
     * Ann's Firebase uid, the first or second segment of every chat path.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        reset();
        signInUser("Ann", "f", "30");
        me = FirebaseAuth.getInstance().getCurrentUser().getUid();
        createUser("bob", "Bob", "m", "30", false);
    }

    /** Writes a message under both sides, as the sender's device does. */
    private String put(String from, String to, String text, String type, String img, String date) {
        // push() supplies a fresh key, and writing both copies under that same key keeps them
        // aligned, so they can later be compared as whole maps.
        String key = CHATS.push().getKey();
        Chat chat = new Chat(from, to, text, type, img, date, false);
        CHATS.child(from + "/" + to + "/" + key).setValue(chat);
        CHATS.child(to + "/" + from + "/" + key).setValue(chat);
        return key;
    }

    private Object read(String path) {
        // The array starts out holding this as a sentinel, because a missing node answers with
        // null, and null must be told apart from no answer yet.
        Object[] value = {this};
        CHATS.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        // onCancelled leaves the sentinel in place, so this wait ends only on a data answer.
        idleUntil(() -> value[0] != this);
        return value[0];
    }

    private static View row(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returning null while a position has no bound holder lets the idleUntil conditions poll
        // the list before it has laid out.
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    @Test
    public void chatShowsDaysMarksSeenOpensImageAndSendsToBothSides() throws Exception {
        File file = File.createTempFile("img", ".png");
        // Writes an 8 by 8 PNG to a temp file so the image message has a real local path to load.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        String hi = put("bob", me, "Hi", "TEXT", null, "2024-01-01 10:00:00");
        // The image message has empty text, type IMAGE and the file path as its image, five
        // minutes after the first message on the same day.
        put("bob", me, "", "IMAGE", file.getPath(), "2024-01-01 10:05:00");
        FriendMessageActivity chat = launch(FriendMessageActivity.class, new Intent()
                .putExtra("targetName", "bob").putExtra("userId", me));
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // Waits until both rows exist and the first row's sender name is bound to Bob.
        idleUntil(() -> row(list, 1, R.id.txtName) != null && "Bob".equals(((TextView) row(list, 0, R.id.txtName)).getText().toString()));
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.txtName)).getText().toString());
        // The date header shows on the first message of a day and is hidden on the second, which
        // falls on the same day.
        assertEquals(View.VISIBLE, row(list, 0, R.id.txtOnlyDate).getVisibility());
        assertEquals(View.GONE, row(list, 1, R.id.txtOnlyDate).getVisibility());
        // Opening the chat marks Bob's incoming message seen in both mirrored copies, not only in
        // Ann's.
        assertEquals(true, read(me + "/bob/" + hi + "/msgseen"));
        assertEquals(true, read("bob/" + me + "/" + hi + "/msgseen"));

        // The image message shows the picture in place of the layout's gallery icon.
        Object gallery = chat.getDrawable(android.R.drawable.ic_menu_gallery).getConstantState();
        ImageView picture = (ImageView) row(list, 1, R.id.imgPath);
        idleUntil(() -> picture.getDrawable() != null && picture.getDrawable().getConstantState() != gallery);
        row(list, 1, R.id.imgPath).performClick();
        Intent full = nextStarted(chat);
        // The full-screen viewer receives the local file path under EXTRA_IMAGE.
        assertEquals(file.getPath(), full.getStringExtra(FullImageActivity.EXTRA_IMAGE));
        FullImageActivity image = launch(FullImageActivity.class, full);
        idleUntil(() -> ((ImageView) image.findViewById(R.id.imgFull)).getDrawable() != null);
        image.findViewById(R.id.img_close).performClick();
        assertTrue(image.isFinishing());

        EditText text = chat.findViewById(R.id.edtMessage);
        text.setText("Hello");
        // The Enter key sends the message; no send button is pressed.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idleUntil(() -> row(list, 2, R.id.txtShowMessage) != null);
        assertEquals("Hello", ((TextView) row(list, 2, R.id.txtShowMessage)).getText().toString());
        // Its date header is visible, which by the rule checked above happens only when its day
        // differs from the previous message's.
        assertEquals(View.VISIBLE, row(list, 2, R.id.txtOnlyDate).getVisibility());
        Map<?, ?> mine = (Map<?, ?>) read(me + "/bob"), theirs = (Map<?, ?>) read("bob/" + me);
        // Both copies hold the same keys and fields, so a send writes to both sides.
        assertEquals(mine, theirs);
        // Index 2 is taken as the sent message, the third entry after the two seeded ones.
        Map<?, ?> sent = (Map<?, ?>) theirs.values().toArray()[2];
        assertEquals(me, sent.get("sender"));
        assertEquals("TEXT", sent.get("type"));
        // The new message starts unseen because Bob has not opened it.
        assertEquals(false, sent.get("msgseen"));
    }

    @Test
    public void recentChatsCountUnreadOpenTheChatAndDeleteAfterYes() {
        // Ann's own message does not count as unread; Bob's two later messages do, so the row
        // should show the latest text, Two, and a count of 2.
        put(me, "bob", "Hey", "TEXT", null, "2024-01-01 09:00:00");
        put("bob", me, "One", "TEXT", null, "2024-01-01 10:00:00");
        put("bob", me, "Two", "TEXT", null, "2024-01-01 11:00:00");
        ShowPersonalChatsActivity home = launch(ShowPersonalChatsActivity.class, null);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        idleUntil(() -> row(list, 0, R.id.txtUsername) != null && "Bob".equals(((TextView) row(list, 0, R.id.txtUsername)).getText().toString()));
        assertEquals("Two", ((TextView) row(list, 0, R.id.txtLastMsg)).getText().toString());
        TextView counter = (TextView) row(list, 0, R.id.txtUnreadCounter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("2", counter.getText().toString());

        // Tapping the avatar opens Bob's profile, while tapping the rest of the row opens the chat
        // with Bob's uid as userId.
        row(list, 0, R.id.imageView).performClick();
        assertEquals(ViewUserProfileActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = nextStarted(home);
        assertEquals("bob", open.getStringExtra("userId"));
        // Opening the chat marks the messages seen, after which the list hides the counter as
        // INVISIBLE rather than GONE.
        launch(FriendMessageActivity.class, open);
        idleUntil(() -> row(list, 0, R.id.txtUnreadCounter) != null && row(list, 0, R.id.txtUnreadCounter).getVisibility() == View.INVISIBLE);

        // A long click asks for confirmation, and the positive button removes the conversation.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 0);
        // The deletion removes both mirrored nodes, not just Ann's side.
        assertNull(read(me + "/bob"));
        assertNull(read("bob/" + me));
    }

    @Test
    public void aRowBoundAgainShowsOnlyItsNewUser() throws Exception {
        createUser("cara", "Cara", "f", "30", false);
        put("bob", me, "One", "TEXT", null, "2024-01-01 10:00:00");
        // Two conversations: Bob writes to Ann, and Ann writes to Cara, so no message from Cara is
        // unread.
        put(me, "cara", "Hi", "TEXT", null, "2024-01-01 10:00:00");
        RecyclerView list = launch(ShowPersonalChatsActivity.class, null).findViewById(R.id.recyclerView);
        idleUntil(() -> list.getChildCount() == 2);
        // The holder at position 0 is bound again to position 1 before its pending lookup answers.
        View recycled = rebindBeforeAnswer(list, 0, 1).itemView;
        TextView name = recycled.findViewById(R.id.txtUsername);
        assertNotEquals("Bob", name.getText().toString());
        idleUntil(() -> "Cara".equals(name.getText().toString()));
        // A new unread message from Bob no longer counts into the row that now shows Cara.
        put("bob", me, "Two", "TEXT", null, "2024-01-01 11:00:00");
        // Bob's new message triggers a rebind; the recycled row, now Cara's, must still hide its
        // counter.
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals(View.INVISIBLE, recycled.findViewById(R.id.txtUnreadCounter).getVisibility());
    }

    @Test
    public void personalChatsHomeOpensItsScreensAndBackFinishes() {
        ShowPersonalChatsActivity home = launch(ShowPersonalChatsActivity.class, null);
        View header = ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        // Six drawer items are checked here; tv_referfriend, which the home's drawer has, is not
        // among them.
        int[] items = {R.id.tv_findfriends, R.id.tv_mailbox, R.id.tv_friendlist, R.id.tv_matchinghistory, R.id.tv_setting, R.id.editProfileLayout};
        Class<?>[] screens = {SearchUsersActivity.class, UserMailActivity.class, FriendsActivity.class,
                UserMatchingHistoryActivity.class, SettingsActivity.class, ProfileActivity.class};
        for (int i = 0; i < items.length; i++) {
            header.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
        }
        home.findViewById(R.id.card_appStartChat).performClick();
        // The start-chat card leads back to the home.
        assertEquals(MainActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.onBackPressed();
        // Back finishes this screen directly, without the exit sheet the home shows.
        assertTrue(home.isFinishing());
    }
}
