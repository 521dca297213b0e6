/*
 * Plugs the match-history request and MatchingHistoryAdapter into the shared list fragment, which
 * handles the loading, the error toast and the binding.
 */
package com.quavotia.randomchat.fragments;

import com.quavotia.randomchat.adapters.EasyRecyclerViewAdapter;
import com.quavotia.randomchat.adapters.MatchingHistoryAdapter;
import com.quavotia.randomchat.models.MatchHistory;
import com.quavotia.randomchat.network.DrService;

import java.util.List;

import retrofit2.Call;

/**
 * The user's past matches, newest first.
 */
public class MatchingHistoryFragment extends UserListFragment<MatchHistory> {

    @Override
    protected Call<List<MatchHistory>> request(DrService service, String apiKey) {
        // Called on every load, because a Retrofit Call can be enqueued only once.
        return service.getMatchHistory(apiKey);
    }

    @Override
    protected EasyRecyclerViewAdapter<MatchHistory> newAdapter() {
        return new MatchingHistoryAdapter(this);
    }
}
