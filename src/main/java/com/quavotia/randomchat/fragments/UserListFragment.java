/*
 * Loads a list of items for the logged-in user and shows it. onCreateView sets up the list, the
 * preferences and the Retrofit service and then starts the first load, while subclasses name the
 * request and the adapter. Each successful answer binds a new adapter, and any failure shows a
 * short toast.
 */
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
import com.quavotia.randomchat.adapters.EasyRecyclerViewAdapter;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A list of the user's items from the backend. Each load binds them through a new adapter, so
 * every row is bound afresh.
 */
public abstract class UserListFragment<T> extends Fragment {
    private RecyclerView recyclerView;
    private DrService foxyService;
    private SharedPreferenceUtil sharedPreferenceUtil;

    /**
     * Must return a new Call every time, because load() enqueues whatever comes back and a
     * Retrofit Call can run only once.
     */
    protected abstract Call<List<T>> request(DrService service, String apiKey);

    protected abstract EasyRecyclerViewAdapter<T> newAdapter();

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_list, viewGroup, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        sharedPreferenceUtil = new SharedPreferenceUtil(getContext());
        foxyService = ApiUtils.getClient().create(DrService.class);
        load();
        return view;
    }

    /**
     * Needs onCreateView to have run first, because it uses the service, the preferences and the
     * list that are set up there.
     */
    protected void load() {
        request(foxyService, sharedPreferenceUtil.getStringPreference("api key", null)).enqueue(new Callback<List<T>>() {
            @Override
            public void onResponse(Call<List<T>> call, Response<List<T>> response) {
                // The answer can arrive after the fragment has left its activity. getString and
                // the toast need a context, so the result is dropped in that case.
                if (getContext() == null)
                    return;
                if (response.isSuccessful()) {
                    // A new adapter is made for each load, so every row is bound from its new item
                    // instead of keeping the state of the old rows.
                    EasyRecyclerViewAdapter<T> adapter = newAdapter();
                    adapter.setItems(response.body());
                    recyclerView.setAdapter(adapter);
                } else {
                    Toast.makeText(getContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<T>> call, Throwable t) {
                // Failures show the same toast as an error status, and the list already on screen
                // stays.
                if (getContext() != null)
                    Toast.makeText(getContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
