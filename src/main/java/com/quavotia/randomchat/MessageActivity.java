package com.quavotia.randomchat;

public class MessageActivity extends BaseActivity {
}
