package com.quavotia.randomchat.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quavotia.randomchat.FriendMessageActivity;
import com.quavotia.randomchat.FriendsActivity;
import com.quavotia.randomchat.R;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.network.response.UserResponse;

import java.util.ArrayList;

public class PersonalChatAdapter extends RecyclerView.Adapter<PersonalChatAdapter.MyViewHolder> {
    private Context                context;
    private ArrayList<UserResponse> dataList;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private UserResponse userMe;
    private UserResponse profileMe;

    public PersonalChatAdapter(Context context, ArrayList<UserResponse> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.profileMe = Helper.getLoggedInUser(new SharedPreferenceUtil(context));
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.item_personal_chat, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final UserResponse user = dataList.get(position);
        sharedPreferenceUtil = new SharedPreferenceUtil(context);
        userMe = Helper.getLoggedInUser(sharedPreferenceUtil);
        holder.setData(dataList.get(position));

        holder.userAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FriendMessageActivity.class);
                intent.putExtra("chatMode",true);
                intent.putExtra("targetName",user.getUserId());
                intent.putExtra("userId",userMe.getUserId());
                context.startActivity(intent);

            }
        });
        holder.userManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FriendsActivity.class);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void clearData() {
        dataList.clear();
    }

    // ViewHolder class represents the layout of each recycler view item
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private Button userAction;
        private TextView userName;
        private ImageView userImage;
        private ImageView userManage;

        MyViewHolder(View view) {
            super(view);
            userAction = view.findViewById(R.id.userAction);
            userImage = view.findViewById(R.id.userImage);
            userName = view.findViewById(R.id.fullName);
            userManage = view.findViewById(R.id.userManage);
        }

        public void setData(UserResponse user) {

            if (user.getGender().equals("m")) {
                Glide.with(context).load(context.getResources().getDrawable(R.drawable.boy))
                        .into(userImage);
            }else{
                Glide.with(context).load(context.getResources().getDrawable(R.drawable.girl))
                        .into(userImage);
            }
            userName.setText(user.getName());
        }

    }
}
