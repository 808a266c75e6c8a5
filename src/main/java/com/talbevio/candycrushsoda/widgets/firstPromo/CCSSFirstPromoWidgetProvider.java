/*
 * Home-screen widget provider that reuses the base first-promo provider and refreshes through its
 * updateWidget.
 */
package com.talbevio.candycrushsoda.widgets.firstPromo;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.talbevio.widgets.promoIconWidgets.firstPromoWidget.FirstPromoWidgetProvider;

public class CCSSFirstPromoWidgetProvider extends FirstPromoWidgetProvider {


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Ignores the manager and ids and refreshes through the base class.
        updateWidget(context);
    }

    @Override
    protected Class<?> getClassName() {
        // Supplies this subclass's class object to the base provider.
        return CCSSFirstPromoWidgetProvider.class;
    }
}
