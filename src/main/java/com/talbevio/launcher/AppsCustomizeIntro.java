/*
 * A one-time intro overlay for the apps pages. showInto builds it only when no instance is live
 * and the "AppsCustomizeIntroShown" preference is false. The constructor inflates the content,
 * wires the dismiss handlers, adds itself to the TabHost and records itself in the static
 * instance. After its first layout, the overlay pads itself around the content box and disables
 * the TabHost and PagedView. Each dismiss handler removes the overlay, stores formatting 0 or 1
 * through Settings, re-enables both views and commits the shown flag.
 */
package com.talbevio.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.talbevio.Utils;
import com.talbevio.settings.Settings;

public class AppsCustomizeIntro extends FrameLayout {
/**
 * Blocks a second overlay in showInto. It is set at the end of the constructor and cleared on
 * dismissal and on detach.
 */
static	AppsCustomizeIntro instance;
TabHost tabHost;
PagedView pageView;
	public AppsCustomizeIntro(final TabHost parent, PagedView pagedView, final int topMargin) {
		super(parent.getContext());
		tabHost = parent;
		pageView = pagedView;
		final Context context = parent.getContext();
		
		Log.d("AppsCustomizeIntro", "AppsCustomizeIntro");

		LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final View view = inflater.inflate(R.layout.app_customize_intro, null);
				
		final Button buttonAZ = (Button) view.findViewById(R.id.buttonAZ);
		buttonAZ.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			Log.d("AppsCustomizeIntro", "buttonAZ");
			ViewGroup viewParent = (ViewGroup)AppsCustomizeIntro.this.getParent();	
			viewParent.removeView(AppsCustomizeIntro.this);
			// buttonAZ stores formatting 0, while the buttonFr path stores 1.
			Settings.setAllAppsFormatting(getContext(), 0);	
			AppsCustomizeIntro.instance =null;	
			pageView.setEnabled(true);
			tabHost.setEnabled(true);
					       SharedPreferences sharedPrefs = getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),Context.MODE_PRIVATE);
				    
				     SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putBoolean("AppsCustomizeIntroShown", true);	
					// commit() writes synchronously, so the flag is saved before showInto can
					// check it again.
					editor.commit();	
		    }
		});	
		final Button buttonFr = (Button) view.findViewById(R.id.buttonFr);
		OnClickListener onClickFR = new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			Log.d("AppsCustomizeIntro", "buttonFr");
			ViewGroup viewParent = (ViewGroup)AppsCustomizeIntro.this.getParent();	
			viewParent.removeView(AppsCustomizeIntro.this);
			Settings.setAllAppsFormatting(getContext(),1);	
			AppsCustomizeIntro.instance =null;
			
			pageView.setEnabled(true);	
			tabHost.setEnabled(true);	
					       SharedPreferences sharedPrefs = getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),Context.MODE_PRIVATE);
				    
				     SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putBoolean("AppsCustomizeIntroShown", true);	
					editor.commit();	
				    
		    }
		};	
		buttonFr.setOnClickListener(onClickFR);
		// A tap anywhere on the inflated content, outside buttonAZ, takes the same path as
		// buttonFr.
		view.setOnClickListener(onClickFR);
	addView(view);	
		
	 
		// layout needs the real sizes of this view and the TabHost, which are only known after a
		// layout pass. The listener removes itself first, so it runs once.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
						layout(topMargin);
					}					
				});
		
		parent.addView(this);
		instance = this;
	}
	
	/**
	 * Centers a box of width parentWidth and pads the rest. When this view is wider than tall, the
	 * TabHost height is used as the box width. Example: with a 1920x1080 view and TabHost,
	 * parentWidth is 1080 and lP = (1920-1080)/2 = 420 on each side.
	 */
	private void layout(int t)
	{
		int padP = Utils.getValInDp(getContext(), 5);
		int parentWidth = tabHost.getWidth();
		if(getWidth()>getHeight())
			parentWidth = tabHost.getHeight();
		int lP = (getWidth() - parentWidth)/2;
		int width = parentWidth; 
		// Example: width 1080 and padP 15 give (1080-30)*0.82 = 861.
		int height = (int) ((width - 2*padP)*0.82f);
		int tP = t; 
		int rP = lP;
		// The bottom padding fills what the box and top margin leave. Example: a TabHost height of
		// 1920, a box of 861, 30 of padding and t 100 give 929.
		int  bP = tabHost.getHeight() -height- 2*padP -t;
		
		DragLayer.LayoutParams params = new DragLayer.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
// When this flag is set, the computed bottom padding is replaced by a fixed resource value.
if(getResources().getBoolean(R.bool.allapps_intro_custom_margins))		
{
	bP = Utils.getValInDp(getContext(), getResources().getInteger(R.integer.allapps_intro_bottom_margin));
}

		setPadding(lP + padP,tP + padP,rP + padP,bP + padP); 
		setLayoutParams(params);
		
		setBackground(getResources().getDrawable(R.drawable.allapps_intro_bg));
		Log.d("AppsCustomizeIntro", "parentWidth="+tabHost.getWidth()+"  parentHeight="+tabHost.getHeight()+ " width="+width + "  height="+height );
		// The views stay disabled until one of the click handlers re-enables them.
		tabHost.setEnabled(false);
		pageView.setEnabled(false);

	}
	
	static void showInto(TabHost parent, PagedView pagedView, int t)
	{
		if (instance == null && !parent.getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getBoolean("AppsCustomizeIntroShown", false))
			new AppsCustomizeIntro(parent, pagedView, t);
	}
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		Log.d("AppsCustomizeIntro", "onDetachedFromWindow ");
		  instance =null;
	}
}
