package com.quavotia.randomchat;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import com.onesignal.OneSignal;
import com.quavotia.randomchat.managers.SessionManager;

/**
 * The notification and Enter-to-send switches, kept by SessionManager. The notification switch
 * also turns OneSignal's push on or off.
 */
public class SettingsActivity extends BaseActivity {
    private ImageView back;
    private SwitchCompat notificationSwitch;
    private SwitchCompat sendKeySwitch;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        sessionManager = new SessionManager(this);
        back = findViewById(R.id.img_back);
        notificationSwitch = findViewById(R.id.switchNotification);
        sendKeySwitch = findViewById(R.id.switchSendKey);

        // The stored states are shown before the listeners are set, so showing them saves nothing.
        notificationSwitch.setChecked(sessionManager.isNotificationOn());
        sendKeySwitch.setChecked(sessionManager.isSendKeyOn());

        notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            sessionManager.setOnOffNotification(isChecked);
            OneSignal.disablePush(!isChecked);
        });
        sendKeySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            sessionManager.setOnOffSendKey(isChecked);
        });
        back.setOnClickListener(v -> {
            onBackPressed();
        });
    }
}
