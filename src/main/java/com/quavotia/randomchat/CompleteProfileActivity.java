/*
 * Collects a display name, a gender and terms acceptance, then sends them to the backend to create
 * or update the user before opening the main screen. onCreate wires the views, banner and
 * interstitial ads, link intents and the gender spinner, whose selection callback keeps
 * selectedGender and the avatar in step. The continue button runs setupAuth, which validates the
 * input, swaps the button for a progress bar and enqueues an asynchronous Retrofit call. A
 * successful response stores the returned user and moves on through AdManager; a failed one
 * restores the button, shows a message and signs out of Firebase.
 */
package com.quavotia.randomchat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.onesignal.OneSignal;
import com.quavotia.randomchat.Utils.AdManager;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.managers.Utils;
import com.quavotia.randomchat.network.ApiError;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.ErrorUtils;
import com.quavotia.randomchat.network.request.UserUpdateRequest;
import com.quavotia.randomchat.network.response.UserResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompleteProfileActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private CircleImageView profileImage;
    private EditText profileName;
    private Button continueToNext;
    ProgressBar progressBar;
    private CheckBox checkBoxTos;
    TextView tos;
    TextView privacyPolicy;

    Context mContext;
    /**
     * Set to "m" or "f" by onItemSelected; it starts as the literal string "null", not a null
     * reference, and is sent as-is in the update request.
     */
    String selectedGender = "null";
    DrService service;
    private FirebaseAuth mAuth;
    private FirebaseUser firebaseUser;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private UserResponse userMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_profile);

        mContext = this;
        mAuth = FirebaseAuth.getInstance();
        sharedPreferenceUtil = new SharedPreferenceUtil(this);
        userMe = Helper.getLoggedInUser(sharedPreferenceUtil);
        // Built once here and reused by setupAuth for the create/update call.
        service = ApiUtils.getClient().create(DrService.class);
        firebaseUser = mAuth.getCurrentUser();

        profileImage = findViewById(R.id.imgAvatar);
        profileName = findViewById(R.id.et_name);
        continueToNext = findViewById(R.id.btnContinue);
        progressBar = findViewById(R.id.progressBar);
        checkBoxTos = findViewById(R.id.cb_tos);
        tos = findViewById(R.id.tv_tos);
        privacyPolicy = findViewById(R.id.tv_pp);

        LinearLayout adContainerView = findViewById(R.id.banner_container);
        AdManager.initAd(this);
        AdManager.loadBannerAd(this, adContainerView);
        // The interstitial is requested now, well before startActivityes hands the next screen's
        // intent to AdManager.showInterAd2.
        AdManager.loadInterAd(this);

        // Both links open their URL from string resources in whatever app handles ACTION_VIEW for
        // it.
        tos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.tos_link)));
                startActivity(intent);
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.pp_link)));
                startActivity(intent);
            }
        });

        Spinner spinner = findViewById(R.id.spinner2);
        // Array order fixes the gender mapping: index 0 is male and 1 is female, matching the
        // positions checked in onItemSelected, so reordering here means changing that method too.
        String[] spinnerArray = new String[2];
        spinnerArray[0] = getString(R.string.male_2);
        spinnerArray[1] = getString(R.string.female_2);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_text, spinnerArray); //selected item will look like a spinner set from XML
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(this);

        continueToNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupAuth();
            }
        });

    }

    /**
     * Checks run in order and each returns early with its own message, so an empty name, for
     * example, only sets a field error and no request is made; only when every check passes does
     * the UI switch and the call go out.
     */
    private void setupAuth() {

        if (Utils.isEmpty(profileName.getText().toString())) {
            profileName.setError(getString(R.string.required));
            return;
        }

        if (selectedGender == null) {
            Toast.makeText(mContext, getResources().getString(R.string.sel_gender), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!checkBoxTos.isChecked()) {
            Toast.makeText(mContext, getResources().getString(R.string.acpt_tos), Toast.LENGTH_SHORT).show();
            return;
        }

        // The button stays hidden while the request is pending, which stops a second submission;
        // both failure paths show it again, while success finishes the screen.
        continueToNext.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        String userId = OneSignal.getDeviceState().getUserId();
        UserUpdateRequest userUpdateRequest = new UserUpdateRequest(
                selectedGender,
                profileName.getText().toString(),
                "null",
                userId,
                false,
                false,
                false,
                1,
                "0"
        );

        // The API key is read from preferences under "api key", defaulting to null when none is
        // stored; 0 is passed as the call's third argument.
        Call<UserResponse> userUpdateCall = service.createUpdateUser(
                sharedPreferenceUtil.getStringPreference("api key", null),
                userUpdateRequest, 0
        );
        // Retrofit runs the request off the main thread and delivers these callbacks on it, so the
        // views can be touched directly here.
        userUpdateCall.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> createUpdateUser, Response<UserResponse> response) {
                Log.d("createUpdateUser", response.toString());

                if (response.isSuccessful()) {
                    // Stores "true" under the preference key "false" before saving the returned
                    // user; finish then removes this screen so Back does not return to it.
                    sharedPreferenceUtil.setStringPreference("false", "true");
                    UserResponse user = response.body();
                    Helper.setLoggedInUser(sharedPreferenceUtil, user);
                    startActivityes(new Intent(CompleteProfileActivity.this, MainActivity.class));
                    CompleteProfileActivity.this.finish();

                } else {
                    continueToNext.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    ApiError error = ErrorUtils.parseError(response);
                    // One status mapping gives the toast and the log text: 417 gives "Contact
                    // admin.", 400 gives "Something went wrong", any other status shows the
                    // server message, or "Login failed" when that message is empty.
                    String err = error.status() == 417 ? "Contact admin." : error.status() == 400 ? "Something went wrong" : TextUtils.isEmpty(error.message()) ? "Login failed" : error.message();
                    Toast.makeText(mContext, err, Toast.LENGTH_LONG).show();
                    Log.d("apierror", err);
                    // Signing out after a server rejection means the user has to authenticate
                    // again before retrying.
                    FirebaseAuth.getInstance().signOut();
                }
            }

            @Override
            public void onFailure(Call<UserResponse> createUpdateUser, Throwable t) {
                // Reached when no HTTP response arrived at all, such as a network or parsing
                // error; the exception message is shown as-is.
                continueToNext.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(mContext, t.getMessage(), Toast.LENGTH_LONG).show();
                FirebaseAuth.getInstance().signOut();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only positions 0 and 1 are handled, each setting the gender code and loading the
        // matching avatar drawable through Glide; any other position leaves both unchanged.
        if (position == 0) {
            selectedGender = "m";
            Glide.with(mContext).load(getResources().getDrawable(R.drawable.boy)).into(profileImage);
        } else if (position == 1) {
            selectedGender = "f";
            Glide.with(mContext).load(getResources().getDrawable(R.drawable.girl)).into(profileImage);
        }
    }


    /**
     * Left empty, so the previous selectedGender is kept when the selection clears.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Navigation goes through AdManager.showInterAd2 with the prepared intent instead of a direct
     * startActivity call.
     */
    void startActivityes(Intent i) {
        AdManager.showInterAd2(this, i);
    }

}
