package com.quavotia.randomchat;

public class FriendsActivity extends BaseActivity {
}
