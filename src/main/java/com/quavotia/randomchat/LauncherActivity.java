package com.quavotia.randomchat;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;

/**
 * The app's start: a stored user lands on the personal chats; otherwise the user signs in, the
 * uid is kept as the "api key" and the profile is completed first.
 */
public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(this);
        if (Helper.getLoggedInUser(sharedPreferenceUtil) != null) {
            open(ShowPersonalChatsActivity.class);
            return;
        }
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                sharedPreferenceUtil.setStringPreference("api key", task.getResult().getUser().getUid());
                open(CompleteProfileActivity.class);
            } else {
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        finish();
    }
}
