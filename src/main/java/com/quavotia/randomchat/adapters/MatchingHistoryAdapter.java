/*
 * Shows the user's match history as rows. Each row sends an asynchronous profile request for
 * matched_with_id and uses the answer to set a gender-based avatar and the name. The View Profile
 * button starts ViewUserProfileActivity for the same id. The fragment passed in supplies the
 * context, and the service and preferences are created once in the constructor. The request and
 * click handler are set again on every bind because holders are reused.
 */
package com.quavotia.randomchat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quavotia.randomchat.R;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.ViewUserProfileActivity;
import com.quavotia.randomchat.models.MatchHistory;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.response.ProfileResponse;
import com.quavotia.randomchat.network.response.UserResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchingHistoryAdapter extends EasyRecyclerViewAdapter<MatchHistory> {

    private ArrayList<UserResponse> storyUsers;

    private Context context;
    private Fragment fragment;

    /**
     * A Retrofit service created once from ApiUtils' client and reused for every row's profile
     * request.
     */
    private DrService foxyService;

    /**
     * Overwritten by each successful response, so it only reflects the answer that arrived last
     * across all rows.
     */
    private ProfileResponse userProfile;
    private SharedPreferenceUtil sharedPreferenceUtil;


    @Override
    public int getItemViewType(int position) {
        // Only delegates to the base class, adding no view types of its own.
        return super.getItemViewType(position);
    }


    /**
     * getContext is read once here and kept for inflating, Glide loads and starting activities, so
     * the fragment needs a context at construction.
     */
    public MatchingHistoryAdapter(Fragment context) {
        this.context = context.getContext();
        this.fragment = context;
        storyUsers = new ArrayList<>();
        sharedPreferenceUtil = new SharedPreferenceUtil(context.getContext());
        foxyService = ApiUtils.getClient().create(DrService.class);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_matching_history, parent, false);
        return new HomeItemViewHolder(view);
    }

    @Override
    public void onBindItemView(RecyclerView.ViewHolder commonHolder, MatchHistory match, int position) {
        if (commonHolder instanceof HomeItemViewHolder) {
            HomeItemViewHolder holder = (HomeItemViewHolder) commonHolder;

            // Fetched on every bind with the stored "api key", using matched_with_id as a string.
            // The name and image change only on a successful response, so a failure or error
            // leaves the row's layout defaults. An answer that comes after the row was bound to
            // another match is dropped.
            holder.itemView.setTag(match);
            foxyService.getProfile(
                    sharedPreferenceUtil.getStringPreference("api key", null),
                    String.valueOf(match.getMatched_with_id())).enqueue(new Callback<ProfileResponse>() {
                @Override
                public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                    if (holder.itemView.getTag() != match)
                        return;
                    if (response.isSuccessful()) {
                        userProfile = response.body();
                        // Only exactly "m" gives the boy avatar. Any other gender value gives the
                        // girl avatar.
                        if (userProfile.getGender().equals("m")) {
                            Glide.with(context).load(context.getResources().getDrawable(R.drawable.boy)).into(holder.foxyImage);
                        } else {
                            Glide.with(context).load(context.getResources().getDrawable(R.drawable.girl)).into(holder.foxyImage);
                        }
                        holder.userName.setText(userProfile.getName());
                    }
                }

                @Override
                public void onFailure(Call<ProfileResponse> call, Throwable t) {
                    t.getMessage();
                }
            });

            holder.viewProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same string form of the id as the profile request. The listener
                    // captures this bind's match, and the next bind of the holder replaces it.
                    context.startActivity(ViewUserProfileActivity.newInstance(context, String.valueOf(match.getMatched_with_id())));
                }
            });
        }
    }

    /**
     * Caches the views of list_item_matching_history once per holder so each bind can reuse them
     * without looking them up again.
     */
    class HomeItemViewHolder extends RecyclerView.ViewHolder {
        ImageView foxyImage;
        TextView userName;
        Button viewProfile;
        CardView cardView;

        HomeItemViewHolder(View itemView) {
            super(itemView);

            foxyImage = itemView.findViewById(R.id.list_item_home_foxy_img);
            cardView = itemView.findViewById(R.id.cardView);
            userName = itemView.findViewById(R.id.list_item_home_posted_name);
            viewProfile = itemView.findViewById(R.id.viewProfile);

        }
    }
}
