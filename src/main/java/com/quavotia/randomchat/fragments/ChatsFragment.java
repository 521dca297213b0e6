/*
 * Shows one row for each child key under the current user's node in PersonalChats, treating each
 * key as the other user's id. A realtime listener is attached when the view is created and
 * rebuilds the whole adapter on every change. onDestroyView detaches that listener and clears the
 * adapter, so no callback touches a view that is gone.
 */
package com.quavotia.randomchat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quavotia.randomchat.R;
import com.quavotia.randomchat.adapters.PersonalChatUserAdapter;
import com.quavotia.randomchat.models.User;

import java.util.ArrayList;

/**
 * Recent chats: one row for each conversation under "PersonalChats/<me>".
 */
public class ChatsFragment extends Fragment {
    private RecyclerView recyclerView;
    private DatabaseReference chatsReference;
    private ValueEventListener chatsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // getCurrentUser() is used without a check, so a signed-in user is a precondition for
        // opening this tab.
        chatsReference = FirebaseDatabase.getInstance().getReference("PersonalChats").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Any change (a new message, a seen mark, a deleted conversation) rebuilds the rows.
        chatsListener = chatsReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<User> users = new ArrayList<>();
                for (DataSnapshot value : dataSnapshot.getChildren()) {
                    // Only the key is taken from each child, and the values stored under it are
                    // not read here.
                    users.add(new User(value.getKey()));
                }
                // A new adapter is built on each change, so every row binds afresh from the new
                // list.
                recyclerView.setAdapter(new PersonalChatUserAdapter(getActivity(), users, true));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the listener would outlive the view and call setAdapter on a destroyed
        // RecyclerView at the next change.
        chatsReference.removeEventListener(chatsListener);
        // Recycles the rows, so that their unread counters stop listening.
        recyclerView.setAdapter(null);
    }
}
