package com.talbevio.launcher;

import android.view.View;

/**
 * A page of a PagedView, with the children it shows.
 */
public interface Page {
    int getPageChildCount();

    View getChildOnPageAt(int i);

    void removeAllViewsOnPage();

    void removeViewOnPageAt(int i);

    int indexOfChildOnPage(View v);
}
