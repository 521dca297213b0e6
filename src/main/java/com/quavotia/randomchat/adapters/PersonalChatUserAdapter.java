package com.quavotia.randomchat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.quavotia.randomchat.FriendMessageActivity;
import com.quavotia.randomchat.R;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.constants.IDialogListener;
import com.quavotia.randomchat.managers.Screens;
import com.quavotia.randomchat.managers.Utils;
import com.quavotia.randomchat.models.Chat;
import com.quavotia.randomchat.models.User;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.response.ProfileResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalChatUserAdapter extends RecyclerView.Adapter<PersonalChatUserAdapter.ViewHolder> {
    private String theLastMsg;
    private Context mContext;
    private ArrayList<User> mUsers;
    private String txtLastDate;
    private boolean isMsgSeen = false;
    private int unReadCount = 0;
    private boolean isChat;
    private FirebaseUser firebaseUser;
    private ProfileResponse userProfile;
    private Screens screens;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private DrService foxyService;

    public PersonalChatUserAdapter(Context context, ArrayList<User> usersList, boolean isChat) {
        this.mUsers = Utils.removeDuplicates(usersList);
        this.mContext = context;
        this.isChat = isChat;
        this.firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        this.screens = new Screens(mContext);
        this.sharedPreferenceUtil = new SharedPreferenceUtil(context);
        this.foxyService = ApiUtils.getClient().create(DrService.class);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_personal_chat_users, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final User user = mUsers.get(position);
        final String about = user.getAbout();
        // An answer that comes after the row was bound to another user is dropped.
        viewHolder.itemView.setTag(user);
        foxyService.getProfile(
                sharedPreferenceUtil.getStringPreference("api key", null),
                user.getId())
                .enqueue(new Callback<ProfileResponse>() {
                    @Override
                    public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
           if (viewHolder.itemView.getTag() != user)
               return;
           if (response.isSuccessful()) {
                            userProfile = response.body();
         if (userProfile.getGender().equals("m")) {
             Glide.with(mContext).load(mContext.getResources().getDrawable(R.drawable.boy))
                     .into(viewHolder.imageView);
         }else{
             Glide.with(mContext).load(mContext.getResources().getDrawable(R.drawable.girl))
                     .into(viewHolder.imageView);
         }
                viewHolder.txtUsername.setText(userProfile.getName());

                         }

                    }

                    @Override
                    public void onFailure(Call<ProfileResponse> call, Throwable t) {
                        t.getMessage();
                    }
                });
        viewHolder.txtLastMsg.setVisibility(View.VISIBLE);
        viewHolder.imgPhoto.setVisibility(View.GONE);

        if (isChat) {
            viewHolder.txtUnreadCounter.setVisibility(View.INVISIBLE);
            lastMessage(user.getId(), viewHolder.txtLastMsg, viewHolder.txtLastDate, viewHolder.imgPhoto);
            // A row bound again stops counting for the user it showed before.
            onViewRecycled(viewHolder);
            lastMessageCount(user.getId(), viewHolder);
            viewHolder.txtLastDate.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtUnreadCounter.setVisibility(View.GONE);
            viewHolder.txtLastDate.setVisibility(View.GONE);

            if (Utils.isEmpty(about)) {
                viewHolder.txtLastMsg.setText(mContext.getString(R.string.strAboutStatus));
            } else {
                viewHolder.txtLastMsg.setText(about);
            }
        }
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                screens.openViewProfileActivity(user.getId());
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FriendMessageActivity.class);
                intent.putExtra("userId", user.getId().toString());
                mContext.startActivity(intent);
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                if (isChat) {
                    Utils.setVibrate(mContext);
                    final String receiverId = user.getId();
                    final String currentUser = firebaseUser.getUid();
                    Utils.showYesNoDialog((Activity) mContext, R.string.strDelete, R.string.strDeleteConversion, new IDialogListener() {
                        public void yesButton() {
                            FirebaseDatabase.getInstance().getReference().child("PersonalChats").child(currentUser + "/" + receiverId).getRef().removeValue();
                            FirebaseDatabase.getInstance().getReference().child("PersonalChats").child(receiverId + "/" + currentUser).getRef().removeValue();
                        }
                    });
                }
                return true;
            }
        });
    }

    private void lastMessage(final String userId, final TextView lastMsg, final TextView lastDate, final ImageView imgPath) {
        theLastMsg = "default";
        txtLastDate = "Now";
        try {
            FirebaseDatabase.getInstance().getReference("PersonalChats").child(firebaseUser.getUid() + "/" + userId).limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChildren()) {
                        for (DataSnapshot value : dataSnapshot.getChildren()) {
                            Chat chat = value.getValue(Chat.class);
                            try {
                                if (!Utils.isEmpty(chat.getType())) {
                                    if (chat.getType().equalsIgnoreCase("TEXT")) {
                                        imgPath.setVisibility(View.GONE);
                                        theLastMsg = chat.getMessage();
                                        txtLastDate = chat.getDatetime();
                                    } else {
                                        theLastMsg = mContext.getString(R.string.lblPhoto);
                                        txtLastDate = chat.getDatetime();
                                        imgPath.setVisibility(View.VISIBLE);
                                    }
                                } else if (!Utils.isEmpty(chat.getMessage())) {
                                    theLastMsg = chat.getMessage();
                                    txtLastDate = chat.getDatetime();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        if (!theLastMsg.equals("default")) {
                            lastMsg.setText(theLastMsg);
                            try {
                                lastDate.setText(Utils.formatDateTime(mContext, txtLastDate));
                            } catch (Exception ignored) {
                            }
                        } else {
                            lastMsg.setText("No message!");
                            lastDate.setText("");
                        }
                        theLastMsg = "default";
                    }
                }

                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    private void lastMessageCount(final String userId, final ViewHolder holder) {
        final TextView txtUnreadCounter = holder.txtUnreadCounter;
        isMsgSeen = false;
        unReadCount = 0;
        try {
            holder.unreadQuery = FirebaseDatabase.getInstance().getReference("PersonalChats").child(firebaseUser.getUid() + "/" + userId).orderByChild("msgseen").equalTo(false);
            holder.unreadListener = holder.unreadQuery.addValueEventListener(new ValueEventListener() {
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChildren()) {
                        for (DataSnapshot value : dataSnapshot.getChildren()) {
                            Chat chat = value.getValue(Chat.class);
                            try {
                                if (!Utils.isEmpty(chat.getMessage())) {
                                    if (chat.getSender().equalsIgnoreCase(firebaseUser.getUid())) {
                                        isMsgSeen = true;
                                    } else {
                                        isMsgSeen = chat.isMsgseen();
                                        if (!isMsgSeen) {
                                            unReadCount++;
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    if (isMsgSeen || unReadCount == 0) {
                        txtUnreadCounter.setVisibility(View.INVISIBLE);
                    } else {
                        txtUnreadCounter.setVisibility(View.VISIBLE);
                        txtUnreadCounter.setText(unReadCount > 99 ? "99+" : String.valueOf(unReadCount));
                    }
                    unReadCount = 0;
                }

                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // The row no longer shows its user, so that user's unread counter stops updating it.
        if (holder.unreadListener != null)
            holder.unreadQuery.removeEventListener(holder.unreadListener);
        holder.unreadListener = null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView txtUsername;
        private ImageView imgBGWhite;
        private ImageView imgOn;
        private ImageView imgOff;
        private TextView txtLastMsg;
        private TextView txtLastDate;
        private TextView txtUnreadCounter;
        private ImageView imgPhoto;
        private Query unreadQuery;
        private ValueEventListener unreadListener;

        public ViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imageView);
            this.txtUsername = view.findViewById(R.id.txtUsername);
            this.imgBGWhite = view.findViewById(R.id.imgBGWhite);
            this.imgOn = view.findViewById(R.id.imgOn);
            this.imgOff = view.findViewById(R.id.imgOff);
            this.txtLastMsg = view.findViewById(R.id.txtLastMsg);
            this.txtLastDate = view.findViewById(R.id.txtLastDate);
            this.txtUnreadCounter = view.findViewById(R.id.txtUnreadCounter);
            this.imgPhoto = view.findViewById(R.id.imgPhoto);
        }
    }
}
