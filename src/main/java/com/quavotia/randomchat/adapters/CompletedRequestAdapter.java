/*
 * Lists users in a RecyclerView, each row showing a gender-based avatar, a name and two buttons.
 * The chat button starts FriendMessageActivity for that row's user and passes the logged-in user's
 * id, which is read from SharedPreferenceUtil through Helper. The remove button hands the row's
 * user to the SearchUserActionClickListener supplied by the owner. The adapter keeps the caller's
 * list object itself, so clearData and the caller's own changes act on the same list.
 */
package com.quavotia.randomchat.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quavotia.randomchat.FriendMessageActivity;
import com.quavotia.randomchat.R;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.network.response.UserResponse;

import java.util.ArrayList;

public class CompletedRequestAdapter extends RecyclerView.Adapter<CompletedRequestAdapter.MyViewHolder> {

    private Context context;
    private UserResponse profileMe, userMe;
    private SharedPreferenceUtil sharedPreferenceUtil;
    /**
     * The same list object the caller passed in. Binding and the remove button both index into it
     * by position.
     */
    private ArrayList<UserResponse> dataList;
    private CompletedRequestAdapter.SearchUserActionClickListener listener;

    public CompletedRequestAdapter(Context parent, ArrayList<UserResponse> userList, CompletedRequestAdapter.SearchUserActionClickListener listener) {
        context = parent;
        dataList = userList;
        this.listener = listener;
        // Read once at construction. The chat intent does not use it; it uses userMe, which is
        // refreshed on every bind.
        profileMe = Helper.getLoggedInUser(new SharedPreferenceUtil(context));
    }

    @NonNull
    @Override
    public CompletedRequestAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the cell layout from xml when needed
        return new CompletedRequestAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_completed_request, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull CompletedRequestAdapter.MyViewHolder holder, int position) {
        UserResponse user = dataList.get(position);
        // The logged-in user is read again on each bind, so the click handler below uses whatever
        // user was stored when this row was last bound.
        this.sharedPreferenceUtil = new SharedPreferenceUtil(context);
        userMe = Helper.getLoggedInUser(sharedPreferenceUtil);
        holder.setData(dataList.get(position));

        holder.userAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras: chatMode is true, targetName carries the row user's id rather than a
                // name, and userId carries the logged-in user's id.
                Intent intent = new Intent(context, FriendMessageActivity.class);
                intent.putExtra("chatMode", true);
                intent.putExtra("targetName", user.getUserId());
                intent.putExtra("userId", userMe.getUserId());
                context.startActivity(intent);

            }
        });

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private Button userAction, userActionRemove;
        private TextView userName;
        private ImageView
                userImage;

        MyViewHolder(View itemView) {
            super(itemView);

            userAction = itemView.findViewById(R.id.userAction);
            userImage = itemView.findViewById(R.id.userImage);
            userName = itemView.findViewById(R.id.fullName);
            userActionRemove = itemView.findViewById(R.id.userActionRemove);

            // The user is looked up by the holder's adapter position at click time rather than by
            // the item bound earlier. This means the lookup follows the row if items have moved
            // since binding.
            userActionRemove.setOnClickListener(v -> listener.onActionClick(dataList.get(getAdapterPosition())));

        }

        public void setData(UserResponse user) {
            // Only exactly "m" gets the boy drawable. Any other value, including "M", gets the
            // girl drawable.
            if (user.getGender().equals("m")) {
                Glide.with(context).load(context.getResources().getDrawable(R.drawable.boy)).into(userImage);
            } else {
                Glide.with(context).load(context.getResources().getDrawable(R.drawable.girl)).into(userImage);
            }

            userName.setText(user.getName());
            userName.setSelected(true);
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Empties the list held by reference, which also empties the list object the caller passed to
     * the constructor.
     */
    public void clearData() {
        this.dataList.clear();
    }


    /**
     * Receives the user whose remove button was tapped.
     */
    public interface SearchUserActionClickListener {
        void onActionClick(UserResponse user);
    }
}
