package com.quavotia.randomchat;

public class SearchUsersActivity extends BaseActivity {
}
