/*
 * Follows a coin purchase from the buy-coins sheet on the main screen to the coin screen. The user
 * starts at 40 coins. A pack bought while BillingStandIn reports unpaid must leave the shown
 * balance and the server profile at 40. Once paid, the 50 pack must raise the label, the server
 * and the stored user to 90.
 */
package com.quavotia.randomchat;

import static com.quavotia.randomchat.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.fragments.bottomsheets.BuyCoinsFragment;
import com.quavotia.randomchat.network.response.UserResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import billing.BillingStandIn;

/** The coin screen, reached from the buy-coins sheet; an unpaid purchase changes nothing, a paid one credits the pack. */
@RunWith(RobolectricTestRunner.class)
public class BuyCoinActivityTest {

    @After
    public void tearDown() {
        // The paid flag is set through a static method, so it is cleared after each test to keep
        // it from reaching the next one.
        BillingStandIn.setPaidForTests(false);
    }

    @Test
    public void onlyAPaidPurchaseCreditsThePack() throws Exception {
        reset();
        String uid = signInUser("Ann", "f", "40").getUserId();
        MainActivity main = launch(MainActivity.class, null);
        BuyCoinsFragment sheet = new BuyCoinsFragment();
        sheet.show(main.getSupportFragmentManager(), "buy");
        idleUntil(() -> sheet.getView() != null);
        sheet.getView().findViewById(R.id.btnYes).performClick();
        Intent next = nextStarted(main);
        assertEquals(BuyCoinActivity.class.getName(), next.getComponent().getClassName());

        BuyCoinActivity screen = launch(BuyCoinActivity.class, next);
        TextView coins = screen.findViewById(R.id.tv_coins);
        String c = screen.getString(R.string._c);
        assertEquals("40" + c, coins.getText().toString());
        screen.findViewById(R.id.btnPack120).performClick();
        // Waiting for the not-completed toast ensures the unpaid attempt has ended before the
        // unchanged balance is checked.
        idleUntil(() -> screen.getString(R.string.purchase_not_completed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("40" + c, coins.getText().toString());
        assertEquals("40", service().getProfile(uid, uid).execute().body().getCoins());

        BillingStandIn.setPaidForTests(true);
        screen.findViewById(R.id.btnPack50).performClick();
        // 40 plus the 50 of the pack gives 90.
        idleUntil(() -> coins.getText().toString().equals("90" + c));
        assertEquals("90", service().getProfile(uid, uid).execute().body().getCoins());
        UserResponse stored = Helper.getLoggedInUser(new SharedPreferenceUtil(screen));
        // The stored user keeps its name while its coins change, so the update must not overwrite
        // its other fields.
        assertEquals("90", stored.getCoins());
        assertEquals("Ann", stored.getName());
    }
}
