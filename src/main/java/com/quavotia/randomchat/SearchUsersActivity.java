/*
 * Searches users by name through the API and shows the results. The search button and any editor
 * action on the field both call search. search trims the text, rejects an empty query with a
 * toast, and otherwise sends the name with the stored "api key". A successful reply with a
 * non-null body replaces the adapter's items.
 */
package com.quavotia.randomchat;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.adapters.SearchUsersAdapter;
import com.quavotia.randomchat.managers.Utils;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.response.UserResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Find friends: lists the users whose name holds the typed text.
 */
public class SearchUsersActivity extends BaseActivity {
    private DrService foxyService;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private EditText etSearch;
    private SearchUsersAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_users);
        foxyService = ApiUtils.getClient().create(DrService.class);
        sharedPreferenceUtil = new SharedPreferenceUtil(this);
        etSearch = findViewById(R.id.et_search);
        RecyclerView rvUsers = findViewById(R.id.rvUsers);
        rvUsers.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchUsersAdapter(this);
        rvUsers.setAdapter(adapter);
        findViewById(R.id.img_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.img_search).setOnClickListener(v -> search());
        // Returning true consumes every editor action, including Enter, so the keyboard does not
        // also apply its own default action.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
    }

    private void search() {
        // Trimmed so " ann " searches for "ann" and a field of only spaces is treated as empty.
        String name = etSearch.getText().toString().trim();
        if (Utils.isEmpty(name)) {
            Toast.makeText(this, getString(R.string.msgSelectName), Toast.LENGTH_SHORT).show();
            return;
        }
        foxyService.searchUsers(sharedPreferenceUtil.getStringPreference("api key", null), name).enqueue(new Callback<List<UserResponse>>() {
            @Override
            public void onResponse(Call<List<UserResponse>> call, Response<List<UserResponse>> response) {
                // Skips replies that arrive after the screen is destroyed, failed responses and
                // null bodies, leaving the current results in place.
                if (isDestroyed() || !response.isSuccessful() || response.body() == null)
                    return;
                adapter.setItems(response.body());
            }

            @Override
            public void onFailure(Call<List<UserResponse>> call, Throwable t) {
                t.getMessage();
            }
        });
    }
}
