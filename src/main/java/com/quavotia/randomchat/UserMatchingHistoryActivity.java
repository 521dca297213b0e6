package com.quavotia.randomchat;

public class UserMatchingHistoryActivity extends BaseActivity {
}
