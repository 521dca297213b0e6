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
import com.quavotia.randomchat.adapters.MailboxAdapter;
import com.quavotia.randomchat.fragments.bottomsheets.LockedFragment;
import com.quavotia.randomchat.models.Mail;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's mails, newest first. Reloaded after LockedFragment unlocks the mailbox; a new adapter
 * binds fresh rows, since MailboxAdapter never takes the blur off a row it locked.
 */
public class MailboxFragment extends Fragment {
    private RecyclerView recyclerView;
    private DrService foxyService;
    private SharedPreferenceUtil sharedPreferenceUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getParentFragmentManager().setFragmentResultListener(LockedFragment.UNLOCKED, this,
                (requestKey, result) -> loadMails());
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_mailbox, viewGroup, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        sharedPreferenceUtil = new SharedPreferenceUtil(getContext());
        foxyService = ApiUtils.getClient().create(DrService.class);
        loadMails();
        return view;
    }

    private void loadMails() {
        foxyService.getMails(sharedPreferenceUtil.getStringPreference("api key", null)).enqueue(new Callback<List<Mail>>() {
            @Override
            public void onResponse(Call<List<Mail>> call, Response<List<Mail>> response) {
                if (getContext() == null)
                    return;
                if (response.isSuccessful()) {
                    MailboxAdapter adapter = new MailboxAdapter(MailboxFragment.this);
                    adapter.setItems(response.body());
                    recyclerView.setAdapter(adapter);
                } else {
                    Toast.makeText(getContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Mail>> call, Throwable t) {
                if (getContext() != null)
                    Toast.makeText(getContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
