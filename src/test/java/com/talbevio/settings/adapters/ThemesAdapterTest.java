package com.talbevio.settings.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevio.billing.BillingClient;
import com.talbevio.billing.util.IabHelper;
import com.talbevio.billing.util.Inventory;
import com.talbevio.billing.util.Purchase;
import com.talbevio.billing.util.SkuDetails;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.LauncherAppState;
import com.talbevio.launcher.R;
import com.talbevio.settings.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThemesAdapterTest {

    @After
    public void tearDown() {
        BillingClient.getInstance().onDestroy();
        IabHelper.sStore = new Inventory();
        IabHelper.sCheckout = new Inventory();
    }

    private static String applyText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvApply)).getText().toString();
    }

    // the theme tab, with the live wallpaper on and the store selling theme 1
    private static ListView openThemes(Application app) {
        Robolectric.buildActivity(Launcher.class).setup();
        app.getSharedPreferences("LauncherCustomPrefs", Context.MODE_MULTI_PROCESS).edit()
                .putInt("WallpaperType", Launcher.WallpaperType.LIVE.VALUE).commit();
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        IabHelper.sStore.addSkuDetails(new SkuDetails(BillingClient.PUCHASE_ID + "1", "$0.99"));
        ReflectionHelpers.setStaticField(BillingClient.class, "mInstance", null);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        return (ListView) settings.findViewById(R.id.lvThemes);
    }

    @Test
    public void aRowShowsAppliedThePriceOfAnUnboughtThemeOrTouchToApplyOnceBought() {
        ListView list = openThemes(RuntimeEnvironment.getApplication());

        assertEquals("Applied", applyText(list, 0));
        assertEquals("$0.99", applyText(list, 1));
        assertEquals("Touch to apply", applyText(list, 2));

        IabHelper.sStore.addPurchase(new Purchase(BillingClient.PUCHASE_ID + "1", 0));
        assertEquals("Touch to apply", applyText(list, 1));
    }

    @Test
    public void aTapOnAnUnboughtPaidThemeBuysItAndOnlyABoughtOneSwitches() {
        Application app = RuntimeEnvironment.getApplication();
        ListView list = openThemes(app);
        View row = list.getAdapter().getView(1, null, list);
        SharedPreferences prefs = app.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_MULTI_PROCESS);

        // the stand-in's purchase ends cancelled: nothing applied, the price still shown
        row.findViewById(R.id.llScreenLock).performClick();
        assertEquals(0, prefs.getInt("Launcher.AGE_THEME_POSITION", 0));
        assertEquals("$0.99", applyText(list, 1));

        // bought: the purchase-finished path switches to theme 1
        IabHelper.sCheckout.addPurchase(new Purchase(BillingClient.PUCHASE_ID + "1", 0));
        row.findViewById(R.id.llScreenLock).performClick();
        assertEquals(1, prefs.getInt("Launcher.AGE_THEME_POSITION", 0));
        assertEquals(0, BillingClient.getInstance().getPuchaseState(1));
    }
}
