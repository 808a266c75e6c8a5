package com.talbevio.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The row of icons under the workspace; the all-apps button holds the middle cell.
 */
public class Hotseat extends CellLayout {
    public static final int NUM_CELLS = 5;

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGridSize(NUM_CELLS, 1);
        TextView allAppsButton = new TextView(context);
        allAppsButton.setId(R.id.all_apps_button);
        allAppsButton.setGravity(Gravity.CENTER);
        allAppsButton.setText(R.string.all_apps_button_label);
        allAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Launcher) getContext()).showAllApps();
            }
        });
        addViewToCell(allAppsButton, getAllAppsButtonRank(), 0, 1, 1);
    }

    public int getAllAppsButtonRank() {
        return NUM_CELLS / 2;
    }
}
