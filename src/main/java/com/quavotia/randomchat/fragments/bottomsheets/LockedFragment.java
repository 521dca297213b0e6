/*
 * Bottom sheet that charges 10 coins to open the mailbox. It shows the stored user's coins. On yes
 * it either opens the buy-coins sheet when the balance is below 10, or sends a user update with
 * the balance lowered by 10. On success it stores the returned user and today's date under
 * "mailbox", posts the UNLOCKED result to the parent fragment manager and closes.
 */
package com.quavotia.randomchat.fragments.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.onesignal.OneSignal;
import com.quavotia.randomchat.R;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.request.UserUpdateRequest;
import com.quavotia.randomchat.network.response.UserResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unlocks the mailbox for today for 10 coins: stores today's date under "mailbox" and tells the
 * sheet's fragment manager through the UNLOCKED fragment result.
 */
public class LockedFragment extends BottomSheetDialogFragment {
    /**
     * Result key that the sender and the listener share. A listener receives it only if it is
     * registered on the manager this sheet posts to.
     */
    public static final String UNLOCKED = "mailboxUnlocked";

    private Button btnYes;
    private TextView currentCoins;
    private DrService service;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private UserResponse userMe;

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_locked, viewGroup, false);
        btnYes = view.findViewById(R.id.btnYes);
        currentCoins = view.findViewById(R.id.tv_currentcoin);
        sharedPreferenceUtil = new SharedPreferenceUtil(getActivity());
        service = ApiUtils.getClient().create(DrService.class);
        userMe = Helper.getLoggedInUser(sharedPreferenceUtil);
        // Coins are kept as a string in the user record, and the label appends a suffix string to
        // that text.
        currentCoins.setText(userMe.getCoins() + getString(R.string._c));

        view.findViewById(R.id.close_btn).setOnClickListener(v -> dismiss());
        btnYes.setOnClickListener(v -> {
            // Example: a balance of "7" parses to 7, which is below 10, so the buy sheet opens,
            // while "10" passes. Text that isn't a number makes parseInt throw.
            if (Integer.parseInt(userMe.getCoins()) < 10) {
                Toast.makeText(getActivity(), getString(R.string.not_enough_coins), Toast.LENGTH_SHORT).show();
                BuyCoinsFragment buyCoinsFragment = new BuyCoinsFragment();
                buyCoinsFragment.setCancelable(true);
                // Shown from the child fragment manager, so it stacks over this sheet and is tied
                // to this sheet's lifecycle.
                buyCoinsFragment.show(getChildFragmentManager(), "ModalBottomSheet");
            } else {
                // Disabled before the request so a second tap can't send another charge. Each
                // failure path turns the button back on.
                btnYes.setEnabled(false);
                unlockMailbox();
            }
        });
        return view;
    }

    private void unlockMailbox() {
        // Example: a stored balance of "25" sends "15". The new balance is computed here on the
        // device from the stored copy.
        int curCoins = Integer.parseInt(userMe.getCoins()) - 10;
        // Sends the whole user record, with gender, name and image copied from the stored user,
        // and the server's answer then replaces that stored copy.
        service.createUpdateUser(sharedPreferenceUtil.getStringPreference("api key", null),
                new UserUpdateRequest(userMe.getGender(), userMe.getName(), userMe.getImage(),
                        OneSignal.getDeviceState().getUserId(), false, false, false, 1,
                        String.valueOf(curCoins)), 1).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                // The answer may arrive after the sheet is gone, and without an activity there is
                // nowhere for the toast, the preferences or the result to go.
                if (getActivity() == null)
                    return;
                if (response.isSuccessful()) {
                    Helper.setLoggedInUser(sharedPreferenceUtil, response.body());
                    sharedPreferenceUtil.setStringPreference("mailbox",
                            new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()));
                    // Posted before dismiss so that a listener registered for UNLOCKED on the
                    // parent manager, such as a list that reloads, receives it.
                    getParentFragmentManager().setFragmentResult(UNLOCKED, new Bundle());
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    btnYes.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                if (getActivity() == null)
                    return;
                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                btnYes.setEnabled(true);
            }
        });
    }
}
