/*
 * Tests the random match started from the home's NewChatFragment and the MessageActivity it opens.
 * Searchers are entries in the Realtime Database node AgoraChat3, keyed by numeric profile id and
 * holding type_chat, gender, genderMeet, profile_id and lang. A match is made by writing chatnow
 * and chat_room_id into the waiting entry. Tests seed Bob's or Cara's entry directly, press the
 * fragment's buttons through click, step the main looper with wait3s, and check coins on the
 * server. There a gendered search costs ten coins and a stop refunds them. The chat part uses a
 * second RTM client logged in as Bob in the room's channel.
 */
package com.quavotia.randomchat;

import static com.quavotia.randomchat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quavotia.randomchat.fragments.NewChatFragment;
import com.quavotia.randomchat.fragments.bottomsheets.NotEnoughCoinsFragment;
import com.quavotia.randomchat.models.MatchHistory;
import com.quavotia.randomchat.network.response.UserResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

/** The random match from the home's third tab and the random chat it opens. */
@RunWith(RobolectricTestRunner.class)
public class RandomChatTest {
    /**
     * Root of the matching queue; every entry path below is this node plus a numeric profile id.
     */
    private final DatabaseReference queue = FirebaseDatabase.getInstance().getReference("AgoraChat3");
    private UserResponse bob;
    /**
     * Kept as a controller so a test can pause, stop and destroy the home in the middle of a
     * search.
     */
    private ActivityController<MainActivity> home;
    private MainActivity main;
    private Fragment newChat;

    @Before
    public void setUp() throws Exception {
        reset();
        bob = createUser("bob-uid", "Bob", "m", "30", false);
    }

    private UserResponse openNewChat(String coins) throws Exception {
        UserResponse me = signInUser("Ann", "f", coins);
        // The home opens after the sign-in so it reads the user with the requested coins.
        openHome();
        return me;
    }

    private void openHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        // Picks the NewChatFragment among the home's fragments; if none is present, newChat keeps
        // its earlier value.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof NewChatFragment) newChat = f;
    }

    private void click(int id) {
        newChat.getView().findViewById(id).performClick();
    }

    private void wait3s() {
        // Advances the main looper's clock by three seconds, running any posted work that falls
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static Object read(String path) {
        // box[1] marks that an answer arrived, so a missing node returns null instead of waiting
        // forever.
        Object[] box = {null, null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { box[0] = s.getValue(); box[1] = true; }
            public void onCancelled(DatabaseError e) { }
        });
        idleUntil(() -> box[1] != null);
        return box[0];
    }

    private static String coins(String uid) throws Exception {
        // Reads the coins from the server, not from the screen.
        return service().getProfile(uid, uid).execute().body().getCoins();
    }

    @Test
    public void randomMatchOpensChatWithWaitingPartner() throws Exception {
        String bobId = bob.getId().toString();
        // Bob waits as a random searcher who meets anyone.
        queue.child(bobId).setValue(Map.of("type_chat", "chatv2", "gender", "random", "genderMeet", "random", "profile_id", bobId, "lang", "en"));
        UserResponse me = openNewChat("30");
        click(R.id.card_appStartChat);
        wait3s();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = nextStarted(main);
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        // The default of true makes this check fail unless the extra is present and false.
        assertFalse(chat.getBooleanExtra("chatMode", true));
        // Both extras carry Bob's id, since the room is named after the waiting partner's entry.
        assertEquals(bobId, chat.getStringExtra("targetName"));
        assertEquals(bobId, chat.getStringExtra("userId"));
        // Ann claims Bob's entry by writing her own id as chatnow and Bob's id as the room.
        assertEquals(me.getId().toString(), read("AgoraChat3/" + bobId + "/chatnow"));
        assertEquals(bobId, read("AgoraChat3/" + bobId + "/chat_room_id"));
        wait3s();
        assertNull(nextStarted(main)); // opened once, not again by the own entry's listener

        // Bob's device is in the room; the chat shows his name, both ways of messages, and the match is kept.
        RtmClient bobClient = RtmClient.createInstance(main, "app", null);
        // A second client logged in as bob-uid joins the channel named by Bob's id, the room id,
        // and records every text the screen sends.
        bobClient.login(null, "bob-uid", null);
        List<String> bobGot = new ArrayList<>();
        RtmChannel bobChannel = bobClient.createChannel(bobId, new RtmChannelListener() {
            public void onMemberCountUpdated(int count) { }
            public void onMessageReceived(RtmMessage message, RtmChannelMember from) { bobGot.add(message.getText()); }
            public void onMemberJoined(RtmChannelMember member) { }
            public void onMemberLeft(RtmChannelMember member) { }
        });
        bobChannel.join(null);
        MessageActivity screen = launch(MessageActivity.class, chat);
        TextView name = screen.findViewById(R.id.tv_partner_name);
        idleUntil(() -> "Bob".equals(name.getText().toString()));
        // Bob's message goes out before Ann's, so the list order is "hi Ann" then "hello Bob".
        bobChannel.sendMessage(bobClient.createMessage("hi Ann"), null);
        ((EditText) screen.findViewById(R.id.edt_message)).setText("hello Bob");
        screen.findViewById(R.id.img_send).performClick();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        idleUntil(() -> bobGot.contains("hello Bob") && list.getAdapter().getItemCount() == 2);
        // An explicit measure and layout make the RecyclerView create its child views, without
        // which getChildAt has no rows to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("hi Ann", ((TextView) list.getChildAt(0).findViewById(R.id.txtShowMessage)).getText().toString());
        assertEquals("hello Bob", ((TextView) list.getChildAt(1).findViewById(R.id.txtShowMessage)).getText().toString());
        List<MatchHistory> matches = service().getMatchHistory(me.getUserId()).execute().body();
        // The chat stores the match with Bob as the matched partner.
        assertEquals(bobId, matches.get(0).getMatched_with_id());
        screen.findViewById(R.id.img_profile).performClick();
        assertEquals(bobId, nextStarted(screen).getStringExtra("UserResponseId"));
        screen.findViewById(R.id.img_mail).performClick();
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet") != null);
        Fragment mail = screen.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
        // The mail sheet gets Bob's id as the target and Ann's id as the sender.
        assertEquals(bobId, mail.requireArguments().getString("userId"));
        assertEquals(me.getId().toString(), mail.requireArguments().getString("currentId"));
    }

    @Test
    public void waitingUserOpensChatWhenPartnerTakesHer() throws Exception {
        String me = openNewChat("30").getId().toString();
        // Cara searches at random too; her key is greater, so her side starts the chat.
        String cara = createUser("cara-uid", "Cara", "f", "30", false).getId().toString();
        queue.child(cara).setValue(Map.of("type_chat", "chatv2", "gender", "random", "genderMeet", "random", "profile_id", cara, "lang", "en"));
        click(R.id.card_appStartChat);
        wait3s();
        // Ann's search queued her own entry and did not claim Cara's.
        assertEquals("chatv2", read("AgoraChat3/" + me + "/type_chat"));
        assertNull(read("AgoraChat3/" + cara + "/chatnow"));
        // Cara's device found this entry: it names her and the room.
        queue.child(me).child("chatnow").setValue(cara);
        queue.child(me).child("chat_room_id").setValue(me);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = nextStarted(main);
        // When taken, targetName is the room id, here Ann's own id, and userId is Cara's id.
        assertEquals(me, chat.getStringExtra("targetName"));
        assertEquals(cara, chat.getStringExtra("userId"));
        // Ann's entry is removed once the chat opens.
        assertNull(read("AgoraChat3/" + me));
    }

    @Test
    public void paidSearchMatchesAPartnerWhoSeeksHerGender() throws Exception {
        String bobId = bob.getId().toString();
        // Bob is a guy seeking a girl, which Ann's f gender fits.
        queue.child(bobId).setValue(Map.of("type_chat", "chatv2", "gender", "guy", "genderMeet", "girl", "profile_id", bobId, "lang", "en"));
        openNewChat("30");
        // Choosing male makes this a paid search for a guy, which Bob's entry matches.
        click(R.id.genderMale);
        click(R.id.card_appStartChat);
        // The searching view appears only once the paid search has started.
        idleUntil(() -> newChat.getView().findViewById(R.id.searchView).getVisibility() == View.VISIBLE);
        wait3s();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(bobId, nextStarted(main).getStringExtra("targetName"));
    }

    @Test
    public void leavingTheHomeMidSearchStopsItWithoutACrash() throws Exception {
        UserResponse me = openNewChat("30");
        click(R.id.genderMale);
        click(R.id.card_appStartChat);
        // The home is torn down right after the click, while the search calls are still pending.
        home.pause().stop().destroy();
        idleUntilAnswered();
        // The ten coins stay charged, 30 becoming 20, and Ann's entry is gone.
        assertEquals("20", coins(me.getUserId()));
        assertNull(read("AgoraChat3/" + me.getId()));

        // The second round is a free search destroyed after three seconds.
        openHome();
        click(R.id.card_appStartChat);
        wait3s();
        home.pause().stop().destroy();
        String bobId = bob.getId().toString();
        queue.child(bobId).setValue(Map.of("type_chat", "chatv2", "gender", "random", "genderMeet", "random", "profile_id", bobId, "lang", "en"));
        // Bob's later entry must stay unclaimed, so nothing left from the destroyed home still
        // matches.
        assertNull(read("AgoraChat3/" + bobId + "/chatnow"));
    }

    @Test
    public void paidSearchNeedsTenCoins() throws Exception {
        // Five coins are below the ten a gendered search costs.
        String uid = openNewChat("5").getUserId();
        click(R.id.genderMale);
        click(R.id.card_appStartChat);
        // The not-enough-coins sheet is shown in the fragment's child manager rather than the
        // activity's.
        idleUntil(() -> newChat.getChildFragmentManager().findFragmentByTag("ModalBottomSheet") instanceof NotEnoughCoinsFragment);
        wait3s();
        assertEquals("5", coins(uid));
        // Nothing is charged and no entry is written, so the whole queue node reads as null.
        assertNull(read("AgoraChat3"));
    }

    @Test
    public void paidSearchCostsTenCoinsAndCancelRefunds() throws Exception {
        UserResponse me = openNewChat("30");
        // Two presses of img_left select the guy option, as the genderMeet check below shows.
        click(R.id.img_left);
        click(R.id.img_left);
        click(R.id.card_appStartChat);
        View searching = newChat.getView().findViewById(R.id.searchView);
        TextView shownCoins = main.findViewById(R.id.tv_appCoins);
        // Both the app-bar counter and the server show 20 after the ten-coin charge.
        idleUntil(() -> searching.getVisibility() == View.VISIBLE && shownCoins.getText().toString().equals("20" + main.getString(R.string._c)));
        assertEquals("20", coins(me.getUserId()));
        assertEquals("guy", read("AgoraChat3/" + me.getId() + "/genderMeet"));
        // The entry's own gender is girl, from Ann's f profile.
        assertEquals("girl", read("AgoraChat3/" + me.getId() + "/gender"));
        click(R.id.card_appStopChat);
        // Stopping refunds the ten coins back to 30 on screen and on the server, and removes the
        // entry.
        idleUntil(() -> searching.getVisibility() == View.GONE && shownCoins.getText().toString().equals("30" + main.getString(R.string._c)));
        assertEquals("30", coins(me.getUserId()));
        assertNull(read("AgoraChat3/" + me.getId()));
    }
}
