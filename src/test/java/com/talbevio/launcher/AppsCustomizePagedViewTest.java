package com.talbevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talbevio.launcher.allapps.AllAppsListView;
import com.talbevio.settings.Settings;
import com.talbevio.wallpaper.WallpaperSetter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppsCustomizePagedViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Launcher launcher;

    @Before
    public void setUp() {
        addApp("org.zebra", "Zebra", ApplicationInfo.CATEGORY_GAME);
        addApp("org.apple", "Apple", ApplicationInfo.CATEGORY_GAME);
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
    }

    private void addApp(String packageName, String title, int category) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = title;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.category = category;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    private AppsCustomizePagedView openAllApps() {
        launcher.getHotseat().findViewById(R.id.all_apps_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AppsCustomizePagedView) launcher.findViewById(R.id.apps_customize_pane_content);
    }

    // the icons of a page's first row, as its list shows them
    private ViewGroup firstRow(AppsCustomizePagedView pages, int page) {
        ListView list = (ListView) ((AllAppsListView) pages.getPageAt(page)).getChildOnPageAt(0);
        ListAdapter adapter = list.getAdapter();
        return (ViewGroup) adapter.getView(0, null, list);
    }

    private static String titles(ViewGroup row) {
        ArrayList<CharSequence> titles = new ArrayList<CharSequence>();
        for (int i = 0; i < row.getChildCount(); i++) {
            titles.add(((PagedViewIcon) row.getChildAt(i)).getText());
        }
        return titles.toString();
    }

    // the blur last sent to the live wallpaper, or null
    private Boolean lastBlur() {
        Boolean blur = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (WallpaperSetter.ACTION_BLUR.equals(sent.getAction())) {
                blur = sent.getBooleanExtra(WallpaperSetter.EXTRA_BLUR, false);
            }
        }
        return blur;
    }

    @Test
    public void allAppsButtonOpensCategoryPagesWhoseIconsStartTheirApps() {
        Settings.getSharedPrefs(context).edit().putBoolean("AppsCustomizeIntroShown", true).commit();
        AppsCustomizePagedView pages = openAllApps();
        View pane = launcher.findViewById(R.id.apps_customize_pane);
        assertEquals(View.VISIBLE, pane.getVisibility());
        assertEquals(7, pages.getPageCount());
        assertEquals(Boolean.TRUE, lastBlur());

        AppsCustomizePageViewHeader header = (AppsCustomizePageViewHeader) launcher.findViewById(R.id.apps_customize_header);
        assertEquals(1, header.lastCategory);
        pages.setCurrentItem(2);
        assertEquals(2, header.lastCategory);
        ViewGroup games = firstRow(pages, 2);
        assertEquals("[Apple, Zebra, , ]", titles(games));

        games.getChildAt(1).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("org.zebra/.Main", started.getComponent().flattenToShortString());

        Settings.setAllAppsFormatting(context, 1);
        launcher.onBackPressed();
        assertEquals(View.GONE, pane.getVisibility());
        assertEquals(Boolean.FALSE, lastBlur());
        openAllApps();
        assertEquals("[Zebra, Apple, , ]", titles(firstRow(pages, 2)));
        assertEquals("[Zebra, , , ]", titles(firstRow(pages, 0)));
    }

    @Test
    public void rightToLeftHeaderCentresTheSelectedCategory() throws Exception {
        launcher.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        Settings.getSharedPrefs(context).edit().putBoolean("AppsCustomizeIntroShown", true).commit();
        AppsCustomizePagedView pages = openAllApps();
        AppsCustomizePageViewHeader header = (AppsCustomizePageViewHeader) launcher.findViewById(R.id.apps_customize_header);
        header.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        header.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(45, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, 480, 45);
        pages.setCurrentItem(2);
        Field shift = AppsCustomizePageViewHeader.class.getDeclaredField("lastPos");
        shift.setAccessible(true);
        // the games label's place in the strip, moved by the strip's shift
        float left = header.linearLayout.getLeft() + header.textViews[2].getLeft() + shift.getFloat(header);
        assertEquals(240f, left + header.maxWidth / 2f, 1f);
    }

    @Test
    public void introAsksTheSortingOnceAndKeepsTheChoice() {
        openAllApps();
        View frequently = launcher.findViewById(R.id.buttonFr);
        assertNotNull(frequently);
        frequently.performClick();
        assertEquals(1, Settings.getAllAppsFormatting(context));
        assertNull(launcher.findViewById(R.id.buttonFr));

        launcher.onNewIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        assertEquals(View.GONE, launcher.findViewById(R.id.apps_customize_pane).getVisibility());
        openAllApps();
        assertNull(launcher.findViewById(R.id.buttonFr));
        assertTrue(launcher.findViewById(R.id.apps_customize_pane_content).isEnabled());
    }
}
