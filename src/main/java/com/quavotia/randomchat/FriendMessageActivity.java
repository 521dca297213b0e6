package com.quavotia.randomchat;

public class FriendMessageActivity extends BaseActivity {
}
