/*
 * Loads the image location passed under EXTRA_IMAGE into a full-screen ImageView with Glide, and
 * finish closes the screen when the close button is tapped.
 */
package com.quavotia.randomchat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows one chat image full screen.
 */
public class FullImageActivity extends BaseActivity {
    /**
     * Callers must put the image location under this key.
     */
    public static final String EXTRA_IMAGE = "imagePath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_IMAGE)).into((ImageView) findViewById(R.id.imgFull));
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
