/*
 * Checks the referral screen end to end against the local backend. It signs a user in and waits
 * until the link text has replaced its placeholder. It then checks that the link is under the
 * dynamic link domain and that a second launch for the same signed-in user shows the identical
 * link. Finally, the share button's chooser must wrap a SEND intent, and the copy icon must put
 * the same text on the clipboard and show the copied toast.
 */
package com.quavotia.randomchat;

import static com.quavotia.randomchat.TestSupport.*;
import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The referral link is shortened, shown, shared and copied; the same user gets the same link. */
@RunWith(RobolectricTestRunner.class)
public class ReferActivityTest {

    private static String shownLink(ReferActivity refer) {
        TextView link = refer.findViewById(R.id.txtRefLink);
        // The link is created asynchronously, so the looper is idled until the text differs from
        // the creating_link placeholder; idleUntil fails the test after ten seconds.
        idleUntil(() -> !link.getText().toString().equals(refer.getString(R.string.creating_link)));
        return link.getText().toString();
    }

    @Test
    public void linkIsShownSharedAndCopied() throws Exception {
        // The backend store and the anonymous sign-in outlive a single test in this process, so
        // they are emptied before a fresh user is stored.
        reset();
        signInUser("Ann", "f", "40");
        ReferActivity refer = launch(ReferActivity.class, null);
        String link = shownLink(refer);
        assertTrue(link.startsWith("https://" + refer.getString(R.string.dynamic_link_domain) + "/"));
        // This second launch runs while the same user is still signed in, so an equal link shows
        // the link is stable per user.
        assertEquals(link, shownLink(launch(ReferActivity.class, null)));

        // Share and copy are both expected to carry share_text, the app name and the link, joined
        // by single spaces.
        String text = refer.getString(R.string.share_text) + " " + refer.getString(R.string.app_name) + " " + link;
        refer.findViewById(R.id.btnShare).performClick();
        Intent chooser = nextStarted(refer);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));

        refer.findViewById(R.id.copyImg).performClick();
        ClipboardManager clipboard = (ClipboardManager) refer.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(refer.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }
}
