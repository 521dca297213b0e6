/*
 * Tests the mail flow through the send sheet and the mailbox screen. Sending costs 10 coins: with
 * 10 coins the mail reaches Bob's list on the server and the balance drops to 0, and a second try
 * is refused and opens the buy-coins sheet. Closing the sheet mid-send must not cancel the mail.
 * The locked mailbox unlocks for 10 coins. After that, each row, even a recycled one, shows and
 * opens its own sender's mail, and the new-mail dot clears on resume.
 */
package com.quavotia.randomchat;

import static com.quavotia.randomchat.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.fragments.bottomsheets.BuyCoinsFragment;
import com.quavotia.randomchat.fragments.bottomsheets.LockedFragment;
import com.quavotia.randomchat.fragments.bottomsheets.SendMailFragment;
import com.quavotia.randomchat.fragments.bottomsheets.ViewMailFragment;
import com.quavotia.randomchat.models.Mail;
import com.quavotia.randomchat.network.response.UserResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sending a mail for 10 coins, and the mailbox that unlocks for a day. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
    /**
     * Recreated after every reset, as the recipient of sent mail and the sender of Ann's first
     * mail.
     */
    private UserResponse bob;

    @Before
    public void setUp() throws Exception {
        reset();
        bob = createUser("bob-uid", "Bob", "m", "0", false);
    }

    private SendMailFragment openSendMail(MainActivity main, UserResponse me) {
        Bundle args = new Bundle();
        // The sheet takes the numeric server ids as strings, not user id values.
        args.putString("userId", String.valueOf(bob.getId()));
        args.putString("currentId", String.valueOf(me.getId()));
        SendMailFragment sheet = new SendMailFragment();
        sheet.setArguments(args);
        sheet.show(main.getSupportFragmentManager(), "ModalBottomSheet");
        idleUntil(() -> sheet.getView() != null);
        // Returned once its view exists, so callers can reach its fields at once.
        return sheet;
    }

    @Test
    public void mailNeedsTextAndTenCoins() throws Exception {
        UserResponse me = signInUser("Ann", "f", "10");
        MainActivity main = launch(MainActivity.class, null);
        SendMailFragment sheet = openSendMail(main, me);
        // An empty text is refused with a toast.
        sheet.getView().findViewById(R.id.btnYes).performClick();
        assertEquals(main.getString(R.string.msgSelectMail), ShadowToast.getTextOfLatestToast());

        ((EditText) sheet.getView().findViewById(R.id.edtMail)).setText("hello");
        sheet.getView().findViewById(R.id.btnYes).performClick();
        idleUntil(() -> main.getString(R.string.mail_sent).equals(ShadowToast.getTextOfLatestToast()));
        // 10 - 10 = 0, both in the stored user and on the server.
        assertEquals("0", Helper.getLoggedInUser(new SharedPreferenceUtil(main)).getCoins());
        assertEquals("0", service().getProfile(me.getUserId(), me.getUserId()).execute().body().getCoins());
        List<Mail> mails = service().getMails("bob-uid").execute().body();
        assertEquals("hello", mails.get(0).getText());
        // sent_from_id holds the sender's numeric id as a string.
        assertEquals(String.valueOf(me.getId()), mails.get(0).getSent_from_id());

        SendMailFragment again = openSendMail(main, me);
        ((EditText) again.getView().findViewById(R.id.edtMail)).setText("again");
        // With 0 coins left, the second send fails the coin check.
        again.getView().findViewById(R.id.btnYes).performClick();
        assertEquals(main.getString(R.string.not_enough_coins), ShadowToast.getTextOfLatestToast());
        // The buy sheet opens as a child of the send sheet, under the same tag.
        idleUntil(() -> again.getChildFragmentManager().findFragmentByTag("ModalBottomSheet") instanceof BuyCoinsFragment);
        // There is still only one mail, so the refused send saved nothing.
        assertEquals(1, service().getMails("bob-uid").execute().body().size());
    }

    @Test
    public void closingTheSheetWhileSendingStillSendsTheMail() throws Exception {
        UserResponse me = signInUser("Ann", "f", "10");
        SendMailFragment sheet = openSendMail(launch(MainActivity.class, null), me);
        ((EditText) sheet.getView().findViewById(R.id.edtMail)).setText("hello");
        sheet.getView().findViewById(R.id.btnYes).performClick();
        // Close is tapped before any answer arrives, so the send must outlive the sheet and still
        // charge the coins.
        sheet.getView().findViewById(R.id.close_btn).performClick();
        idleUntilAnswered();
        assertEquals("hello", service().getMails("bob-uid").execute().body().get(0).getText());
        assertEquals("0", service().getProfile(me.getUserId(), me.getUserId()).execute().body().getCoins());
    }

    @Test
    public void lockedMailboxUnlocksForTenCoinsThenTheMailIsRead() throws Exception {
        UserResponse me = signInUser("Ann", "f", "30");
        // Bob's mail to Ann is saved under Bob's api key, and Cara's follows under hers.
        service().saveMail("bob-uid", new Mail("m1", String.valueOf(me.getId()), "hi Ann", String.valueOf(bob.getId()))).execute();
        UserResponse cara = createUser("cara-uid", "Cara", "f", "0", false);
        service().saveMail("cara-uid", new Mail("m2", String.valueOf(me.getId()), "from Cara", String.valueOf(cara.getId()))).execute();
        // Built with a controller so it can be paused and resumed at the end.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View header = ((NavigationView) home.get().findViewById(R.id.nav_view)).getHeaderView(0);
        View dot = header.findViewById(R.id.notify_mail);
        // The mail dot shows once the unread mails are found.
        idleUntil(() -> dot.getVisibility() == View.VISIBLE);

        header.findViewById(R.id.tv_mailbox).performClick();
        UserMailActivity mailbox = launch(UserMailActivity.class, nextStarted(home.get()));
        RecyclerView list = mailbox.findViewById(R.id.recyclerView);
        FragmentManager sheets = mailbox.getSupportFragmentManager();
        // Sender names fill in after the rows appear, so the wait also covers Bob's name.
        idleUntil(() -> list.getChildCount() == 2 && ((TextView) list.getChildAt(1).findViewById(R.id.txtUsername)).getText().toString().equals("Bob"));
        // The padlock marks the locked mailbox, and a row tap opens the locked sheet, not the
        // mail.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_lock).getVisibility());
        list.getChildAt(0).performClick();
        idleUntil(() -> sheets.findFragmentByTag("ModalBottomSheet") instanceof LockedFragment);

        // Confirming pays 10 coins (30 - 10 = 20), and the sheet closes with the padlocks gone.
        sheets.findFragmentByTag("ModalBottomSheet").getView().findViewById(R.id.btnYes).performClick();
        idleUntil(() -> sheets.findFragmentByTag("ModalBottomSheet") == null && list.getChildCount() == 2
                && list.getChildAt(0).findViewById(R.id.img_lock).getVisibility() == View.GONE);
        assertEquals("20", service().getProfile(me.getUserId(), me.getUserId()).execute().body().getCoins());

        idleUntil(() -> ((TextView) list.getChildAt(0).findViewById(R.id.txtUsername)).getText().toString().equals("Cara")
                && ((TextView) list.getChildAt(1).findViewById(R.id.txtUsername)).getText().toString().equals("Bob"));
        // A row bound to Bob's mail and, before Bob's answer, to Cara's shows Cara only.
        TextView recycled = rebindBeforeAnswer(list, 1, 0).itemView.findViewById(R.id.txtUsername);
        // Checked before the pending answers run, so a Bob shown here would be left over from the
        // earlier binding.
        assertNotEquals("Bob", recycled.getText().toString());
        // Cara's own answer then fills in her name.
        idleUntil(() -> recycled.getText().toString().equals("Cara"));
        // Each row's mail opens with its own sender's name.
        list.getChildAt(0).performClick();
        idleUntil(() -> sheets.findFragmentByTag("ModalBottomSheet") instanceof ViewMailFragment);
        View caraMail = sheets.findFragmentByTag("ModalBottomSheet").getView();
        // The from line joins the view_mail_from text and the sender name with a space.
        assertEquals(mailbox.getString(R.string.view_mail_from) + " Cara", ((TextView) caraMail.findViewById(R.id.tvmailFrom)).getText().toString());
        caraMail.findViewById(R.id.close_btn).performClick();
        idleUntil(() -> sheets.findFragmentByTag("ModalBottomSheet") == null);
        list.getChildAt(1).performClick();
        idleUntil(() -> sheets.findFragmentByTag("ModalBottomSheet") instanceof ViewMailFragment);
        View mail = sheets.findFragmentByTag("ModalBottomSheet").getView();
        // Once unlocked, Bob's mail shows its text.
        assertEquals("hi Ann", ((EditText) mail.findViewById(R.id.edtMail)).getText().toString());
        assertEquals(mailbox.getString(R.string.view_mail_from) + " Bob", ((TextView) mail.findViewById(R.id.tvmailFrom)).getText().toString());
        // The yes button opens the sender's profile, passed by numeric id.
        mail.findViewById(R.id.btnYes).performClick();
        Intent profile = nextStarted(mailbox);
        assertEquals(ViewUserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(bob.getId()), profile.getStringExtra("UserResponseId"));

        // With the mails read, pause and resume make the header check again, and the dot is
        // expected to hide.
        home.pause().resume();
        idleUntil(() -> dot.getVisibility() == View.GONE);
    }
}
