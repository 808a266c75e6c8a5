/*
 * Lays out one app-drawer page as a grid: it can frame the page with a nine-patch background whose
 * insets become padding, sizes cells from the available width, and reports a spare row's height to
 * the enclosing relative layout when the page is forced to fill. The Page methods map straight
 * onto the view's own child operations.
 */
package com.talbevio.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.talbevio.Utils;
import com.talbevio.canvas_components.NinePatchAllAps;
import com.talbevio.launcher.categories.AppCategory;

public class AppsCustomizeCellLayout extends CellLayout implements Page {
	private AppCustomizeRelativeLayout relativeLayout = null;
	private NinePatchAllAps bgNinePatch;
	private AppCategory appCategory;
    private int cellSize;	
	/**
	 * When true, onMeasure may report an extra row's height to the relative layout; it is false by
	 * default.
	 */
	private boolean forceSizeToPage; 
	
    public AppsCustomizeCellLayout(Context context, AppCategory appCategory, PageViewScroll pageViewScroll) {
        super(context);
        this.pageViewScroll =  pageViewScroll;
		this.appCategory = appCategory;
		
		// Only a non-empty resource string that parses as true enables the nine-patch; otherwise
		// bgNinePatch stays null and dispatchDraw skips it.
		String useNinePatch = Utils.getResString("useNinePatch", context);
        if(useNinePatch != null && !useNinePatch.isEmpty() &&  Boolean.parseBoolean(useNinePatch)) {
            String textureNinePatch = Utils.getResString("textureNinePatch", context);
            bgNinePatch = new NinePatchAllAps(getContext(), getWidth(), getHeight(), textureNinePatch);
            // The nine-patch insets become the view padding, which onMeasure subtracts before
            // sizing cells.
            setPadding(bgNinePatch.getLeftPadding(),bgNinePatch.getTopPadding(), bgNinePatch.getRightPadding(), bgNinePatch.getBottomPadding());
        }
    }
	
	private PageViewScroll pageViewScroll;
    @Override
    public void removeAllViewsOnPage() {
        removeAllViews();
        // Emptying the page also returns the view to having no backing layer.
        this.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void removeViewOnPageAt(int index) {
        removeViewAt(index);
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
    public int indexOfChildOnPage(View v) {
        return indexOfChild(v);
    }
    
   	public void setRelativeLayout(AppCustomizeRelativeLayout layout) {
		relativeLayout = layout;
	}
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();

		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		int cellWidth;

		// Cell width comes from the width inside the padding, split across mCountX columns by the
		// device profile.
		int availableWidth = widthSpecSize - (getPaddingLeft() + getPaddingRight());

		cellWidth = grid.calculateCellWidth(availableWidth, mCountX);
		cellSize = cellWidth;
		int newWidthSize = widthSpecSize;
		int newHeightSize;
		// Both specs are AT_MOST, so the superclass may measure smaller than these bounds.
		int widthSpecMode = MeasureSpec.AT_MOST;
		int heightSpecMode;
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidthSize,
				widthSpecMode);
 		 
		// Each row gets the cell size plus 20%; with cellSize 100 and mCountY 4 the height bound
		// is 100*4*1.2 = 480.
		newHeightSize = (int)(cellSize*mCountY*1.2f);
		heightSpecMode = MeasureSpec.AT_MOST;

		 int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeightSize, heightSpecMode);
		 super.onMeasure(childWidthMeasureSpec, childheightMeasureSpec);
		
       	// A free row is reported only for a forced page that has fewer rows than the grid's
       	// all-apps row count and has a relative layout attached.
       	if(!forceSizeToPage || mCountY >= grid.allAppsNumRows || relativeLayout == null)
			 return;
		
		// One row's height under the same 1.2 factor, such as 120 for a cellSize of 100.
		int delta =  (int)(cellSize*1.2f);
		relativeLayout.setFreeRow(delta);
    }
    
    public void resetChildrenOnKeyListeners() {
        ShortcutAndWidgetContainer children = getShortcutsAndWidgets();
        int childCount = children.getChildCount();
        for (int j = 0; j < childCount; ++j) {
            // Clears the key listener on every child in the shortcut-and-widget container.
            children.getChildAt(j).setOnKeyListener(null);
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background is painted first so the children drawn by super appear on top, and it is
        // stretched to the view's current bounds on each draw.
        if(bgNinePatch != null)
            bgNinePatch.draw(canvas, 0, 0, getWidth(), getHeight());
        super.dispatchDraw(canvas);
    }

	public int getCellSize() {
		return cellSize;
	}
	
	public boolean isForceSizeToPage() {
		return forceSizeToPage;
	}
	
	public void setForceSizeToPage(boolean value) {
		forceSizeToPage  = value;
	}
        
}
