package com.quavotia.randomchat;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quavotia.randomchat.managers.Screens;

/**
 * Base of the app's screens: gives each one its Screens helper and a reference to itself.
 */
public class BaseActivity extends AppCompatActivity {
    protected Screens screens;
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        screens = new Screens(this);
    }
}
