/*
 * Shows a list of Mail items and fetches each sender's name and avatar from the server per row.
 * The name and message are blurred while the mailbox is locked. The mailbox counts as unlocked for
 * a bind when the "mailbox" preference text contains today's date formatted as dd-MM-yyyy. Tapping
 * a row opens LockedFragment while locked; otherwise it reports the mail as read through DrService
 * and, on success, opens ViewMailFragment with the sender id, text and shown name. Rows are
 * created and bound through the onCreateItemView and onBindItemView hooks of
 * EasyRecyclerViewAdapter.
 */
package com.quavotia.randomchat.adapters;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quavotia.randomchat.R;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.fragments.bottomsheets.LockedFragment;
import com.quavotia.randomchat.fragments.bottomsheets.ViewMailFragment;
import com.quavotia.randomchat.models.Mail;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.response.ProfileResponse;
import com.quavotia.randomchat.network.response.UserResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MailboxAdapter extends EasyRecyclerViewAdapter<Mail> {

    private ArrayList<UserResponse> storyUsers;

    private Context context;
    private Fragment fragment;

    /**
     * A Retrofit service built once per adapter from ApiUtils' client. Every profile fetch and
     * read update goes through it.
     */
    private DrService foxyService;

    private SharedPreferenceUtil sharedPreferenceUtil;
    /**
     * Overwritten by every successful profile response, so it holds whichever row's answer arrived
     * last.
     */
    private ProfileResponse userProfile;
    /**
     * One flag for the whole adapter, starting locked. Each bind may recompute it, and click
     * handlers read its value when the click happens, not when the row was bound.
     */
    private boolean isLocked = true;

    @Override
    public int getItemViewType(int position) {
        // Only delegates to the base class, so this adapter adds no view types of its own.
        return super.getItemViewType(position);
    }


    /**
     * The fragment supplies the Context, read once here with getContext, and the fragment manager
     * later used to show the bottom sheets.
     */
    public MailboxAdapter(Fragment context) {
        this.context = context.getContext();
        this.fragment = context;
        storyUsers = new ArrayList<>();
        sharedPreferenceUtil = new SharedPreferenceUtil(context.getContext());
        foxyService = ApiUtils.getClient().create(DrService.class);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_mail, parent, false);
        return new HomeItemViewHolder(view);
    }

    @Override
    public void onBindItemView(RecyclerView.ViewHolder commonHolder, Mail mail, int position) {
        if (commonHolder instanceof HomeItemViewHolder) {
            HomeItemViewHolder holder = (HomeItemViewHolder) commonHolder;

            // Read on every bind. When nothing is stored, isLocked keeps its previous value, which
            // is true until some bind finds today's date.
            String mailLocked = sharedPreferenceUtil.getStringPreference("mailbox", null);
            String currDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
            if (mailLocked != null) {
                // This is a substring check, so stored text that contains today's dd-MM-yyyy
                // string anywhere counts as unlocked.
                if (mailLocked.contains(currDate)) {
                    isLocked = false;
                } else {
                    isLocked = true;
                }
            }

            // Runs after the flag is updated for this bind, so the blur follows the lock state
            // just computed.
            blurTxt(holder);

            // The sender's profile is fetched on every bind with the stored "api key". The name
            // and avatar are filled only on a successful response. The mail text is set on any
            // response, even an unsuccessful one, and not when the call fails. An answer that
            // comes after the row was bound to another mail is dropped.
            holder.itemView.setTag(mail);
            foxyService.getProfile(
                    sharedPreferenceUtil.getStringPreference("api key", null),
                    String.valueOf(mail.getSent_from_id())).enqueue(new Callback<ProfileResponse>() {
                @Override
                public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                    if (holder.itemView.getTag() != mail)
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
                    holder.userMsg.setText(mail.getText());

                }

                @Override
                public void onFailure(Call<ProfileResponse> call, Throwable t) {
                    t.getMessage();
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time, so which sheet opens depends on the lock state left by
                    // the most recent bind of any row.
                    if (isLocked) {
                        LockedFragment modalBottomSheet = new LockedFragment();
                        modalBottomSheet.setCancelable(false);
                        modalBottomSheet.show(fragment.getParentFragmentManager(), "ModalBottomSheet");
                    } else {
                        // Without a mail id, no request is sent and only the error toast appears.
                        if (mail.getMail_id() != null) {
                            foxyService.mailReadUpdate(
                                    sharedPreferenceUtil.getStringPreference("api key", null),
                                    mail.getMail_id()).enqueue(new Callback<Integer>() {
                                @Override
                                public void onResponse(Call<Integer> call, Response<Integer> response) {
                                    // The sheet opens only after a successful HTTP response to the
                                    // read update. The Integer body is not inspected.
                                    if (response.isSuccessful()) {
                                        Bundle b = new Bundle();
                                        b.putString("userId", mail.getSent_from_id());
                                        b.putString("mailTxt", mail.getText());
                                        // mailFrom is whatever the name view shows at click time.
                                        // That is the layout's text if no profile response has
                                        // filled it yet.
                                        b.putString("mailFrom", holder.userName.getText().toString());

                                        ViewMailFragment modalBottomSheet = new ViewMailFragment();
                                        modalBottomSheet.setCancelable(false);
                                        modalBottomSheet.setArguments(b);
                                        // Both bottom sheets use the parent fragment manager and
                                        // the same "ModalBottomSheet" tag.
                                        modalBottomSheet.show(fragment.getParentFragmentManager(), "ModalBottomSheet");
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Integer> call, Throwable t) {
                                    Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    private void blurTxt(HomeItemViewHolder holder) {
        if (isLocked) {
            // Mask filters such as BlurMaskFilter are not drawn by hardware acceleration on older
            // Android versions, so both text views switch to software layers before the filter is
            // set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                holder.userName.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                holder.userMsg.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // The blur radius scales with text size: a 40px name blurs by 8px and a 40px message
            // by 10px.
            float radius = holder.userName.getTextSize() / 5;
            float radius2 = holder.userMsg.getTextSize() / 4;
            BlurMaskFilter filter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
            BlurMaskFilter filter2 = new BlurMaskFilter(radius2, BlurMaskFilter.Blur.NORMAL);

            // Each filter goes on that TextView's own Paint, so it applies to every later draw of
            // that view's text.
            holder.userName.getPaint().setMaskFilter(filter);
            holder.userMsg.getPaint().setMaskFilter(filter2);
            holder.lockImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches the views of list_item_mail once per holder so each bind can reuse them without
     * looking them up again.
     */
    class HomeItemViewHolder extends RecyclerView.ViewHolder {
        ImageView foxyImage, lockImage;
        TextView userName, userMsg;
        Button viewProfile;
        CardView cardView;

        HomeItemViewHolder(View itemView) {
            super(itemView);

            foxyImage = itemView.findViewById(R.id.imageView);
            lockImage = itemView.findViewById(R.id.img_lock);
            cardView = itemView.findViewById(R.id.cardView);
            userName = itemView.findViewById(R.id.txtUsername);
            userMsg = itemView.findViewById(R.id.txtLastMsg);
            viewProfile = itemView.findViewById(R.id.viewProfile);
        }
    }
}
