package com.quavotia.randomchat;

public class SettingsActivity extends BaseActivity {
}
