/*
 * Lets the user edit their display name and gender and save them to the server. onCreate loads the
 * stored user, fills the gender spinner from a resource array and preselects the stored gender.
 * onItemSelected records "m" or "f" and swaps the avatar. Continue checks that a name and gender
 * are set, replaces the button with a progress bar and sends createUpdateUser. On success it
 * stores the returned user and moves to MainActivity; on failure it restores the button and shows
 * a message. Banner and interstitial ads are loaded on creation.
 */
package com.quavotia.randomchat;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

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

/**
 * Acts as its own spinner listener, so gender changes arrive in onItemSelected.
 */
public class ProfileActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    private ImageView back;
    private CircleImageView profileImage;
    private EditText profileName;
    private Button continueToNext;
    private FirebaseAuth mAuth;
    private FirebaseUser firebaseUser;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private UserResponse userMe;
    DrService service;
    ProgressBar progressBar;
    Spinner spinner;
    /**
     * Stays null until the spinner reports a selection, and setupAuth refuses to submit while it
     * is null.
     */
    String selectedGender;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mContext = this;
        mAuth = FirebaseAuth.getInstance();
        sharedPreferenceUtil = new SharedPreferenceUtil(this);
        userMe = Helper.getLoggedInUser(sharedPreferenceUtil);
        service = ApiUtils.getClient().create(DrService.class);
        firebaseUser = mAuth.getCurrentUser();
        profileImage = findViewById(R.id.imgAvatar);
        profileName = findViewById(R.id.et_name);
        continueToNext = findViewById(R.id.btnContinue);
        progressBar = findViewById(R.id.progressBar);
        back = findViewById(R.id.img_back);
        spinner = findViewById(R.id.spinner2);
        // The array order has to match onItemSelected: position 0 maps to "m" and position 1 to
        // "f".
        String[] genders = getResources().getStringArray(R.array.arrGender);
        ArrayAdapter spinnerAdapter = new ArrayAdapter(mContext, R.layout.spinner_text, genders);
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(spinnerAdapter);
        // A Spinner delivers onItemSelected for its initial position once it is laid out, so it
        // starts on the stored gender and selectedGender keeps it without any user action.
        if (userMe != null) spinner.setSelection(userMe.getGender().equals("m") ? 0 : 1);
        spinner.setOnItemSelectedListener(this);
        back.setOnClickListener(v -> {
            onBackPressed();
        });
        continueToNext.setOnClickListener(v -> {
            setupAuth();
        });

        // Runs after the spinner is set up and draws the name and avatar from the stored user, not
        // from the spinner.
        setdetails();

        LinearLayout adContainerView = findViewById(R.id.banner_container);
        AdManager.initAd(this);
        AdManager.loadBannerAd(this, adContainerView);
        AdManager.loadInterAd(this);
    }

    private void setupAuth() {
        // The name is checked before the gender; each failed check shows a toast and returns
        // before any view changes.
        if (Utils.isEmpty(profileName.getText().toString())) {
            Toast.makeText(mContext, getResources().getString(R.string.enter_your_name), Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedGender == null)
        {
            Toast.makeText(mContext, getResources().getString(R.string.strSelectGender), Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is hidden while the request runs, so it cannot be pressed twice;
        // setUpdateProgress(false) brings it back on failure.
        continueToNext.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The OneSignal device user id is sent with the update.
        String userId = OneSignal.getDeviceState().getUserId();
        // Image and coins are copied from the stored user unchanged, so from this screen only the
        // name and gender vary.
        service.createUpdateUser(sharedPreferenceUtil.getStringPreference("api key", null),
                new UserUpdateRequest(selectedGender, profileName.getText().toString(),
                        userMe.getImage(), userId, false,
                        false, false, 1, userMe.getCoins()),1).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                Log.d("createUpdateUser", response.toString());
                if (response.isSuccessful()) {
                    // The stored user is replaced, and the in-memory userMe gets the same fields
                    // so setdetails draws the new values before leaving.
                    Helper.setLoggedInUser(sharedPreferenceUtil, response.body());
                    userMe.setGender(response.body().getGender());
                    userMe.setName(response.body().getName());
                    userMe.setCoins(response.body().getCoins());
                    userMe.setImage(response.body().getImage());
                    setdetails();
                    Toast.makeText(mActivity, getResources().getString(R.string.successfully_updated), Toast.LENGTH_SHORT).show();

                    // MainActivity reloads the stored user only in its own onCreate, but its
                    // onResume redraws the header when it is shown again.
                    screens.showClearTopScreen(MainActivity.class);
                }
                else {
                    setUpdateProgress(false);
                    ApiError apiError = ErrorUtils.parseError(response);
                    // Maps errors to text: 417 gives "Contact admin.", 400 gives "Something went
                    // wrong", and any other status shows the server message, or "Login failed"
                    // when that message is empty. Example: a 500 with message "timeout" shows
                    // "timeout".
                    String err = apiError.status() == 417 ? "Contact admin." : apiError.status() == 400 ? "Something went wrong" : TextUtils.isEmpty(apiError.message()) ? "Login failed" : apiError.message();
                    Toast.makeText(mContext, err, Toast.LENGTH_LONG).show();
                    Log.d("apierror", err);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                // On a network failure the button returns and the exception message is shown.
                setUpdateProgress(false);
                Toast.makeText(mContext, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showNamePopup() {
        // Builds a dialog that cannot be cancelled and forces left-to-right layout. Done requires
        // a non-empty name and only copies it into the name field; it does not submit.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        CardView layout = (CardView) getLayoutInflater().inflate(R.layout.dialog_name, null);
        layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        AppCompatButton cancelButton = layout.findViewById(R.id.btnCancel);
        AppCompatButton doneButton = layout.findViewById(R.id.btnDone);
        AppCompatEditText edtName = layout.findViewById(R.id.edtUsername);
        builder.setView(layout);
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        cancelButton.setOnClickListener(view -> alert.dismiss());
        doneButton.setOnClickListener(view -> {
            String fName = edtName.getText().toString();
            if (Utils.isEmpty(fName)) {
                Toast.makeText(mActivity, getString(R.string.msgSelectName), Toast.LENGTH_SHORT).show();
                return;
            }
            profileName.setText(fName);
            alert.dismiss();
        });
        // A transparent window background lets the CardView's own shape show instead of the
        // default dialog frame.
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * The progress bar and the button are always shown opposite to each other.
     */
    private void setUpdateProgress(boolean progress)
    {
        progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        continueToNext.setVisibility(progress ? View.GONE : View.VISIBLE);
    }

    private void setdetails() {
        if (userMe != null) {
            profileName.setText(userMe.getName());
            // Same rule as the spinner: only "m" shows the boy avatar.
            if (userMe.getGender().equals("m"))
            {
                Glide.with(getApplicationContext())
                        .load(getResources().getDrawable(R.drawable.boy))
                        .into(profileImage);
            } else {
                Glide.with(getApplicationContext())
                        .load(getResources().getDrawable(R.drawable.girl))
                        .into(profileImage);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions other than 0 and 1 leave selectedGender and the avatar as they were.
        if (position == 0)
        {
            selectedGender = "m";
            Glide.with(mContext)
                    .load(getResources().getDrawable(R.drawable.boy))
                    .into(profileImage);
        } else if (position == 1)
        {
            selectedGender = "f";
            Glide.with(mContext)
                    .load(getResources().getDrawable(R.drawable.girl))
                    .into(profileImage);
        }
    }
}
