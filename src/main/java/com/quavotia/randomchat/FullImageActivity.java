package com.quavotia.randomchat;

public class FullImageActivity extends BaseActivity {
    public static final String EXTRA_IMAGE = "imagePath";
}
