/*
 * Shows the friends the backend returns through a PersonalChatAdapter that holds this fragment's
 * own list object. The adapter is built once with the view, and each onResume fetches the friends
 * again with the stored api key, then refills the shared list and redraws it.
 */
package com.quavotia.randomchat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavotia.randomchat.R;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.adapters.PersonalChatAdapter;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.response.UserResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The friends tab of the home screen: the users this user follows, reloaded each time the tab
 * resumes (a row chats or opens FriendsActivity, where friends can be removed).
 */
public class FriendsFragment extends Fragment {
    /**
     * This same list instance is passed to the adapter, so adding to it here changes what the
     * adapter shows. Assigning a new list would cut that link.
     */
    private ArrayList<UserResponse> friends = new ArrayList<>();
    private PersonalChatAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_friends, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PersonalChatAdapter(getContext(), friends);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh service is built on each resume, and the stored api key is read again each time.
        DrService foxyService = ApiUtils.getClient().create(DrService.class);
        String apiKey = new SharedPreferenceUtil(getContext()).getStringPreference("api key", null);
        foxyService.getFriends(apiKey).enqueue(new Callback<List<UserResponse>>() {
            @Override
            public void onResponse(Call<List<UserResponse>> call, Response<List<UserResponse>> response) {
                // Stops if the fragment has left its activity meanwhile, on an error status, or on
                // a missing body. In each of these cases the old rows stay.
                if (!isAdded() || !response.isSuccessful() || response.body() == null)
                    return;
                adapter.clearData();
                friends.addAll(response.body());
                // The adapter is told to redraw only after the whole new list has been added.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<UserResponse>> call, Throwable t) {
                t.getMessage();
            }
        });
    }
}
