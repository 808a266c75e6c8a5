/*
 * Screenless activity that records a tracking event, opens a fixed web page in whichever app
 * handles view intents, then closes at once.
 */
package com.talbevio.candycrushsoda.widgets.kings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talbevio.analytics.TrackingHelper;

public class KingWidgetActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startIntent(this);
		// Finishing right after the launch leaves this activity off the back stack.
		finish();
	}
	
	private void startIntent(Context context) {
		TrackingHelper.send(context, "Kings Events", "King.com");
		// If no app can view the link, startActivity throws and the empty catch leaves the page
		// unopened.
		try {
			Uri uri = Uri.parse("https://king.com/");
			Intent pageUrl = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(pageUrl);
		}
		catch (Exception e) {}
	}
}
