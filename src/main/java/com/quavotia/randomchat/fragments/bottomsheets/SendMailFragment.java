/*
 * Shows a full-height bottom sheet where the user writes a mail to another user, pays 10 coins for
 * it and sends it. When the user confirms, the text and the cached coin balance are checked first.
 * sendMailToUser then updates the user record with the balance lowered by 10 and, only after that
 * succeeds, saves the mail built from the ids passed in the arguments. The logged-in user is read
 * from shared preferences when the view is built and overwritten with the server's answer after
 * the update. On failure the sheet closes with a toast, and the refresh button swaps the sheet for
 * a fresh copy.
 */
package com.quavotia.randomchat.fragments.bottomsheets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.onesignal.OneSignal;
import com.quavotia.randomchat.R;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.managers.Utils;
import com.quavotia.randomchat.models.Mail;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.ErrorUtils;
import com.quavotia.randomchat.network.request.UserUpdateRequest;
import com.quavotia.randomchat.network.response.UserResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Needs arguments holding "userId" and "currentId"; onCreateView calls getString on getArguments()
 * directly, so a sheet shown without arguments throws there.
 */
public class SendMailFragment extends BottomSheetDialogFragment {
    private EditText sendMail;
    private Button btnNo, btnYes;
    private TextView currentCoins;
    /**
     * userId becomes the second Mail constructor value and currentId the fourth; both are copied
     * unchanged into the sheet built by refresh.
     */
    String userId, currentId;
    private ImageView refresh;

    ProgressBar progressbar;
    private View btnContainer;
    private DrService service;
    private SharedPreferenceUtil sharedPreferenceUtil;
    /**
     * Coins are kept as a string and parsed with Integer.parseInt at each check, so a non-numeric
     * value throws NumberFormatException.
     */
    private UserResponse userMe;
    ImageView closeDialog;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Applies to the host activity's window, not to the dialog, and keeps the soft keyboard
        // hidden when that window takes focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_send_mail, viewGroup, false);

        Bundle args = getArguments();

        userId = args.getString("userId");
        currentId = args.getString("currentId");
        this.sendMail = view.findViewById(R.id.edtMail);
        this.btnNo = view.findViewById(R.id.btnNo);
        this.btnYes = view.findViewById(R.id.btnYes);
        this.currentCoins = view.findViewById(R.id.tv_currentcoin);
        btnContainer = view.findViewById(R.id.btn_container);
        progressbar = view.findViewById(R.id.progressBar);
        closeDialog = view.findViewById(R.id.close_btn);
        refresh=view.findViewById(R.id.img_refresh);
        // Builds a new non-cancelable sheet from the same two ids, so the logged-in user and the
        // shown balance are read again from preferences.
        this.refresh.setOnClickListener(v -> {
            dismiss();
            Bundle bundle2 = new Bundle();
            bundle2.putString("userId", userId);
            bundle2.putString("currentId", currentId);
            SendMailFragment modalBottomSheet = new SendMailFragment();
            modalBottomSheet.setCancelable(false);
            modalBottomSheet.setArguments(bundle2);
            modalBottomSheet.show(getParentFragmentManager(), "ModalBottomSheet");
        });
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // These three must be set before the yes button can be used, because its handler reads
        // userMe and sendMailToUser uses service and the preferences.
        this.sharedPreferenceUtil = new SharedPreferenceUtil(getActivity());
        this.service = ApiUtils.getClient().create(DrService.class);
        this.userMe = Helper.getLoggedInUser(this.sharedPreferenceUtil);
        this.btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        this.btnYes.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                String text = sendMail.getText().toString();
                // The checks run in order: an empty text only shows a toast, and a balance of 9
                // shows the not-enough toast and opens the buy-coins sheet, while 10 or more sends
                // the mail.
                if (Utils.isEmpty(text)) {
                    Toast.makeText(getActivity(), getString(R.string.msgSelectMail), Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(userMe.getCoins()) < 10) {
                    Toast.makeText(getActivity(), getString(R.string.not_enough_coins), Toast.LENGTH_SHORT).show();
                    coinsDialog();
                } else {
                    // Hiding the buttons while the requests run stops a second tap from starting a
                    // second deduction; the failure paths show them again.
                    progressbar.setVisibility(View.VISIBLE);
                    btnContainer.setVisibility(View.GONE);
                    sendMailToUser(text);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userMe != null) {
            // Shows the cached balance with a " C" suffix, for example "25 C"; it is set on each
            // resume and not after a send.
            currentCoins.setText(userMe.getCoins() + " C");
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The sheet's container view can only be looked up once the dialog is shown, so the
        // full-height setup waits for onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                setupFullHeight(d);
            }
        });

        return dialog;
    }

    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        // design_bottom_sheet is the Material frame that BottomSheetDialog wraps around the
        // inflated layout.
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        // The sheet is made as tall as the whole display in pixels, as returned by
        // getWindowHeight.
        int windowHeight = getWindowHeight();
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        // The sheet opens expanded, and the callback sets it back to expanded whenever a drag
        // starts, so it cannot be dragged to a collapsed state.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Casts the context to Activity to reach its WindowManager and reads heightPixels of the
     * default display.
     */
    private int getWindowHeight() {
        // Calculate window height for fullscreen use
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    private void sendMailToUser(String text) {

        // The OneSignal device user id is sent with the user update request.
        String currentUserId = OneSignal.getDeviceState().getUserId();
        // The new balance is worked out on the device: a cached "25" is sent as "15".
        int curCoins = Integer.parseInt(this.userMe.getCoins()) - 10;

        // The mail id joins the user's id and the current time in milliseconds with a hyphen,
        // giving a form such as "<id>-<millis>".
        String autoId = userMe.getId() + "-" + System.currentTimeMillis();

        // The coins are taken off first through createUpdateUser, using the key stored under "api
        // key" in preferences.
        service.createUpdateUser(sharedPreferenceUtil.getStringPreference("api key", null),
                new UserUpdateRequest(this.userMe.getGender(), this.userMe.getName(),
                        this.userMe.getImage(), currentUserId, false, false, false, 1,
                        String.valueOf(curCoins)), 1).enqueue(new Callback<UserResponse>() {

            @Override
            public void onResponse(Call<UserResponse> call,
                                   Response<UserResponse> response) {

                Log.d("createUpdateUser", response.toString());

                // On success the stored logged-in user is replaced with the response body, and the
                // in-memory copy gets the same fields, so a later check uses the server's balance.
                if (response.isSuccessful()) {
                    Helper.setLoggedInUser(sharedPreferenceUtil, response.body());
                    userMe.setGender(response.body().getGender());
                    userMe.setName(response.body().getName());
                    userMe.setCoins(response.body().getCoins());
                    userMe.setImage(response.body().getImage());


                    // saveMail runs only inside the success branch of the update, so no mail is
                    // saved when the update fails.
                    service.saveMail(sharedPreferenceUtil.getStringPreference("api key", null),
                            new Mail(autoId, userId, text, currentId)).enqueue(new Callback<Boolean>() {


                        @Override
                        public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                            // The mail is kept even when the sheet was closed meanwhile; only
                            // the sheet's own answer is skipped.
                            if (!isAdded())
                                return;
                            if (response.isSuccessful()) {


                                dismiss();
                                Toast.makeText(getActivity(), getString(R.string.mail_sent), Toast.LENGTH_SHORT).show();
                            } else {

                                dismiss();

                                ErrorUtils.parseError(response);
                                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                progressbar.setVisibility(View.GONE);
                                btnContainer.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(Call<Boolean> call, Throwable t) {
                            if (!isAdded())
                                return;
                            dismiss();

                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            progressbar.setVisibility(View.GONE);
                            btnContainer.setVisibility(View.VISIBLE);
                        }
                    });


                } else {
                    // Returns without touching the views if the fragment is no longer attached,
                    // because getString and getActivity need it.
                    if (!isAdded())
                        return;
                    dismiss();

                    ErrorUtils.parseError(response);
                    Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    progressbar.setVisibility(View.GONE);
                    btnContainer.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                // A network failure of the update means no mail is saved and the cached balance
                // stays as it was.
                if (!isAdded())
                    return;
                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                dismiss();
                progressbar.setVisibility(View.GONE);
                btnContainer.setVisibility(View.VISIBLE);
            }
        });

    }

    private void coinsDialog() {
        // The buy-coins sheet is cancelable and is shown through this sheet's child fragment
        // manager.
        BuyCoinsFragment  buyCoinsFragment= new BuyCoinsFragment();
        buyCoinsFragment.setCancelable(true);
        buyCoinsFragment.show(getChildFragmentManager(), "ModalBottomSheet");
    }
}
