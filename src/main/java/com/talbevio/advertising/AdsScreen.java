/*
 * Builds an ads screen inside a FrameLayout. When the context is a FragmentActivity, it inflates
 * the ads_screen layout, pairs the ViewPager with an AdsPageAdapter on the activity's support
 * fragment manager, and narrows the scroll view to the shorter display side. update() passes the
 * NewsLibrary singleton's current list to that scroll view, so it relies on the constructor having
 * inflated the layout.
 */
package com.talbevio.advertising;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talbevio.feedpresso.NewsItem;
import com.talbevio.feedpresso.NewsLibrary;
import com.talbevio.launcher.R;

import java.util.ArrayList;

public class AdsScreen extends FrameLayout {

    ScrollViewEx scrollView;
    ViewPager viewPager;
    private static final String TAG = "AdsScreen";

    AdsPageAdapter adsPageAdapter;
    ArrayList<NewsItem> news;

    public AdsScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stays null when the cast fails, which skips all setup below.
        FragmentActivity activity = null;
        try {
            // Fragment manager is taken from the hosting activity
            activity = (FragmentActivity)getContext();
        } catch (ClassCastException e) {
            Log.d(TAG, "Can't get the fragment manager with this");
        }

        if (activity!=null) {
            View v = activity.getLayoutInflater().inflate(R.layout.ads_screen, null);
            scrollView = (ScrollViewEx)v.findViewById(R.id.scrollView);

            viewPager = (ViewPager)v.findViewById(R.id.viewPager);
            adsPageAdapter = new AdsPageAdapter(activity.getSupportFragmentManager());
            viewPager.setAdapter(adsPageAdapter);
            // Keeps up to three pages on each side of the current one alive while swiping.
            viewPager.setOffscreenPageLimit(3);
            // Every callback is empty, so page changes trigger nothing here.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            addView(v);

            Point p = new Point();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // The real size includes system decoration areas such as the navigation bar.
            windowManager.getDefaultDisplay().getRealSize(p);

            // Limit width to the shorter screen side
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            // For a 1080x1920 display this gives 1080, so the width matches in both orientations.
            int size = p.x;
            if (size>p.y) {
                size = p.y;
            }
            layoutParams.width = size;
            scrollView.setLayoutParams(layoutParams);
        }
    }

    public void update() {
        // The list is kept in the news field as well as handed to the scroll view.
        news = NewsLibrary.getInstance().getNewses();
        scrollView.setNews(news);
    }

}
