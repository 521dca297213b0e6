/*
 * Shows the match history screen: it reuses the shared list layout, sets the matching-history
 * title, makes the back arrow close the screen and puts a MatchingHistoryFragment in the frame.
 */
package com.quavotia.randomchat;

import android.os.Bundle;
import android.widget.TextView;

import com.quavotia.randomchat.fragments.MatchingHistoryFragment;

/**
 * Past matches: hosts MatchingHistoryFragment under a top row with a back arrow.
 */
public class UserMatchingHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.matching_history);
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        // Only on a first start, because after recreation the fragment manager has already
        // restored the earlier fragment, and a new replace would discard it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout, new MatchingHistoryFragment())
                    .commit();
        }
    }
}
