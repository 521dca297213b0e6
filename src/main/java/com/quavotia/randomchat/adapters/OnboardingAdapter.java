/*
 * Builds each pager page in code as a centred horizontal row of drawables taken from a fixed
 * table: one picture on the first two pages, both pictures on the third. The pager asks for pages
 * by position, gets the row itself back as the page key, and removes that row when it scrolls out
 * of range.
 */
package com.quavotia.randomchat.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.quavotia.randomchat.R;

/**
 * The three pages of the gender choice: guy, girl and random (both).
 */
public class OnboardingAdapter extends PagerAdapter {
    /**
     * The page count comes from the outer array's length, which is 3, and each inner array lists
     * that page's images from left to right.
     */
    private static final int[][] PAGES = {{R.drawable.boy}, {R.drawable.girl}, {R.drawable.boy, R.drawable.girl}};
    private final Context context;

    public OnboardingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        page.setGravity(android.view.Gravity.CENTER);
        for (int image : PAGES[position]) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(image);
            page.addView(imageView);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
