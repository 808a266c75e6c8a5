/*
 * Shows one category's apps as a scrolling list of icon rows with an optional recommended-apps
 * section, plus a floating copy of that section's header pinned to the bottom. After setupGridSize
 * and setListener, rows are fed in through addUserAppRow and addRecommendedAppRow. init then
 * builds a fresh AllAppsAdapter from the stored rows and either sets up or disables the floating
 * header. The scroll listener, which reads whichever adapter mAdapter currently holds, swaps
 * between the floating header and the in-list header. It also reports impressions for recommended
 * rows as they first come into view.
 */
package com.talbevio.launcher.allapps;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talbevio.Utils;
import com.talbevio.launcher.AppsCustomizePagedView;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.Page;
import com.talbevio.launcher.R;
import com.talbevio.launcher.categories.AppCategory;
import com.talbevio.launcher.recommended.RecommendedApp;
import com.talbevio.launcher.recommended.RecommendedLibrary;

import java.util.ArrayList;

public class AllAppsListView extends FrameLayout implements Page {
    private Context mContext;
    private ListView mListView;
    /**
     * Floating header anchored to the bottom of the frame, shown while the in-list header is out
     * of view.
     */
    private RelativeLayout mFooter;
    private AllAppsAdapter mAdapter;
    /**
     * Rows of x cells each, kept so initAdapter can rebuild the adapter; the scroll handler also
     * reads recommended rows by index to send impressions.
     */
    private ArrayList<ArrayList<Object>> recommendedApps;
    private ArrayList<ArrayList<Object>> userApps;
    private AppCategory mCategory;
    private int x;
    private int y;
    private AppsCustomizePagedView listener;
    /**
     * Number of recommended rows, counted from the first, already reported as impressions; init
     * and scrollUp reset it so the rows are reported again.
     */
    private int lastImpression=0;
    private boolean isAnimated = false;
    /**
     * Empty until getUserAgent first fills it from a WebView.
     */
    String userAgent= "";
    /**
     * True only when the last init found recommended rows; the whole scroll handler is skipped
     * while this is false.
     */
    private boolean isFooterEnabled ;

    public AllAppsListView(Context context, AppCategory category) {
        super(context);
        Log.i("AllAppsList", "onCreate=" + category.getId());
        userApps = new ArrayList<ArrayList<Object>>();
        recommendedApps = new ArrayList<ArrayList<Object>>();
        mContext = context;
        mCategory = category;
        mListView = new ListView(context);
        addView(mListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAdapter = new AllAppsAdapter(context);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(isFooterEnabled) {
                    if (mAdapter.getFooter() != -1) {
                        if (!mAdapter.isFooterBlocked) {
                            boolean visible = false;
                            if (mFooter.getVisibility() == VISIBLE) {
                                visible = true;
                            }
                            // A last visible position beyond the header index means the in-list
                            // header and at least one recommended row are on screen. Example with
                            // the header at 5: first 2 with 4 visible gives 5, so the floating
                            // header stays; first 3 gives 6, so the in-list header takes over.
                            int lastVisable = firstVisibleItem + visibleItemCount - 1;
                            if (lastVisable > mAdapter.getFooter()) {
                                if (visible) {
                                    mFooter.setVisibility(View.INVISIBLE);
                                    if (mAdapter.mFooterView != null) {
                                        mAdapter.mFooterView.setVisibility(VISIBLE);
                                    }
                                }
                            } else {
                                // The header is not yet past: flag the adapter so the next header
                                // it binds plays its fade-out. If the floating copy was hidden,
                                // show it, fading in from transparent over 100 ms.
                                mAdapter.isFooterAnimated = false;
                                if (!visible) {
                                    if (mAdapter.mFooterView != null) {
                                        mAdapter.mFooterView.setVisibility(View.INVISIBLE);
                                    }
                                    mFooter.setVisibility(VISIBLE);
                                    int colorFrom = 0;
                                    int colorTo = mContext.getResources().getColor(R.color.allapps_recommended_color);
                                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                                    colorAnimation.setDuration(100);
                                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animator) {
                                            mFooter.setBackgroundColor((Integer) animator.getAnimatedValue());
                                        }

                                    });
                                    colorAnimation.start();
                                } else {
                                    // Keeps the in-list header hidden while the floating copy is
                                    // showing.
                                    if (mAdapter.mFooterView != null && mAdapter.mFooterView.getVisibility() == View.VISIBLE) {
                                        mAdapter.mFooterView.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                    }
                    // Report impressions for recommended rows that became visible for the first time
                    if (firstVisibleItem + visibleItemCount - 1 > mAdapter.getFooter()) {
                        // end counts the recommended rows reached so far, starting from the first.
                        // Only rows from lastImpression up to end are reported, so each row is
                        // sent once per reset. Example: header at 5 and last visible 7 give end 2
                        // and report rows 0 and 1; a later last visible of 8 reports only row 2.
                        int end = (firstVisibleItem + visibleItemCount - 1) - mAdapter.getFooter();
                        for (int i = lastImpression; i < end; i++) {
                            for (int j = 0; j < x; j++) {
                                Object info = recommendedApps.get(i).get(j);
                                // Null cells are empty slots and send nothing.
                                if (info != null) {
                                    RecommendedLibrary.getInstance().sendImpression((RecommendedApp) info,getUserAgent());
                                }
                            }
                        }
                        lastImpression = Math.max(end, lastImpression);
                    }
                }
            }
        });
        // Empty placeholder adapter until init replaces it.
        mListView.setAdapter(mAdapter);
        mFooter = new RelativeLayout(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Added after the list with bottom gravity, so it draws over the list's lower edge.
        params.gravity = Gravity.BOTTOM;
        addView(mFooter,params);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
    }
    public String getUserAgent(){
        // A WebView is created only on the first call; its user-agent string is cached for all
        // later impressions.
        if(!userAgent.equals("")){
            return userAgent;
        }else {
            WebView wv = new WebView(mContext);
            userAgent = wv.getSettings().getUserAgentString();
            return userAgent;
        }
    }
    public void scrollUp(){
        scrollUp(250);
    }
    public void scrollUp(long delay){
        // After the delay, resets impression tracking and smoothly scrolls to the first row.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                lastImpression = 0;
                if(mListView!=null) {
                    mListView.smoothScrollToPosition(0);
                }
            }
        }, delay);
    }
    public void init(){
        lastImpression = 0;
        if(mListView!=null) {
            // Moves the selection to the top before the adapter is rebuilt.
            mListView.setSelectionAfterHeaderView();
            mAdapter.setParentSize(getPrecalculatedHeight());
            initAdapter();
            checkFooter();
        }
    }
    public void addUserAppRow(ArrayList<Object> row){
        userApps.add(row);
    }
    public void addRecommendedAppRow(ArrayList<Object> row){
        recommendedApps.add(row);
    }
    public void clearAllData(){
        userApps.clear();
        recommendedApps.clear();
    }
    public void setupGridSize(int x,int y){
        Log.i("AllAppsListView","grid x="+x+" y="+y);
        this.x = x;
        this.y = y;
    }
    public void setListener(AppsCustomizePagedView listener){
        this.listener = listener;
    }
    public void setAnimated(boolean animated){
        isAnimated = animated;
    }
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name and returns 0 when that
        // resource is missing.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    public int getNavigationBarHeight(){
        int result = 0;
        // Same lookup for navigation_bar_height, returning 0 when it is missing.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    public int getPrecalculatedHeight(){
        DisplayMetrics metrics = new DisplayMetrics();
        Launcher.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Display height minus the Utils.getValInDp(mContext, 45) value and the status bar height;
        // used as the adapter's parentSize.
        return metrics.heightPixels-Utils.getValInDp(mContext,45)-getStatusBarHeight();
    }
    public int getPrecalculatedWidth(){
        Point point = new Point();
        Launcher.getInstance().getWindowManager().getDefaultDisplay().getSize(point);
        return point.x;
    }
    public void initAdapter(){
        // Builds a new adapter on each call rather than clearing the old one; the scroll listener
        // reads the mAdapter field, so it follows the replacement.
        mAdapter = new AllAppsAdapter(mContext);
        mAdapter.x = x;
        mAdapter.y = y;
        // Row height is the column width plus 20%: for example, width 1080 and x 4 give 1080/4 =
        // 270, then 324. x must be above 0, or the integer division throws.
        mAdapter.setItemHeight((int)(getPrecalculatedWidth()/x*1.2f));
        mAdapter.listener = listener;
        mAdapter.mCategory = mCategory;
        mAdapter.isAnimated = isAnimated;
        mAdapter.setParentSize(getPrecalculatedHeight());
        int i = 0;
        for (i=0;i<userApps.size();i++){
            mAdapter.addItem(userApps.get(i));
        }
        // The header row is added only when recommended rows exist; it goes right after the plain
        // rows, so its index equals their count.
        if (recommendedApps.size()>0){
            mAdapter.addSectionHeaderItem();
            for (i=0;i<recommendedApps.size();i++){
                mAdapter.addItem(recommendedApps.get(i));
            }
        }
        mListView.setAdapter(mAdapter);
        // Initial floating-header visibility depends on whether the in-list header fits on the
        // first screen.
        if(mAdapter.preShowFooter()){
            mFooter.setVisibility(VISIBLE);
        }else{
            mFooter.setVisibility(INVISIBLE);
        }
    }
    private void checkFooter(){
        if(recommendedApps.size()>0){
            setFooter();
        }else{
            disableFooter();
        }
    }
    /**
     * Inflates the same header layout the adapter uses into the floating container; removeAllViews
     * stops repeated init calls from stacking copies. Tapping the header scrolls to the first
     * recommended row, one position past the header.
     */
    private void setFooter() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        isFooterEnabled = true;
        mFooter.removeAllViews();
        LinearLayout header = (LinearLayout) mLayoutInflater.inflate(R.layout.apps_customize_recommended, mFooter, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListView != null) {
                    mListView.smoothScrollToPosition(mAdapter.getFooter() + 1);
                }
            }
        });
        mFooter.addView(header, params);
        mFooter.setBackgroundColor(mContext.getResources().getColor(R.color.allapps_recommended_color));
    }
    private void disableFooter(){
        isFooterEnabled = false;
    }

    @Override
    public int getPageChildCount() {
        return getChildCount();
    }

    @Override
    public View getChildOnPageAt(int i) {
        return getChildAt(i);
    }

    @Override
    public void removeAllViewsOnPage() {
        mListView.setAdapter(null);
    }

    @Override
    public void removeViewOnPageAt(int i) {
        removeViewAt(i);
    }

    @Override
    public int indexOfChildOnPage(View v) {
        return indexOfChild(v);
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        Log.d("AllAppsListView","setEnabled="+enabled);
        mListView.setEnabled(enabled);
        mFooter.setEnabled(enabled);
    }
}
