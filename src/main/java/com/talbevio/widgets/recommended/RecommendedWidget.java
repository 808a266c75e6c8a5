/*
 * Shows up to four recommended apps in a home-screen widget, each as an icon with a download
 * badge, a label and a tap that opens ActivityRecommended for that package. The update, enabled
 * and restored broadcasts, onUpdate, the home-screen-on action and screen-on all call
 * updateWidget. It builds RemoteViews through getRemoteView, pushes them to every widget id of
 * this provider and restarts a seven-minute Timer. The four picks live in static fields shared by
 * every provider instance and by other callers of getRemoteView. They are drawn once while a slot
 * is empty and are redrawn only by the timer, and mContext must be set before updateWidget runs.
 */
package com.talbevio.widgets.recommended;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.talbevio.Utils;
import com.talbevio.launcher.DeviceProfile;
import com.talbevio.launcher.FastBitmapDrawable;
import com.talbevio.launcher.LauncherAppState;
import com.talbevio.launcher.R;
import com.talbevio.launcher.recommended.RecommendedApp;
import com.talbevio.launcher.recommended.RecommendedLibrary;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendedWidget extends AppWidgetProvider {
	public static final String TAG = "widget_recommended";
	public static final String ACTION_HOME_SCREEN_ON = "com.talbevio.launcher.action.HOME_SCREEN_ON";
	/**
	 * Serves as both the first delay and the period in initUpdater, so the first re-pick comes one
	 * full period after each updateWidget.
	 */
	public static final int delayUpdate = 420000; // 7 minutes

	/**
	 * Static so a later provider instance can cancel the schedule started by an earlier one; each
	 * initUpdater call cancels the old Timer before creating a new one, leaving only the latest
	 * schedule live.
	 */
	protected static Timer timer;
	protected static boolean timerStoped = false;
	protected static boolean waitLoading = true;
	private static long lastUpdate = 0;
	/**
	 * Once all four are non-null, getRemoteView reuses them on every redraw; only the timer task
	 * calls updateRecommendedApp again to replace them.
	 */
	protected static RecommendedApp recommendedApp1 = null;
	protected static RecommendedApp recommendedApp2 = null;
	protected static RecommendedApp recommendedApp3 = null;
	protected static RecommendedApp recommendedApp4 = null;
	/**
	 * Set on each broadcast; the timer task's runnable reads it from the instance that created the
	 * task.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		// For an update broadcast that carries widget ids, the base class dispatches to onUpdate,
		// so updateWidget can run there as well as in the branch below.
		super.onReceive(context, intent);

		mContext = context;
		final String action = intent.getAction();

		Log.i(TAG, "onReceive action=" + action);

		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {

		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			updateWidget(true);
		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
			updateWidget(true);
		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_RESTORED)) {
			updateWidget(true);
		} else if (action.equals(ACTION_HOME_SCREEN_ON)) {
			// The flag does not change the output: updateWidget always renders with widget set to
			// true.
			updateWidget(false);
		} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				updateWidget(false);
		}
	}

	/**
	 * Draws up to four distinct apps without replacement, then replaces any slot that is null or
	 * not loaded with the predefined app at the same position, so getPreDefined must return at
	 * least four entries. With fewer than four recommended apps, the later slots keep whatever
	 * they held before the call.
	 */
	private static void updateRecommendedApp(Context context) {
		waitLoading = false;
		ArrayList<RecommendedApp> list = RecommendedLibrary.getInstance()
				.getAllRecommended();
		ArrayList<RecommendedApp> predefineList = RecommendedLibrary
				.getInstance().getPreDefined(context);

		ArrayList<Integer> avalibleIndexes = new ArrayList<Integer>(
				list.size());

		for (int i = 0; i < list.size(); i++)
			avalibleIndexes.add(i);
		Random rnd = new Random();
		int randIndex1 = 0;
		int randIndex2 = 0;
		int randIndex3 = 0;
		int randIndex4 = 0;
		if (avalibleIndexes.size() > 0) {
			// Example with five apps: avalibleIndexes is [0,1,2,3,4]; drawing 2 takes app 2 and
			// leaves [0,1,3,4]; drawing 2 again now takes app 3.
			randIndex1 = rnd.nextInt(avalibleIndexes.size());
			recommendedApp1 = list.get(avalibleIndexes.get(randIndex1));
			// randIndex1 is an int, so this removes by position rather than by value, which keeps
			// the drawn app out of later draws.
			avalibleIndexes.remove(randIndex1);
		}
		if (avalibleIndexes.size() > 0) {
			randIndex2 = rnd.nextInt(avalibleIndexes.size());
			recommendedApp2 = list.get(avalibleIndexes.get(randIndex2));
			avalibleIndexes.remove(randIndex2);
		}
		if (avalibleIndexes.size() > 0) {
			randIndex3 = rnd.nextInt(avalibleIndexes.size());
			recommendedApp3 = list.get(avalibleIndexes.get(randIndex3));
			avalibleIndexes.remove(randIndex3);
		}
		if (avalibleIndexes.size() > 0) {
			randIndex4 = rnd.nextInt(avalibleIndexes.size());
			recommendedApp4 = list.get(avalibleIndexes.get(randIndex4));
			avalibleIndexes.remove(randIndex4);
		}
		// The logged values are positions within the shrinking list of available indexes, not
		// indexes into list.
		Log.d(TAG, "initAppWidget size=" + list.size() + " randIndex1="
				+ randIndex1 + " randIndex2=" + randIndex2 + " randIndex3="
				+ randIndex3 + " randIndex4=" + randIndex4);
		// fall back to the predefined apps when nothing is picked or not loaded yet
		if (recommendedApp1 == null
				|| ((recommendedApp1 != null) && !recommendedApp1.isLoaded()))
			recommendedApp1 = predefineList.get(0);
		if (recommendedApp2 == null
				|| ((recommendedApp2 != null) && !recommendedApp2.isLoaded()))
			recommendedApp2 = predefineList.get(1);
		if (recommendedApp3 == null
				|| ((recommendedApp3 != null) && !recommendedApp3.isLoaded()))
			recommendedApp3 = predefineList.get(2);
		if (recommendedApp4 == null
				|| ((recommendedApp4 != null) && !recommendedApp4.isLoaded()))
			recommendedApp4 = predefineList.get(3);
	}

	private void initUpdater() {
		// Created on the thread that calls this method, the receiver's main thread, so work posted
		// from the Timer's background thread runs there rather than on the Timer thread.
		final Handler handler = new Handler();

		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Log.i(TAG, "TimerTask run");
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "TimerTask handler run");

						updateRecommendedApp(mContext);
						// updateWidget calls initUpdater again, so each tick cancels this Timer
						// and schedules a fresh one whose first run is another full period away.
						updateWidget(true);
					}
				});
			}
		};

		if (timer == null) {
			timer = new Timer();
		} else {
			// A cancelled Timer accepts no new tasks, so a new one is always created after
			// cancelling.
			timer.cancel();
			timer = new Timer();
		}
		timer.scheduleAtFixedRate(task, delayUpdate, delayUpdate);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		mContext = context;
		updateWidget(true);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		if (appWidgetIds != null && appWidgetIds.length == 0) {
		}
	}

	/**
	 * Concatenates the package name with the string Utils.getResString returns for the key
	 * "widget_recommended"; reDrawWidget uses the result as the class part of the widget's
	 * ComponentName.
	 */
	public static String getClassName(Context context) {
		String classNamePostfix = Utils.getResString("widget_recommended", context);
		String className = context.getPackageName() + classNamePostfix;
		return className;
	}

	/**
	 * Sends the same views to every widget id registered for that component; any exception is
	 * printed and swallowed, leaving the widget showing its previous content.
	 */
	private void reDrawWidget(RemoteViews remoteViews) {
		try{
			if (mContext != null) {
				AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
				if (manager != null) {
					Log.i(TAG, "reDrawWidget ");
					String className = getClassName(mContext);
					int[] ids = manager.getAppWidgetIds(new ComponentName(
							mContext.getPackageName(), className));
					Log.i(TAG,
							"reDrawWidget ids=" + ids.length + "  className="
									+ className);

					manager.updateAppWidget(ids, remoteViews);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	private void updateWidget(boolean fromWidget) {
		RemoteViews remoteViews = getRemoteView(mContext,
				R.layout.widget_recommended, true);
		reDrawWidget(remoteViews);
		// The timer is rescheduled on every call, so frequent screen-on broadcasts keep pushing
		// the next automatic re-pick back by a full period.
		initUpdater();
	}

	public static RemoteViews getRemoteView(Context context, int layoutID,
			boolean widget) {
		Log.i(TAG, "getRemoteView");
		// Create the view to be shown on the home screen
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				layoutID);

		// True only before the first pick, since updateRecommendedApp fills every slot from the
		// predefined list when needed; later calls skip it.
		if (recommendedApp1 == null || recommendedApp2 == null
				|| recommendedApp3 == null || recommendedApp4 == null) {
			updateRecommendedApp(context);
		}
		// The first argument, 0 to 3, is the slot index used for the click request code.
		updateImages(0, context, remoteViews, recommendedApp1,
				R.id.iconLayout1, R.id.imageIcon1, R.id.label1, widget);
		updateImages(1, context, remoteViews, recommendedApp2,
				R.id.iconLayout2, R.id.imageIcon2, R.id.label2, widget);
		updateImages(2, context, remoteViews, recommendedApp3,
				R.id.iconLayout3, R.id.imageIcon3, R.id.label3, widget);
		updateImages(3, context, remoteViews, recommendedApp4,
				R.id.iconLayout4, R.id.imageIcon4, R.id.label4, widget);

		return remoteViews;
	}

	/**
	 * If the app, its icon and the launcher grid are available, it draws a badged icon sized to
	 * the cell, sets the label and click intent and shows the slot; otherwise the slot is set to
	 * GONE.
	 */
	private static void updateImages(int index, Context context,
			RemoteViews remoteViews, RecommendedApp recommendedApp,
			int idLayout, int idICon, int idLAbel, boolean widget) {
		if (remoteViews != null) {

			boolean updated = false;
			LauncherAppState app = LauncherAppState.getInstance();

			Log.d(TAG, "recommendedApp=" + recommendedApp + "  idLayout="
					+ idLayout);
			if (recommendedApp != null
					&& recommendedApp.getIcon() != null && app != null
					&& app.getDynamicGrid() != null) {

				DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();

				int height = grid.cellHeightPx;

				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				int iconSize = am.getLauncherLargeIconSize();

				int padding = Utils.getValInDp(context, 4);
				int shift = Utils.getValInDp(context, 29);

				// Outside the widget, a fixed 65dp height and a 26dp shift replace the cell height
				// and the 29dp shift.
				if (!widget) {
					height = Utils.getValInDp(context, 65);
					shift = Utils.getValInDp(context, 26);
				}

				Log.d(TAG, "1 height=" + height + " iconSize=" + iconSize
						+ " shift=" + shift);
				// Example: a cell height of 180 px, a launcher icon size of 144 px and a shift of
				// 58 px give 180 < 202, so iconSize becomes 122 and iconSize plus shift equals the
				// cell height.
				if (height < (iconSize + shift)) {
					iconSize = height - shift;
					Log.d(TAG, "2 height=" + height + " iconSize=" + iconSize
							+ " shift=" + shift);
				}

				// it should be bitmap
				Bitmap bm = ((FastBitmapDrawable) recommendedApp.getIcon())
						.getBitmap();

				if (bm != null) {

					// Scale the bitmap if needed

					Bitmap resultBitmap = Bitmap.createBitmap(iconSize
							+ padding, iconSize, Bitmap.Config.ARGB_8888);

					Canvas canvas = new Canvas(resultBitmap);
					BitmapDrawable downloadDrawable = (BitmapDrawable) context
							.getResources().getDrawable(
									R.drawable.ico_ad_download);

					Bitmap downloadIcon = downloadDrawable.getBitmap();
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					paint.setDither(true);

					// The icon fills a square inset by padding on the left, top and right and
					// reaching the bottom edge. With iconSize 122 and padding 8, the bitmap is 130
					// by 122 and the icon spans 8 to 122 on both axes, a 114 px square.
					canvas.drawBitmap(bm, null, new Rect(padding, padding,
							resultBitmap.getWidth() - padding, resultBitmap
									.getHeight()), paint);
					// The badge keeps its own size and sits in the top-right corner, over the
					// icon.
					canvas.drawBitmap(downloadIcon, resultBitmap.getWidth()
							- downloadIcon.getWidth(), 0, paint);

					remoteViews.setImageViewBitmap(idICon, resultBitmap);
					remoteViews.setTextViewText(idLAbel,
							recommendedApp.getText());

					remoteViews.setOnClickPendingIntent(idLayout,
							buildButtonPendingIntent(index, context,
									recommendedApp.getPackageId(), widget));
					remoteViews.setViewVisibility(idLayout, View.VISIBLE);
					updated = true;
				}
			}

			// A missing app, icon, grid or bitmap hides the slot, so the layout shows only the
			// apps that could be drawn.
			if (!updated)
				remoteViews.setViewVisibility(idLayout, View.GONE);
		}
	}

	/**
	 * Request codes keep the PendingIntents apart: widget slots use 10 to 13 and other callers 0
	 * to 3, so slot 2 from the widget uses 12. Intents that differ only in extras match the same
	 * PendingIntent, so without distinct codes FLAG_UPDATE_CURRENT would overwrite every slot's
	 * packageName with the last one set.
	 */
	public static PendingIntent buildButtonPendingIntent(int index,
			Context context, String packageName, boolean widget) {

		Intent intent = new Intent(context, ActivityRecommended.class);

		intent.setAction(Intent.ACTION_VIEW);

		// reuse a running instance of the activity instead of stacking a new one
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra("packageName", packageName);
		intent.putExtra("fromWidget", widget);

		return PendingIntent.getActivity(context,
				widget ? index + 10 : index, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
