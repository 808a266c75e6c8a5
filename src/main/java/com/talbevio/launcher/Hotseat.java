package com.talbevio.launcher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The row of icons under the workspace; the all-apps button holds the middle cell.
 */
public class Hotseat extends CellLayout {
    public static final int NUM_CELLS = 5;

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGridSize(NUM_CELLS, 1);
    }

    public int getAllAppsButtonRank() {
        return NUM_CELLS / 2;
    }
}
