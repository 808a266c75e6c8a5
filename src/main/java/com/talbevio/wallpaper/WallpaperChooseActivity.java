/*
 * Setup screen where the user picks a live or a static wallpaper; the choice is broadcast with
 * ACTION_SET_WALLPAPER and the activity closes, while Back is ignored so it can't be left without
 * choosing.
 */
package com.talbevio.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.launcher.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Wallpaper choose activity.
 */
public class WallpaperChooseActivity extends Activity
{

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		Log.d( "WallpaperChooseActivity", "WallpaperChooseActivity()" );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.launcher_settings_wallpaper_choose );
		
		// Both the portrait lock and the status and navigation bar tinting are switched on by
		// boolean resources, with the tint colours also read from resources.
		if( this.getResources().getBoolean(R.bool.choose_screen_force_portrait))
		{
			this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}
		
		if( this.getResources().getBoolean(R.bool.tint_usage))
		{

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);

			tintManager.setStatusBarTintColor(getResources().getColor(R.color.tint_top_color));
			tintManager.setNavigationBarTintColor(getResources().getColor(R.color.tint_bottom_color));
		}
	}

	/**
	 * Builds the broadcast from the clicked view's ID and records the choice through
	 * TrackingHelper, passing true for static. A view matching neither ID still sends the
	 * broadcast and finishes, only without the type and ID extras.
	 */
	public void setType( View view )
	{
		Intent intent = new Intent();

		intent.putExtra( "ContinueSetup", true );
		intent.putExtra( "PackageName", this.getPackageName() );

		if( view.getId() == R.id.wallpaper_set_live )
		{
			intent.putExtra( "WallpaperType", "LIVE" );
			intent.putExtra( "WallpaperID", 0 );
			
			TrackingHelper.wallpaperSetOnSetup(this,false);
		}
		else if( view.getId() == R.id.wallpaper_set_static )
		{
			intent.putExtra( "WallpaperType", "STATIC" );
			intent.putExtra( "WallpaperID", 0 );
			
			TrackingHelper.wallpaperSetOnSetup(this,true);
		}

		intent.setAction( WallpaperSetter.ACTION_SET_WALLPAPER );

		sendBroadcast( intent );
		Log.d( "WallpaperChooseActivity", "setType v.getId()=" + view.getId() );

		finish();
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored; the user has to pick a wallpaper type.
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

}
