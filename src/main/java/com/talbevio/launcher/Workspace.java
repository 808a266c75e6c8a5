package com.talbevio.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The home screen's pages, one CellLayout each, the page's index being its screen id; the default page shows.
 */
public class Workspace extends FrameLayout {
    public static final int NUM_COLUMNS = 4;
    public static final int NUM_ROWS = 5;
    public static final int NUM_PAGES = 5;
    public static final int DEFAULT_PAGE = 2;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < NUM_PAGES; i++) {
            CellLayout page = new CellLayout(context);
            page.setVisibility(i == DEFAULT_PAGE ? View.VISIBLE : View.GONE);
            addView(page);
        }
    }

    public long getScreenIdForPageIndex(int index) {
        return index >= 0 && index < getChildCount() ? index : -1;
    }

    public CellLayout getScreenWithId(long screenId) {
        return screenId >= 0 && screenId < getChildCount() ? (CellLayout) getChildAt((int) screenId) : null;
    }
}
