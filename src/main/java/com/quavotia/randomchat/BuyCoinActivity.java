/*
 * Shows the logged-in user's coin balance and one button per coin pack, then credits bought coins
 * on the server. Each pack button calls BillingStandIn.purchase. When that reports paid,
 * creditCoins adds the pack size to the cached balance and sends the whole user record through
 * createUpdateUser. On success it stores the returned user locally and redraws the balance. A
 * purchase that is not paid only shows a toast and changes nothing.
 */
package com.quavotia.randomchat;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.request.UserUpdateRequest;
import com.quavotia.randomchat.network.response.UserResponse;

import billing.BillingStandIn;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the user's coins and the coin packs. A pack goes through the billing stand-in; only a paid
 * purchase credits its coins through createUpdateUser.
 */
public class BuyCoinActivity extends BaseActivity {
    /**
     * PACKS and PACK_BUTTONS are read by the same index, so they must keep the same length and
     * order: PACKS[1] = 120 labels and credits btnPack120.
     */
    private static final int[] PACKS = {50, 120, 300};
    private static final int[] PACK_BUTTONS = {R.id.btnPack50, R.id.btnPack120, R.id.btnPack300};
    private ImageView back;
    private TextView txtCoins;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private DrService foxyService;
    private UserResponse userMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coin);
        back = findViewById(R.id.img_back);
        txtCoins = findViewById(R.id.tv_coins);
        sharedPreferenceUtil = new SharedPreferenceUtil(this);
        foxyService = ApiUtils.getClient().create(DrService.class);
        userMe = Helper.getLoggedInUser(sharedPreferenceUtil);
        txtCoins.setText(userMe.getCoins() + getString(R.string._c));

        for (int i = 0; i < PACKS.length; i++) {
            // Copied into a local so each click lambda keeps its own pack size; the changing loop
            // index i cannot be captured by a lambda.
            int coins = PACKS[i];
            Button pack = findViewById(PACK_BUTTONS[i]);
            pack.setText(getString(R.string.pack_coins, coins));
            pack.setOnClickListener(v -> {
                BillingStandIn.purchase(paid -> {
                    if (paid) {
                        creditCoins(coins);
                    } else {
                        Toast.makeText(mActivity, getString(R.string.purchase_not_completed), Toast.LENGTH_SHORT).show();
                    }
                });
            });
        }
        back.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    private void creditCoins(int coins) {
        // The balance is held as a string. With a cached "80" and the 120 pack, newCoins becomes
        // "200". The total comes from this screen's copy of the user, not a fresh fetch.
        String newCoins = String.valueOf(Integer.parseInt(userMe.getCoins()) + coins);
        // The current OneSignal device user id goes into the request along with the profile
        // fields.
        String userId = OneSignal.getDeviceState().getUserId();
        foxyService.createUpdateUser(sharedPreferenceUtil.getStringPreference("api key", null),
                new UserUpdateRequest(userMe.getGender(), userMe.getName(), userMe.getImage(), userId,
                        false, false, false, 1, newCoins), 1).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.isSuccessful()) {
                    // The server's reply replaces both the stored user and userMe, so a second
                    // purchase adds to the confirmed balance and not the earlier one.
                    Helper.setLoggedInUser(sharedPreferenceUtil, response.body());
                    userMe = response.body();
                    txtCoins.setText(userMe.getCoins() + getString(R.string._c));
                } else {
                    Toast.makeText(mActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                Toast.makeText(mActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
