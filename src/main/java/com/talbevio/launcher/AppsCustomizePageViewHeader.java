/*
 * A horizontal strip of category labels, one fixed-width slot per AppCategory.ALL_CATEGORY entry.
 * It slides so the selected label is centered, grows that label and switches it to the selected
 * color, while the previous label shrinks and fades back. Only the constructor that takes attrs
 * builds the strip. moveToCategory checks the index and calls startAnimation, which keeps
 * lastCategory and lastPos so each slide starts where the last one ended. If moveToCategory ran
 * before the first layout, while getWidth() was still zero, the global layout listener repeats it
 * with the real width. Otherwise lastCategory is still -1 and the repeat returns early.
 */
package com.talbevio.launcher;

import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevio.Utils;
import com.talbevio.canvas_components.TextViewWithFontStroke;
import com.talbevio.canvas_components.Typefaces;
import com.talbevio.launcher.categories.AppCategory;

public class AppsCustomizePageViewHeader extends FrameLayout {

	public static final int Height = 45;

	Integer colorNormal;
	Integer colorSelect;
	boolean active = false;
	private Context mContext;
	public AppsCustomizePageViewHeader(Context context) {
		super(context);
		
		// This constructor sets only the two colors. textViews, linearLayout and mContext are left
		// unset.
		colorNormal = 0x88ffffff;
		colorSelect = Color.WHITE;
		}
	
	final float maxScale = 1.0f;
	/**
	 * Labels rest at half size. The 0.5 also subtracted in startScaleAnimation gives unselected
	 * labels no vertical shift.
	 */
	final float normalScale = 0.5f;


	
	int maxWidth;
	LinearLayout linearLayout;
	TextView[] textViews;
	
	public AppsCustomizePageViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;     
		colorNormal = getResources().getColor(R.color.allapps_header_text_color_normal);
		colorSelect = getResources().getColor(R.color.allapps_header_text_color_selected);
 
		textViews = new TextView[AppCategory.ALL_CATEGORY.length];
		maxWidth = Utils.getValInDp(getContext(),120);
		linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The strip is sized so that every label gets a full slot even when the header is
		// narrower. Example: 6 categories at a maxWidth of 360 px give 2160 px.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(maxWidth*AppCategory.ALL_CATEGORY.length, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.LEFT; // in either direction: startAnimation's shift counts from the left edge
		addView(linearLayout, params);   
		setBackgroundColor(getResources().getColor(R.color.allapps_header_bg_color));
			    
		for(int i = 0 ; i < AppCategory.ALL_CATEGORY.length  ;i++)
		{
				AppCategory category = AppCategory.ALL_CATEGORY[i];	
				TextView textView = getTextView(i, category);
				LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsText.gravity = Gravity.CENTER;
				// A raw pixel value, not converted through getValInDp.
				paramsText.bottomMargin = -10;
				linearLayout.addView(textView, paramsText);   
 				// Each label starts at maxScale and animates down to normalScale, so all of them
 				// begin unselected.
 				startScaleAnimation(textView,  maxScale, normalScale);
				textViews[i] = textView;
		}

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
						Log.i("ViewHeader", "addOnGlobalLayoutListener");
						moveToCategory(lastCategory);
					}					
				});
  
		
		LinearLayout line = new LinearLayout(context);
		line.setBackgroundColor( getResources().getColor(R.color.allapps_header_line_color));
		FrameLayout.LayoutParams paramsLine = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getInteger(R.integer.allapps_header_line_size));
		paramsLine.gravity = Gravity.BOTTOM;
		addView(line, paramsLine);
		
		Log.i("ViewHeader", "AppsCustomizePageViewHeader");
	}
	
	
	private TextView getTextView(int i, AppCategory category) {
		TextViewWithFontStroke textV = new TextViewWithFontStroke(getContext());
		// The tag holds the category index, which matches the label's slot in textViews.
		textV.setTag(i);
		textV.setTextSize(getResources().getInteger(R.integer.allapps_header_text_size));
		textV.setTextColor(  colorNormal );
		textV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		String s = getContext().getString(category.getResStringId());
		textV.setText(s);
		textV.setStroke(getResources().getBoolean(R.bool.allapps_header_text_use_stroke));
		textV.setStrokeSize(getResources().getInteger(R.integer.allapps_header_text_border_size));
		textV.setStrokeColor(getResources().getColor(R.color.allapps_header_text_border_color_normal));
		String fontName = getResources().getString(R.string.allapps_header_text_font);
		textV.setMaxLines(1);
		textV.setEllipsize(TextUtils.TruncateAt.END);
		// An empty font name keeps the default typeface.
		if(fontName != null && !fontName.equals(""))
			textV.setTypeface(Typefaces.get(getContext(), fontName));
		return textV;
	}

	/**
	 * -1 means no label is selected yet.
	 */
	int lastCategory = -1;
	
	

    public void moveToCategory(int index) {
		Log.i("ViewHeader", "moveToCategory categoryIndex=" + index);
		if(index < 0 || index >= AppCategory.ALL_CATEGORY.length) 
			return;
		startAnimation(index); 
    }

	/**
	 * The translation reached by the last slide. It starts at 0, so the first slide starts from
	 * the layout position.
	 */
	private float lastPos;
	
	private void startAnimation(int categoryIndex) {
		int x = categoryIndex;
		// In RTL the slot is mirrored: with 5 categories, index 0 maps to slot 4.
		if(getLayoutDirection() == LAYOUT_DIRECTION_RTL)
			x =  textViews.length - 1 - categoryIndex; 
		
		// Shift that centers slot x. Example: width 1080, maxWidth 360 and x 2 give 540-180-720 =
		// -360, so the slot spanning 720..1080 is drawn at 360..720.
		int curPos = getWidth()/2 - maxWidth/2 - x*maxWidth;
 		Log.i("ViewHeader", "startAnimation="+categoryIndex + " linearLayout.getX()="+linearLayout.getX() + " shift="+curPos);

		long duration = 600;
		  
		 // Only a valid, different previous label is shrunk and faded. Reselecting the same index
		 // skips this step.
		 if(this.lastCategory >=0 && categoryIndex != this.lastCategory && lastCategory< textViews.length)
		  {
		  	  Log.i("ViewHeader", "startAnimation animScaleDown lastCategory="+lastCategory);
			  
			  startScaleAnimation(textViews[lastCategory], maxScale, normalScale);
			  
			  startColorAnimation(textViews[lastCategory], colorSelect, colorNormal);
		  }
		 
		TranslateAnimation anim = new TranslateAnimation(lastPos, curPos, 0, 0);
		anim.setDuration(duration );
		// A view animation moves only the drawing and not the view's position, so fillAfter keeps
		// the strip drawn at curPos after the animation ends.
		anim.setFillAfter(true);
		lastPos = curPos;
		linearLayout.startAnimation(anim);

		 if(categoryIndex != -1)
		  { 
		  	Log.i("ViewHeader", "startAnimation animScaleUP categoryIndex="+categoryIndex);
			if(categoryIndex < textViews.length )
			{
				startScaleAnimation(textViews[categoryIndex], normalScale, maxScale);
				startColorAnimation(textViews[categoryIndex], colorNormal, colorSelect);
			    }
		  }
		  lastCategory = categoryIndex;
			
	}
	
	private void startColorAnimation(final TextView textView,int colorFrom,  int colorTo) {
		// ArgbEvaluator blends each color channel. No duration is set, so ValueAnimator's default
		// applies instead of the 600 ms used for the slide.
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				if(textView != null)
					textView.setTextColor(  (Integer)animator.getAnimatedValue()  );
			}
		});
		colorAnimation.start();
	}
	private void startScaleAnimation(final View view,float scaleFrom,float scaleTo) {
		ValueAnimator scaleAnimation = ValueAnimator.ofObject(new FloatEvaluator(), scaleFrom, scaleTo);
		scaleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				if(view != null)
				{
					float scale = (Float) animator.getAnimatedValue();
					view.setScaleX(scale);
					view.setScaleY( scale );
					// shift the view up as it grows so the text stays near the bottom line
					float curSizeScroll =(((view.getHeight()*1f*(view.getScaleY()-0.5f))));
					// Example: a 60 px label at scale 1.0 gives 60*0.5 = 30, so it moves up 9 px.
					// At 0.5 it doesn't move.
					view.setTranslationY(	-curSizeScroll*0.3f	);
				}
			}
		});
		scaleAnimation.start();
	}
}
