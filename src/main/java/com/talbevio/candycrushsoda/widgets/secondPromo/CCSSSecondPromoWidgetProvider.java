/*
 * Promo widget provider that redraws on each update broadcast and gives inherited code its own
 * class.
 */
package com.talbevio.candycrushsoda.widgets.secondPromo;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.talbevio.widgets.promoIconWidgets.secondPromoWidget.SecondPromoWidgetProvider;

public class CCSSSecondPromoWidgetProvider extends SecondPromoWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The manager and ids are ignored here, since updateWidget receives only the context.
        updateWidget(context);
    }

    @Override
    protected Class<?> getClassName() {
        return CCSSSecondPromoWidgetProvider.class;
    }

}
