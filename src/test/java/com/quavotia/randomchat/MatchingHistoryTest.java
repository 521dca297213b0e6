/*
 * Checks the match-history screen against server records. A match saved for Ann with Bob's numeric
 * id must show Bob's name and avatar in the list and open his profile by that id. The second test
 * rebinds a row to another position before its earlier lookup answers, so a late answer for the
 * old position must not overwrite the row.
 */
package com.quavotia.randomchat;

import static com.quavotia.randomchat.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.quavotia.randomchat.models.MatchHistory;
import com.quavotia.randomchat.network.response.UserResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Past matches with the partner's name and avatar, and the partner's profile. */
@RunWith(RobolectricTestRunner.class)
public class MatchingHistoryTest {

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void pastMatchShowsPartnerAndOpensProfile() throws Exception {
        UserResponse me = signInUser("Ann", "f", "0");
        UserResponse bob = createUser("bob-uid", "Bob", "m", "0", false);
        // Both ids in the record are numeric profile ids as strings, not uids.
        service().saveMatchHistory(me.getUserId(), new MatchHistory(String.valueOf(me.getId()), String.valueOf(bob.getId()))).execute();
        MainActivity main = launch(MainActivity.class, null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tv_matchinghistory).performClick();
        // The drawer click only records an intent; launching it is what creates the history
        // screen, with that intent as its extras.
        UserMatchingHistoryActivity screen = launch(UserMatchingHistoryActivity.class, nextStarted(main));

        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Waits for the single row and also for its avatar, since the name can be bound before the
        // image has loaded.
        idleUntil(() -> list.getChildCount() == 1
                && ((ImageView) list.getChildAt(0).findViewById(R.id.list_item_home_foxy_img)).getDrawable() != null);
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_home_posted_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.viewProfile).performClick();
        Intent profile = nextStarted(screen);
        assertEquals(ViewUserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the partner's numeric id as a string under UserResponseId,
        // not his uid.
        assertEquals(String.valueOf(bob.getId()), profile.getStringExtra("UserResponseId"));
    }

    @Test
    public void aRowBoundAgainShowsOnlyItsNewMatch() throws Exception {
        UserResponse me = signInUser("Ann", "f", "0");
        for (String name : new String[]{"Bob", "Cara"})
            service().saveMatchHistory(me.getUserId(), new MatchHistory(String.valueOf(me.getId()), String.valueOf(createUser(name, name, "m", "0", false).getId()))).execute();
        RecyclerView list = launch(UserMatchingHistoryActivity.class, null).findViewById(R.id.recyclerView);
        idleUntil(() -> list.getChildCount() == 2);
        // Position 1's holder is bound again to position 0 before the answer arrives; its name
        // must not keep Bob from the earlier binding.
        TextView recycled = rebindBeforeAnswer(list, 1, 0).itemView.findViewById(R.id.list_item_home_posted_name);
        assertNotEquals("Bob", recycled.getText().toString());
        // Once the lookup for the row's current binding lands, the name settles on Cara.
        idleUntil(() -> recycled.getText().toString().equals("Cara"));
    }
}
