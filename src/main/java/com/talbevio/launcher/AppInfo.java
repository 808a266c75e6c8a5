package com.talbevio.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An installed app as all apps shows it: its title, icon and launch intent.
 */
public class AppInfo {
    public final CharSequence title;
    public final Bitmap iconBitmap;
    public final Intent intent;
    public final ComponentName componentName;
    public final int category;

    public AppInfo(Context context, ResolveInfo info) {
        PackageManager pm = context.getPackageManager();
        componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        title = info.loadLabel(pm);
        Drawable icon = info.loadIcon(pm);
        int size = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        iconBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(iconBitmap));
        intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(componentName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        category = info.activityInfo.applicationInfo.category;
    }
}
