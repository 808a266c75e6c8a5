package com.talbevio.launcher;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.talbevio.wallpaper.WallpaperSetter;

/**
 * The home screen's pages, one CellLayout each, the page's index being its screen id; it opens at the default page.
 * The live wallpaper follows the pages: it is sent their scroll and snap, and the last page is stored for its start.
 */
public class Workspace extends PagedView {
    public static final int NUM_COLUMNS = 4;
    public static final int NUM_ROWS = 5;
    public static final int NUM_PAGES = 5;
    public static final int DEFAULT_PAGE = 2;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < NUM_PAGES; i++) {
            addPage(new CellLayout(context));
        }
        setOffscreenPageLimit(NUM_PAGES - 1);
        setCurrentItem(DEFAULT_PAGE, false);
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            private int mScrolledPage = -1;

            // a broadcast each time the page left of the view changes, not each frame
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (position != mScrolledPage) {
                    mScrolledPage = position;
                    sendPage(WallpaperSetter.ACTION_PAGE_SCROLL, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    getContext().getSharedPreferences("LauncherCustomPrefs", Context.MODE_MULTI_PROCESS).edit()
                            .putInt("EXTRA_PAGE_INDEX", getCurrentItem()).putInt("EXTRA_PAGE_COUNT", getPageCount()).commit();
                    sendPage(WallpaperSetter.ACTION_PAGE_SNAP, getCurrentItem());
                }
            }
        });
    }

    private void sendPage(String action, int pageIndex) {
        getContext().sendBroadcast(new Intent(action).putExtra(WallpaperSetter.EXTRA_PAGE_INDEX, pageIndex)
                .putExtra(WallpaperSetter.EXTRA_PAGE_COUNT, getPageCount()));
    }

    public long getScreenIdForPageIndex(int index) {
        return index >= 0 && index < getPageCount() ? index : -1;
    }

    public CellLayout getScreenWithId(long screenId) {
        return screenId >= 0 && screenId < getPageCount() ? (CellLayout) getPageAt((int) screenId) : null;
    }
}
