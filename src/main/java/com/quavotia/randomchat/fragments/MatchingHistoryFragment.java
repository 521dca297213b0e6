package com.quavotia.randomchat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavotia.randomchat.R;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.adapters.MatchingHistoryAdapter;
import com.quavotia.randomchat.models.MatchHistory;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's past matches, newest first.
 */
public class MatchingHistoryFragment extends Fragment {
    private RecyclerView recyclerView;
    private DrService foxyService;
    private SharedPreferenceUtil sharedPreferenceUtil;

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_matching_history, viewGroup, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        sharedPreferenceUtil = new SharedPreferenceUtil(getContext());
        foxyService = ApiUtils.getClient().create(DrService.class);
        loadMatches();
        return view;
    }

    private void loadMatches() {
        foxyService.getMatchHistory(sharedPreferenceUtil.getStringPreference("api key", null)).enqueue(new Callback<List<MatchHistory>>() {
            @Override
            public void onResponse(Call<List<MatchHistory>> call, Response<List<MatchHistory>> response) {
                if (getContext() == null)
                    return;
                if (response.isSuccessful()) {
                    MatchingHistoryAdapter adapter = new MatchingHistoryAdapter(MatchingHistoryFragment.this);
                    adapter.setItems(response.body());
                    recyclerView.setAdapter(adapter);
                } else {
                    Toast.makeText(getContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<MatchHistory>> call, Throwable t) {
                if (getContext() != null)
                    Toast.makeText(getContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
