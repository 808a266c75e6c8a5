package com.talbevio.candycrushsoda.theme_settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.talbevio.billing.BillingClient;
import com.talbevio.billing.util.IabHelper;
import com.talbevio.billing.util.Inventory;
import com.talbevio.billing.util.Purchase;
import com.talbevio.candycrushsoda.R;
import com.talbevio.launcher.Launcher;
import com.talbevio.settings.Settings;
import com.talbevio.wallpaper.WallpaperSetter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsThemeAgeTest {

    @After
    public void tearDown() {
        BillingClient.getInstance().onDestroy();
        IabHelper.sStore = new Inventory();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String applyText(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tvApply)).getText().toString();
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void theThemeTabAppliesATappedThemeAndSwitchesTheLiveWallpaper() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Launcher.class).setup();
        app.getSharedPreferences("LauncherCustomPrefs", Context.MODE_MULTI_PROCESS).edit()
                .putInt("WallpaperType", Launcher.WallpaperType.STATIC.VALUE).commit();
        // theme 2 is paid: the test's own call puts its purchase in the stand-in's store
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        IabHelper.sStore.addPurchase(new Purchase(BillingClient.PUCHASE_ID + "2", 0));
        ReflectionHelpers.setStaticField(BillingClient.class, "mInstance", null);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

        TextView state = (TextView) settings.findViewById(R.id.wallpaper_state);
        assertEquals("Static", state.getText().toString());
        ListView list = (ListView) settings.findViewById(R.id.lvThemes);
        assertEquals(3, list.getAdapter().getCount());
        View soda = row(list, 0);
        assertEquals("Soda", ((TextView) soda.findViewById(R.id.tvTitle)).getText().toString());
        assertNotNull(((android.widget.ImageView) soda.findViewById(R.id.ivThumbnail)).getDrawable());
        assertEquals("Applied", applyText(list, 0));
        assertEquals("Touch to apply", applyText(list, 2));

        // a static wallpaper: the theme is switched and the static wallpaper of that theme is set
        row(list, 2).findViewById(R.id.llScreenLock).performClick();
        assertEquals(2, WallpaperSetter.getCurrentWallpaperIndex(app));
        assertEquals("bubble", WallpaperSetter.getCurrentWallpaperID(app));
        Intent set = lastBroadcast();
        assertEquals(WallpaperSetter.ACTION_SET_WALLPAPER, set.getAction());
        assertEquals("STATIC", set.getStringExtra("WallpaperType"));
        assertEquals(2, set.getIntExtra("WallpaperID", -1));
        assertEquals("Applied", applyText(list, 2));
        assertEquals("Touch to apply", applyText(list, 0));

        ((Switch) settings.findViewById(R.id.sw_theme_live)).setChecked(true);
        assertEquals("Live", state.getText().toString());
        assertEquals("LIVE", lastBroadcast().getStringExtra("WallpaperType"));
    }
}
