/*
 * Supplies ListView rows for an app grid: each data row is a list of x cells, with plain app rows
 * first and, after one optional header row, recommended-app rows. getView builds a horizontal
 * LinearLayout of PagedViewIcon cells once per recycled view and rebinds every cell on each call.
 * Plain-app events go to the AppsCustomizePagedView listener and recommended-app events go to this
 * adapter. The header row gets top padding that pushes it toward the bottom of the space left
 * under the plain rows, and its view is kept so the owning list can swap it with a floating copy.
 */
package com.talbevio.launcher.allapps;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talbevio.Utils;
import com.talbevio.launcher.AppInfo;
import com.talbevio.launcher.AppsCustomizePagedView;
import com.talbevio.launcher.DeviceProfile;
import com.talbevio.launcher.LauncherAppState;
import com.talbevio.launcher.PagedViewIcon;
import com.talbevio.launcher.R;
import com.talbevio.launcher.categories.AppCategory;
import com.talbevio.launcher.recommended.RecommendedApp;
import com.talbevio.launcher.recommended.RecommendedLibrary;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Implements the icon listener interfaces so recommended cells can use this adapter as their
 * handler; only onClick does any work, and the other handlers report events as not consumed.
 */
public class AllAppsAdapter extends BaseAdapter implements PagedViewIcon.PressedCallback,View.OnClickListener, View.OnLongClickListener, View.OnKeyListener, View.OnTouchListener {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    /**
     * One entry per list position: a plain or recommended row holds Object cells (AppInfo or
     * RecommendedApp, or null for an empty slot), and a header row is an empty list.
     */
    private ArrayList<ArrayList<Object>> mData = new ArrayList<ArrayList<Object>>();
    /**
     * Positions that render as header rows; getItemViewType consults this set.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    /**
     * Position of the header row, or -1 when none was added; positions at or after it are treated
     * as recommended rows. When plain rows are added before the header, as AllAppsListView does,
     * this also equals their count.
     */
    private int mFooter = -1;
    AppsCustomizePagedView listener;
    AppCategory mCategory;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * x is the number of cells read from each row and the number of icons created per row view;
     * the owning list sets it before rows are built.
     */
    int x = -1;
    int y = -1;
    private int itemHeight;
    /**
     * Available list height in pixels; while it is 0, the header padding and the preShowFooter
     * check are skipped.
     */
    private int parentSize=0;
    /**
     * Set when the header padding leaves room for a full row beneath it; the owning list then
     * stops swapping the header with its floating copy.
     */
    boolean isFooterBlocked = false;
    /**
     * The owning list's scroll handler clears this flag; the next getView that skips the fade-in
     * plays a background fade on R.id.recommendedHeader and sets the flag again.
     */
    boolean isFooterAnimated = true;
    boolean isAnimated = false;
    /**
     * Most recently bound header row view.
     */
    View mFooterView;
    public AllAppsAdapter(Context context){
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }
    public void setListener(AppsCustomizePagedView listener){
        this.listener = listener;
    }
    public void addItem(final ArrayList<Object> item) {
        Log.i("AllAppsList","addItem="+item);
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem() {
        mData.add(new ArrayList<Object>());
        // The header's index is recorded both as a separator position and as the start of the
        // recommended section.
        sectionHeader.add(mData.size() - 1);
        mFooter = mData.size() - 1;
        notifyDataSetChanged();
    }
    public void setItemHeight(int height){
        this.itemHeight = height;
    }
    public int getItemHeight(){
        return itemHeight;
    }
    public void setParentSize(int height){
        this.parentSize = height;
    }
    public int getFooter(){
        return mFooter;
    }
    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let ListView recycle header rows and icon rows separately, so a
        // convertView passed back always has the layout built for the same type.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ArrayList<Object> getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cached in the row view's tag so a recycled row reaches its LinearLayout directly; cells are
     * read back as rowView's children.
     */
    public static class ViewHolder {
        public LinearLayout rowView;
        public ArrayList<PagedViewIcon> icons;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i("AllAppsList","get View pos="+position);
        ViewHolder holder;
        int rowType = getItemViewType(position);
        final ArrayList<Object> row = mData.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (rowType) {
                case TYPE_ITEM:
                    convertView = new LinearLayout(mContext);
                    holder.rowView = (LinearLayout)convertView;
                    holder.rowView.setOrientation(LinearLayout.HORIZONTAL);
                    // Zero width with weight 1 splits the row equally among the x icons.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
                    holder.rowView.setGravity(Gravity.CENTER);
                    // Falls back to the Utils.getValInDp(mContext, 104) value when no height was
                    // set, and keeps it for later rows and for the header padding.
                    if(itemHeight==0) {
                        itemHeight = Utils.getValInDp(mContext,104);
                    }
                    holder.rowView.setMinimumHeight(itemHeight);
                    // Creates exactly x icons; the rebind loop below reads children 0 to x-1, so x
                    // has to stay the same while views are recycled.
                    for(int i=0;i<x;i++){
                        PagedViewIcon newIcon = null;
                        // Rows at or after the header index hold RecommendedApp cells wired to
                        // this adapter; earlier rows hold AppInfo cells wired to the
                        // AppsCustomizePagedView listener.
                        if(position>=mFooter&&mFooter!=-1) {
                            final RecommendedApp info = (RecommendedApp)row.get(i);
                            if(info!=null) {
                                newIcon = new PagedViewIcon(mContext);
                                newIcon.applyFromApplicationInfo(info,true,this);
                                newIcon.setOnClickListener(this);
                                newIcon.setOnLongClickListener(this);
                                newIcon.setOnTouchListener(this);
                                newIcon.setOnKeyListener(this);
                            }  else {
                                // A blank icon still takes its weighted slot, keeping the columns
                                // aligned in a short last row.
                                newIcon = new PagedViewIcon(mContext);
                            }
                        }else{
                            final AppInfo info = (AppInfo)row.get(i);
                            if(info!=null) {
                                newIcon = new PagedViewIcon(mContext);
                                newIcon.applyFromApplicationInfo(info,true,listener);
                                newIcon.setOnClickListener(listener);
                                newIcon.setOnLongClickListener(listener);
                                newIcon.setOnTouchListener(listener);
                                newIcon.setOnKeyListener(listener);
                            }  else {
                                newIcon = new PagedViewIcon(mContext);
                            }
                        }
                        newIcon.setGravity(Gravity.CENTER);
                        holder.rowView.addView(newIcon,params);
                    }
                    convertView.setTag(holder);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.apps_customize_recommended, parent, false);
                    holder.rowView = (LinearLayout)convertView.findViewById(R.id.recommended_header);
                    convertView.setTag(holder);
                    break;
            }
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Rebinding runs on every call, for new and recycled views alike, because a recycled row
        // may have shown a different row's apps.
        if(rowType==TYPE_ITEM) {
            LauncherAppState app = LauncherAppState.getInstance();
            DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
            // Horizontal padding comes from the current device profile's edge margin.
            holder.rowView.setPadding(grid.getEdgeMarginPx(),0,grid.getEdgeMarginPx(),0);
            for (int i = 0; i < x; i++) {
                final PagedViewIcon child = (PagedViewIcon)holder.rowView.getChildAt(i);
                child.setTextSize(TypedValue.COMPLEX_UNIT_SP,grid.getIconTextSize());
                child.setBackground(null);
                child.setTextColor(mContext.getResources().getColor(R.color.apps_customize_icon_text_color));
                child.setCompoundDrawablePadding(Utils.getValInDp(mContext,4));
                child.setShadowLayer(4f,0f,0f, Color.parseColor("#FF000000"));
                child.setSingleLine();
                child.setEllipsize(TextUtils.TruncateAt.END);
                child.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                Object tag = row.get(i);
                Log.i("AllAppsList", "tag=" + tag);
                if (tag != null) {
                    if(position>=mFooter&&mFooter!=-1) {
                        final RecommendedApp info = (RecommendedApp)tag;
                        child.applyFromApplicationInfo(info,true,this);
                        child.setOnClickListener(this);
                        child.setOnLongClickListener(this);
                        child.setOnTouchListener(this);
                        child.setOnKeyListener(this);
                    }  else {
                        final AppInfo info = (AppInfo)tag;
                        child.applyFromApplicationInfo(info,true,listener);
                        child.setOnClickListener(listener);
                        child.setOnLongClickListener(listener);
                        child.setOnTouchListener(listener);
                        child.setOnKeyListener(listener);
                    }
                } else {
                    // For an empty slot, text, icon, all listeners and the pressed callback are
                    // cleared so a recycled icon keeps nothing from the app it last showed.
                    child.setText("");
                    child.setCompoundDrawables(null, null, null, null);
                    child.setOnClickListener(null);
                    child.setOnKeyListener(null);
                    child.setOnLongClickListener(null);
                    child.setOnTouchListener(null);
                    child.setPressedCallback(null);
                }
            }
        }else{
            holder.rowView.setOnClickListener(null);
            holder.rowView.setOnTouchListener(null);
            // Push the header down so it sits at the bottom of the free space below the app rows
            if(parentSize>0){
                // Example: parentSize 1600, itemHeight 300 and mFooter 3 give itemsHeight 900 and
                // topPadding 700. If getValInDp(30) returns 90, 90+300 fits, so pad is 700-90-300
                // = 310 and isFooterBlocked is set, leaving one full row of space under the
                // header. With a topPadding of 200, pad would be 200-90 = 110.
                int itemsHeight = itemHeight*mFooter;
                int topPadding = parentSize-itemsHeight;
                if(topPadding>0){
                    int pad = 0;
                    if(Utils.getValInDp(mContext,30)+itemHeight<=topPadding){
                        pad = topPadding-Utils.getValInDp(mContext,30)-itemHeight;
                        isFooterBlocked = true;
                    }else{
                        pad = topPadding-Utils.getValInDp(mContext,30);
                    }

                    // Negative results are clamped to 0; when topPadding is 0 or less, setPadding
                    // is not called and the view keeps its previous padding.
                    holder.rowView.setPadding(0,Math.max(pad,0),0,0);
                }
            }
            // Kept so the owning list can hide this in-list header while its floating copy is
            // shown.
            mFooterView = convertView;
        }
        // When animation is on, icon rows fade in over 100 ms on every bind; header rows never
        // take this branch.
        if(isAnimated&&rowType!=TYPE_SEPARATOR) {
            Animation animation = null;
            animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_fast);
            animation.setDuration(100);
            if (convertView != null) {
                convertView.startAnimation(animation);
            }
        }else if(!isFooterAnimated&&convertView!=null){
            final View convertViewLocal = convertView.findViewById(R.id.recommendedHeader);
            isFooterAnimated = true;
            int colorFrom = mContext.getResources().getColor(R.color.allapps_recommended_color);
            int colorTo = 0;
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(100);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if(convertViewLocal!=null) {
                        convertViewLocal.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                }

            });
            colorAnimation.start();
        }
        return convertView;
    }
    /**
     * Returns true when the space left under the plain rows is below the getValInDp(30) value,
     * meaning the in-list header can't appear on the first screen and the floating copy should
     * show from the start. Example: parentSize 1000, itemHeight 324 and mFooter 3 leave 28, which
     * is below 90. With parentSize 0 the result is false; with mFooter -1, topPadding exceeds
     * parentSize and the result is also false.
     */
    public boolean preShowFooter(){
        boolean result = false;
        if(parentSize>0){
            int itemsHeight = itemHeight*mFooter;
            int topPadding = parentSize-itemsHeight;
            if(topPadding<Utils.getValInDp(mContext,30)){
                result = true;
            }
        }
        return result;
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK lets the ACTION_VIEW intent start from a context that need not be an
     * Activity.
     */
    private void openMarket(String url){
        Log.d("Recommedation", " url ="+url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        Log.d("AppsRecommendation", "onClick");
        if(listener.isEnabled()) {
            Log.d("AppsRecommendation", "iconPressed");
            // Reads the tapped icon's tag as its RecommendedApp.
            RecommendedApp app = (RecommendedApp) v.getTag();
            RecommendedLibrary.getInstance().onRecommendedClick(mContext, mCategory, app.getPackageId(), 0);
            try {
                openMarket(app.getLink());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void iconPressed(PagedViewIcon icon) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
