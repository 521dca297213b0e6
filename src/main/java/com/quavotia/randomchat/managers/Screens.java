/*
 * Starts activities from the context it was built with: plainly, with clear-top, or with the
 * extras that the image and profile screens read.
 */
package com.quavotia.randomchat.managers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quavotia.randomchat.FullImageActivity;
import com.quavotia.randomchat.ViewUserProfileActivity;

/**
 * Opens the app's screens from any context.
 */
public class Screens {
    private final Context context;

    public Screens(Context context) {
        this.context = context;
    }

    public void showClearTopScreen(Class<?> screen) {
        Intent intent = new Intent(context, screen);
        // If the screen is already in the task, the activities above it are closed instead of a
        // new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void showCustomScreen(Class<?> screen) {
        context.startActivity(new Intent(context, screen));
    }

    public void openFullImageViewActivity(View view, String imagePath) {
        Intent intent = new Intent(context, FullImageActivity.class);
        // The full-image screen reads the path under FullImageActivity's own extra key.
        intent.putExtra(FullImageActivity.EXTRA_IMAGE, imagePath);
        context.startActivity(intent);
    }

    public void openViewProfileActivity(String userId) {
        context.startActivity(ViewUserProfileActivity.newInstance(context, userId));
    }
}
