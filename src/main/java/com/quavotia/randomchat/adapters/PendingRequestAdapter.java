package com.quavotia.randomchat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quavotia.randomchat.R;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.listeners.ActivityClickListener;
import com.quavotia.randomchat.models.Activity;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.request.FollowRequestReview;

public class PendingRequestAdapter extends EasyRecyclerViewAdapter<Activity> {
    private ActivityClickListener activityClickListener;
    private Context context;
    private DrService foxyService;
    private SharedPreferenceUtil sharedPreferenceUtil;

    public PendingRequestAdapter(Context context, ActivityClickListener activityClickListener) {
        this.context = context;
        this.foxyService = ApiUtils.getClient().create(DrService.class);
        this.sharedPreferenceUtil = new SharedPreferenceUtil(context);
        this.activityClickListener = activityClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pending_request, parent, false));
    }

    @Override
    public void onBindItemView(RecyclerView.ViewHolder commonHolder, Activity currActivity, int position) {
        ViewHolder holder = (ViewHolder) commonHolder;
        holder.followAction.setVisibility(currActivity.getFollowRequest() == null ? View.GONE : View.VISIBLE);
        if (currActivity.getFollowRequest() == null) {
            String mainName = currActivity.getUser_profile_id().getName() +
                    " | " + currActivity.getUser_profile_id().getGender();
            holder.status.setText(mainName);
            if (currActivity.getUser_profile_id().getGender().equals("m")) {
                Glide.with(context).load(context.getResources().getDrawable(R.drawable.boy))
                        .into(holder.descImg);
            } else {
                Glide.with(context).load(context.getResources().getDrawable(R.drawable.girl))
                        .into(holder.descImg);
            }
        } else {
            holder.status.setText(currActivity.getFollowRequest().getRequested_by().getName());
            if (currActivity.getFollowRequest().getRequested_by().getGender().equals("m")) {
                Glide.with(context).load(context.getResources().getDrawable(R.drawable.boy))
                        .into(holder.descImg);
            } else {
                Glide.with(context).load(context.getResources().getDrawable(R.drawable.girl))
                        .into(holder.descImg);
            }
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView descImg;
        LinearLayout followAction;
        TextView status;
        TextView time;

        public ViewHolder(View view) {
            super(view);
            this.descImg = view.findViewById(R.id.list_item_notification_desc_img);
            this.status = view.findViewById(R.id.list_item_notification_status);
            this.time = view.findViewById(R.id.list_item_notification_time);
            this.followAction = view.findViewById(R.id.followAction);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openDetailHomeItemFragment();
                }
            });
            view.findViewById(R.id.followActionAccept).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    reviewFollowRequest(new FollowRequestReview(true));
                }
            });
            view.findViewById(R.id.followActionReject).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    reviewFollowRequest(new FollowRequestReview(false));
                }
            });
        }

        void openDetailHomeItemFragment() {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                activityClickListener.onActivityClick(getItem(adapterPosition), adapterPosition);
            }
        }

        void reviewFollowRequest(FollowRequestReview followRequestReview) {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                activityClickListener.onActivityFollowRequestClick(getItem(adapterPosition),followRequestReview,adapterPosition);
            }
        }
    }
}
