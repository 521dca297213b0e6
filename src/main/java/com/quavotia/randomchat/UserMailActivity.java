package com.quavotia.randomchat;

public class UserMailActivity extends BaseActivity {
}
