/*
 * Lists users by name, with a picture chosen by gender, in the matching-history row layout. Each
 * view holder attaches one click listener to both the row and its profile button. The listener
 * looks up the user from the holder's current position at tap time, so a recycled holder opens the
 * user it now shows.
 */
package com.quavotia.randomchat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quavotia.randomchat.R;
import com.quavotia.randomchat.ViewUserProfileActivity;
import com.quavotia.randomchat.network.response.UserResponse;

/**
 * Found users in the matching-history row; the row or its button opens the user's profile.
 */
public class SearchUsersAdapter extends EasyRecyclerViewAdapter<UserResponse> {
    private Context context;

    public SearchUsersAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_matching_history, parent, false));
    }

    @Override
    public void onBindItemView(RecyclerView.ViewHolder commonHolder, UserResponse user, int position) {
        ViewHolder holder = (ViewHolder) commonHolder;
        holder.userName.setText(user.getName());
        // A gender of "m" picks the boy drawable. Any other value, including null, picks the girl
        // drawable.
        Glide.with(context).load(context.getResources().getDrawable("m".equals(user.getGender()) ? R.drawable.boy : R.drawable.girl))
                .into(holder.userImage);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView userImage;
        TextView userName;

        ViewHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.list_item_home_foxy_img);
            userName = itemView.findViewById(R.id.list_item_home_posted_name);
            View.OnClickListener openProfile = v -> {
                // The position is read at click time rather than captured at bind time, because a
                // holder can be rebound to another item after it was created.
                int position = getAdapterPosition();
                // NO_POSITION occurs while the list is being updated, and the tap is then ignored
                // instead of reading a wrong item.
                if (position != RecyclerView.NO_POSITION)
                    context.startActivity(ViewUserProfileActivity.newInstance(context, getItem(position).getUserId()));
            };
            itemView.setOnClickListener(openProfile);
            itemView.findViewById(R.id.viewProfile).setOnClickListener(openProfile);
        }
    }
}
