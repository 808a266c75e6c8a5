/*
 * Embeds a libGDX application in an Android fragment, with a listener that only writes each
 * lifecycle callback to the log under the "GDX" tag; nothing is drawn.
 */
package com.talbevio.wallpaper;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

public class LockScreenFragment extends AndroidFragmentApplication
{
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState )
	{
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		// initializeForView builds the rendering view, binds the listener to it with a default
		// configuration, and returns it as the fragment's whole content.
		View gameView = initializeForView( new ApplicationListener() {

			@Override
			public void resume()
			{
				Log.i( "GDX", "resume");
			}

			@Override
			public void resize( int width, int height )
			{
				Log.i( "GDX", "resize");
			}

			@Override
			public void render()
			{
				// Runs once per frame, so this logs continuously while the view is active.
				Log.i( "GDX", "render");
			}

			@Override
			public void pause()
			{
				Log.i( "GDX", "pause");
			}

			@Override
			public void dispose()
			{
				Log.i( "GDX", "dispose");
			}

			@Override
			public void create()
			{
				Log.i( "GDX", "create");
			}
		}, cfg );

		return gameView;
	}
}
