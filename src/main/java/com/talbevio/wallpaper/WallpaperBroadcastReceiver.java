/*
 * Turns broadcasts carrying WallpaperSetter actions into calls on the renderer it was built with:
 * page scroll, page snap, blur, wallpaper type and character animation state. Missing int extras
 * default to 0, a missing blur flag to false and a missing animation flag to true; actions
 * matching none of the five are ignored.
 */
package com.talbevio.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WallpaperBroadcastReceiver extends BroadcastReceiver {

	WallpaperBroadcastReceiver(WallpaperRendererLibGdx listener) {
		mListener = listener;
	}

	private final WallpaperRendererLibGdx mListener;

	@Override
	public void onReceive( Context context, Intent intent )
	{

		if( intent.getAction().equals( WallpaperSetter.ACTION_PAGE_SCROLL ) )
		{
			int pageIndex = intent.getIntExtra( WallpaperSetter.EXTRA_PAGE_INDEX, 0 );
			int pageCount = intent.getIntExtra( WallpaperSetter.EXTRA_PAGE_COUNT, 0 );
			// The renderer is only called when one was given; with a null listener each action
			// does nothing.
			if( mListener != null )
			{
				mListener.onPageChanged( pageIndex, pageCount );
			}
		}
		else if( intent.getAction().equals( WallpaperSetter.ACTION_PAGE_SNAP ) )
		{
			int pageIndex = intent.getIntExtra( WallpaperSetter.EXTRA_PAGE_INDEX, 0 );
			int pageCount = intent.getIntExtra( WallpaperSetter.EXTRA_PAGE_COUNT, 0 );
			
			if( mListener != null )
			{
				mListener.onPageSnap( pageIndex, pageCount );
			}
		}	
		else if( intent.getAction().equals( WallpaperSetter.ACTION_BLUR ) )
		{
			boolean blur = intent.getBooleanExtra( WallpaperSetter.EXTRA_BLUR, false );
			
			if( mListener != null )
			{
				mListener.setBlur( blur );
			}
		}
		else if( intent.getAction().equals( WallpaperSetter.ACTION_WALLPAPER_TYPE ) )
		{
			// If the extra is absent the ID is null and is passed to reInit as it is.
			String wallpaperID = intent.getStringExtra( WallpaperSetter.EXTRA_WALLPAPER_TYPE );
			Log.i("wallpaper_render","changed type="+wallpaperID);
			
			if( mListener != null )
			{
				mListener.reInit(wallpaperID);
			}
		}
		else if( intent.getAction().equals( WallpaperSetter.ACTION_WALLPAPER_CHAR_ANIMATED ) )
		{
			boolean state = intent.getBooleanExtra( WallpaperSetter.EXTRA_WALLPAPER_CHAR_STATE, true );
			Log.i("wallpaper_render","changed animation state=="+state);
			
			if( mListener != null )
			{
				mListener.setAnimationState(state);
			}
		}
	}


}
