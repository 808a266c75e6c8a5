/*
 * A frame that sizes itself to 0.8 of its width on first layout and then fills itself with an
 * inflated ad card. The card's views go to FBAudience when the use_facebook boolean resource is
 * set, otherwise to ApplovinLibrary, which fills them from its cached ads.
 */
package com.talbevio.advertising;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbevio.launcher.R;
import com.facebook.ads.MediaView;

public class AdsView extends FrameLayout {

    TextView newsMore;
    
    public AdsView(Context context) {
        super(context);
        // The width is only known after layout, so the height and content wait for the first
        // global layout; the listener removes itself so this runs once and the relayout it
        // triggers does not repeat it.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	getViewTreeObserver().removeOnGlobalLayoutListener(this);
        		// By the first layout the view sits in a parent, so its layout params are present
        		// to be resized.
        		ViewGroup.LayoutParams lp = AdsView.this.getLayoutParams();
        		int height = getHeight(getWidth());
        		lp.height = height;
        		setLayoutParams(lp);
        		View v = initView(getWidth());
        		addView(v);
            }
        });
    }
    
    /**
     * A width of 500 px gives a height of 400.
     */
    public static int getHeight(int width) {
    	final float SCALE = 0.8f;
		return (int)(width * SCALE);
    }

    public boolean isLoaded() {
		return true;
    }
	
	public void clear() {
	}
	
    public void load(int width) {
    }   

    protected View initView(int width) {
    	
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );        
        
        // Inflated without a parent, so the root layout attributes of ads_item are dropped and it
        // is added with FrameLayout defaults.
        View mContentView = inflater.inflate(R.layout.ads_item, null);
        
        final ImageView newsIcon 	= (ImageView) mContentView.findViewById(R.id.newsIcon);
        final TextView newsTitle 	= (TextView) mContentView.findViewById(R.id.newsTitle);
        final TextView newsTitle2 	= (TextView) mContentView.findViewById(R.id.newsTitle2);
        // Kept in a field, unlike the other card views.
        newsMore  	= (TextView) mContentView.findViewById(R.id.newsMore);
        ProgressBar bar = (ProgressBar)mContentView.findViewById(R.id.progressBar);
        View bottom  	= mContentView.findViewById(R.id.bottomLayout);
        View placeholder = mContentView.findViewById (R.id.placeholder);
        View adsBadge = mContentView.findViewById(R.id.ads_badge);
        
        if (getContext().getResources().getBoolean(R.bool.use_facebook)) {
            FBAudience.getInstance().setView((MediaView)mContentView.findViewById(R.id.native_ad_media), bar, newsIcon, newsTitle, newsTitle2, newsMore, bottom, placeholder, adsBadge);
        } else {
            // The media view only serves the Facebook path, so it is hidden here.
            mContentView.findViewById(R.id.native_ad_media).setVisibility(View.GONE);
            
            ApplovinLibrary.setView(newsIcon, newsTitle, newsTitle2, newsMore, bottom, placeholder, bar, adsBadge);
        }
        
        return mContentView;
    }
    
}
