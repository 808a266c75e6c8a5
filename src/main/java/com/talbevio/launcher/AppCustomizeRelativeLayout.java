/*
 * A RelativeLayout whose height is set directly, not measured. reMeasure takes parentSize, or the
 * display height when none was set, subtracts Utils.getValInDp of bottomOffset and then freeRow,
 * and installs full-width LinearLayout params with that height. The setters only store values, so
 * they must run before reMeasure for their values to count.
 */
package com.talbevio.launcher;

import android.content.Context;
import android.graphics.Point;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talbevio.Utils;

public class AppCustomizeRelativeLayout extends RelativeLayout {

	int bottomOffset = 0;
	int freeRow = 0;
	int parentSize = 0;
	boolean canChangeMeasures = true;
	


	public AppCustomizeRelativeLayout(Context context) {
		super(context);
	}
	
	public void setBottomOffset(int value) {
		bottomOffset = value;
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setFreeRow(int value) {
		freeRow = value;
	}
	
	public int getFreeRow() {
		return freeRow;
	}
	

	public void setParentSize(int value) {
		parentSize = value;
	}

	
	public void reMeasure() {
		Point screenSize = new Point();
		Launcher.getInstance().getWindowManager().getDefaultDisplay().getSize(screenSize);
		// Zero means no parent size was given. The display height is then kept in parentSize, so
		// later calls reuse it.
		if(parentSize == 0)
			parentSize = screenSize.y;
		int height = parentSize -Utils.getValInDp(getContext(), bottomOffset);
		// freeRow is subtracted as given, without getValInDp. Example: parentSize 1920, converted
		// offset 150 and freeRow 100 give a height of 1670.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height-freeRow);		
		setLayoutParams(params);
	}
	

    
}
