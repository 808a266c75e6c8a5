package com.talbevio.launcher;

import android.content.Context;
import android.content.res.Resources;

import com.talbevio.Utils;

/**
 * The sizes the launcher lays its grids out with: the workspace's cell height, the edge margin and the icons'
 * text size (sp).
 */
public class DeviceProfile {
    public final int cellHeightPx;
    private final int edgeMarginPx;
    private final float iconTextSize = 12;

    DeviceProfile(Context context) {
        Resources res = context.getResources();
        cellHeightPx = (res.getDisplayMetrics().heightPixels - res.getDimensionPixelSize(R.dimen.hotseat_height))
                / Workspace.NUM_ROWS;
        edgeMarginPx = Utils.getValInDp(context, 8);
    }

    public int getEdgeMarginPx() {
        return edgeMarginPx;
    }

    public float getIconTextSize() {
        return iconTextSize;
    }
}
