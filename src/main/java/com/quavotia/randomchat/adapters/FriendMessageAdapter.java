/*
 * Renders a chat conversation from a list of Chat items. Messages whose sender equals userId get
 * the left layout, and all others get the right layout. Each row shows either text or an image
 * that opens full screen, plus a date header when the day differs from the previous message and
 * the local time when the datetime parses. A seen or delivered tick appears on the last message
 * only. getItemViewType picks the layout before onCreateViewHolder inflates it, and
 * onBindViewHolder reads the same type again to decide whether to fill in the sender's name.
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
import com.google.firebase.auth.FirebaseUser;
import com.quavotia.randomchat.R;
import com.quavotia.randomchat.managers.Screens;
import com.quavotia.randomchat.managers.Utils;
import com.quavotia.randomchat.models.Chat;

import java.util.ArrayList;

public class FriendMessageAdapter extends RecyclerView.Adapter<FriendMessageAdapter.ViewHolder> {
    /**
     * RIGHT rows are messages not sent by userId; LEFT rows are messages sent by userId.
     */
    private final int MSG_TYPE_RIGHT = 0;
    private final int MSG_TYPE_LEFT = 1;
    //for user...
    private FirebaseUser firebaseUser;
    private ArrayList<Chat> mChats;
    private Context mContext;
    /**
     * userName fills the name label on left rows. userId is compared with each chat's sender,
     * ignoring case, to choose the row side.
     */
    private String userName, imageUrl, userId;
    //constructor...
    public FriendMessageAdapter(Context mContext, ArrayList<Chat> listdata, String userName, String imageUrl, String userId) {
        this.mContext = mContext;
        this.mChats = listdata;
        this.userName = userName;
        this.imageUrl = imageUrl;
        this.userId = userId;
    }

    @Override
    public FriendMessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, and any value other than MSG_TYPE_RIGHT inflates
        // the left layout.
        if (viewType == MSG_TYPE_RIGHT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_chat_right, parent, false);
            return new FriendMessageAdapter.ViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_chat_left, parent, false);
            return new FriendMessageAdapter.ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(FriendMessageAdapter.ViewHolder holder, final int position) {
        final Chat chat = mChats.get(position);

        // A null or empty type is handled the same way as "TEXT". Any other type string is shown
        // as an image loaded from getImgPath.
        if (Utils.isEmpty(chat.getType())) {
            holder.txtShowMessage.setVisibility(View.VISIBLE);
            holder.imgPath.setVisibility(View.GONE);
            holder.txtShowMessage.setText(chat.getMessage());
        } else if (chat.getType().equalsIgnoreCase("TEXT")) {
            holder.txtShowMessage.setVisibility(View.VISIBLE);
            holder.imgPath.setVisibility(View.GONE);
            holder.txtShowMessage.setText(chat.getMessage());
        } else {
            holder.txtShowMessage.setVisibility(View.GONE);
            holder.imgPath.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(chat.getImgPath()).into(holder.imgPath);

            holder.imgPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Screens(mContext).openFullImageViewActivity(v, chat.getImgPath());
                }
            });

        }

        // Hidden first because holders are recycled. It is shown again only when the checks below
        // call for it.
        holder.txtOnlyDate.setVisibility(View.GONE);
        // At position 0, reading position - 1 throws IndexOutOfBoundsException, and the catch
        // turns that into a header. Example: messages dated on days A, A, B get headers at
        // positions 0 and 2.
        try {
            // date header
            if (!Utils.hasSameDate(Utils.dateToMillis(mChats.get(position - 1).getDatetime()), Utils.dateToMillis(chat.getDatetime()))) {
                holder.txtOnlyDate.setVisibility(View.VISIBLE);
                holder.txtOnlyDate.setText(Utils.formatFullDate(chat.getDatetime()));
            }
        } catch (Exception e) {
            // first position date header
            if (position == 0) {
                holder.txtOnlyDate.setVisibility(View.VISIBLE);
                holder.txtOnlyDate.setText(Utils.formatFullDate(chat.getDatetime()));
            }
        }

        // Only rows from userId show the sender's name.
        if (holder.getItemViewType() == MSG_TYPE_LEFT) {
            holder.txtName.setText(userName);
        }

        // Stays 0 when parsing throws, and any value of 0 or less hides the time label.
        long lmillis = 0;
        try {
            lmillis = Utils.dateToMillis(chat.getDatetime());
        } catch (Exception ignore) {
        }
        if (lmillis > 0) {
            holder.txtMsgTime.setVisibility(View.VISIBLE);
            holder.txtMsgTime.setText(Utils.formatLocalTime(lmillis));
        } else
            holder.txtMsgTime.setVisibility(View.GONE);

        //for last msg..
        if (position == mChats.size() - 1) {
            holder.imgMsgSeen.setVisibility(View.VISIBLE);
            if (chat.isMsgseen()) {
                holder.imgMsgSeen.setImageResource(R.drawable.ic_check_read);
            } else {
                holder.imgMsgSeen.setImageResource(R.drawable.ic_check_delivery);
            }
        } else {
            holder.imgMsgSeen.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mChats.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtOnlyDate, txtName, txtMsgTime, txtShowMessage;
        public ImageView chatImageView, imgMsgSeen, imgPath;

        public ViewHolder(View itemView) {
            super(itemView);
            txtOnlyDate = itemView.findViewById(R.id.txtOnlyDate);
            chatImageView = itemView.findViewById(R.id.chatImageView);
            txtShowMessage = itemView.findViewById(R.id.txtShowMessage);
            txtName = itemView.findViewById(R.id.txtName);
            imgMsgSeen = itemView.findViewById(R.id.imgMsgSeen);
            txtMsgTime = itemView.findViewById(R.id.txtMsgTime);
            imgPath = itemView.findViewById(R.id.imgPath);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The match ignores case, and getSender must be non-null for this call.
        if (mChats.get(position).getSender().equalsIgnoreCase(userId)) {
            return MSG_TYPE_LEFT;
        } else {
            return MSG_TYPE_RIGHT;
        }
    }
}
