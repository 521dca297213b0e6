package com.quavotia.randomchat;

public class BuyCoinActivity extends BaseActivity {
}
