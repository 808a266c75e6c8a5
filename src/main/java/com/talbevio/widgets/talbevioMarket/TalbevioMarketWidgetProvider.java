/*
 * Provides an app widget made of one tappable layout. On an update, and on the home-screen-on or
 * screen-on broadcasts, initAppWidget builds a fresh RemoteViews, attaches the click
 * PendingIntent, and pushes the views to every widget id registered under the class name from
 * getClassName. A tap launches the companion market app if it is installed. Otherwise it opens
 * that app's store listing, through the store app's URI scheme when the store package exists, or
 * through a web URL otherwise. onReceive and onUpdate store mContext, which reDrawWidget then
 * reads.
 */
package com.talbevio.widgets.talbevioMarket;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.MPackageManager;
import android.widget.RemoteViews;

import com.talbevio.Utils;
import com.talbevio.launcher.R;

public class TalbevioMarketWidgetProvider extends AppWidgetProvider {
    public final static String TAG = "widget_market";

    public static final String ACTION_HOME_SCREEN_ON = "com.talbevio.launcher.action.HOME_SCREEN_ON";

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive sends standard widget broadcasts on to onUpdate and onDeleted. The two
        // screen-on actions are handled here directly.
        super.onReceive(context, intent);
        mContext = context;
        String action = intent.getAction();

        if (action.equals(ACTION_HOME_SCREEN_ON) || action.equals(Intent.ACTION_SCREEN_ON)) {
            initAppWidget(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        mContext = context;
        initAppWidget(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        if (appWidgetIds != null && appWidgetIds.length == 0) {
        }
    }

    /**
     * Joins the package name with a postfix read from a string resource. For example, package
     * "a.b" with postfix ".W" gives "a.b.W". This name has to match the registered receiver, or
     * getAppWidgetIds returns no ids.
     */
    public static String getClassName(Context context) {
        String classNamePostfix = Utils.getResString("widget_talbevio_market", context);
        String className = context.getPackageName() + classNamePostfix;
        return className;
    }

    /**
     * Pushes the same views to every instance of this widget. Any exception, such as a null ids
     * array, is printed and swallowed.
     */
    private void reDrawWidget(RemoteViews remoteViews) {
        try {
            if (mContext != null) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
                if (appWidgetManager != null) {
                    Log.i(TAG, "reDrawWidget ");
                    String className = getClassName(mContext);
                    int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), className));
                    Log.i(TAG, "reDrawWidget ids=" + ids.length + "  className=" + className);

                    // The subclass hook runs before the views are pushed, so anything it sets is
                    // included in the update.
                    renderWidget(mContext, remoteViews);

                    appWidgetManager.updateAppWidget(ids, remoteViews);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Does nothing here. Overriding it lets a subclass add to the views before reDrawWidget sends
     * them.
     */
    protected void renderWidget(Context context, RemoteViews remoteViews) {

    }


    private void initAppWidget(Context context) {
        // A new RemoteViews is built on each redraw, so the click intent is attached again every
        // time.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_talbevio_market);

        views.setOnClickPendingIntent(R.id.ccs_wdgt_talbevio_market_main_layout, buildButtonPendingIntent(context));

        reDrawWidget(views);
    }


    private static PendingIntent buildButtonPendingIntent(Context context) {
        Intent intent;

        // If the companion app is installed, its launch intent is used.
        if (MPackageManager.isPackageInstalled(context, "com.talbevio.market"))
            intent = context.getPackageManager().getLaunchIntentForPackage("com.talbevio.market");
        else {
            intent = new Intent(Intent.ACTION_VIEW);
            String url = "market://details?id=com.talbevio.market&referrer=utm_source%3D" + context.getPackageName();
            try {
                // getPackageInfo throws when the store app is absent. In that case the web listing
                // URL replaces the store URI, and both carry this package name as the referrer.
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
            } catch (Exception e) {
                url = "https://play.google.com/store/apps/details?id=com.talbevio.market&referrer=utm_source%3D" +
                        context.getPackageName();
            }
            intent.setData(Uri.parse(url));
            // NEW_TASK is added only to the store-listing intent, because it is started from a
            // PendingIntent outside any activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return PendingIntent.getActivity(context, 0, intent, 0);
    }


}
