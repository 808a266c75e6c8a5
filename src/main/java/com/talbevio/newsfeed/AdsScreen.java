/*
 * A launcher panel that shows news items in a list with a loading spinner, fills it from
 * ItemLoader through a NewsFeedAdapter, and sizes the list to the screen. update() starts with the
 * spinner visible and an empty adapter, then hides the spinner once a load callback leaves the
 * adapter with items. force() first fills the adapter with ItemLoader's current items and hides
 * the spinner at once. The list and spinner are set only when the context is a FragmentActivity.
 */
package com.talbevio.newsfeed;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talbevio.feedpresso.NewsItem;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;

import java.util.ArrayList;

public class AdsScreen extends FrameLayout {

    private static final String TAG = "AdsScreen";
    NewsFeedAdapter adapter;
    ArrayList<NewsItem> news;
    ListView listView;
    ProgressBar progressBar;

    public AdsScreen(Context context, AttributeSet attrs) {
        super(context, attrs);

        FragmentActivity activity = null;
        // If the context is not a FragmentActivity, the cast throws and the exception is logged.
        // Then nothing is inflated, and listView and progressBar stay null.
        try {
            activity = (FragmentActivity) getContext();
        } catch (ClassCastException e) {
            Log.d(TAG, "Can't get the fragment manager with this");
        }
        if (activity != null) {
            View view = activity.getLayoutInflater().inflate(R.layout.ads_screen, null);
            listView = (ListView) view.findViewById(R.id.listView);
            progressBar = (ProgressBar) view.findViewById(R.id.adLoader);
            addView(view);

            Point realSize = new Point();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // getRealSize gives the full physical display size, including system bar areas, so the
            // list can span the whole screen width.
            wm.getDefaultDisplay().getRealSize(realSize);

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.width = realSize.x;
            listView.setLayoutParams(params);

            listView.setDivider(null);
            // Friction is nine times the platform default, so flings slow down and stop much
            // sooner.
            listView.setFriction(ViewConfiguration.getScrollFriction() * 9 );
        }
    }

    public void update() {
        progressBar.setVisibility(View.VISIBLE);
        adapter = new NewsFeedAdapter(getContext());
        ItemLoader.setLoadListener(new ItemLoader.LoadListener() {
            @Override
            public void onLoaded(ArrayList<Object> items) {
                adapter.addData(items);
                // The spinner is hidden only after at least one item has arrived. The change is
                // posted to the UI thread through the Launcher activity.
                if (adapter.getCount() > 0) {
                    Launcher.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        adapter.setParentWidth(getDisplayWidth());
        listView.setAdapter(adapter);
    }

    public void force() {
        adapter = new NewsFeedAdapter(getContext());
        // Seeding with the items already loaded lets force() show content right away instead of
        // waiting for a callback.
        adapter.addData(ItemLoader.getInstance().get());
        ItemLoader.setLoadListener(new ItemLoader.LoadListener() {
            @Override
            public void onLoaded(ArrayList<Object> items) {
                adapter.addData(items);
                if (adapter.getCount() > 0) {
                    Launcher.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        progressBar.setVisibility(View.GONE);
        adapter.setParentWidth(getDisplayWidth());
        listView.setAdapter(adapter);
    }

    public int getDisplayWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Unlike the real size used in the constructor, getMetrics may leave out system decoration
        // areas, so this can be narrower.
        return metrics.widthPixels;
    }

}
