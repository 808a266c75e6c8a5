package com.talbevio.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Asks for runtime permissions from the activity it was given; the activity hands its results back
 * through onRequestPermissionsResult.
 */
public class PermissionController {

    public interface onPermissionGrantedInterface {
        void onPermissionGranted(int requestCode);
    }

    private static final int REQUEST_PERMISSIONS = 100;
    private static PermissionController sInstance;

    private Activity mActivity;
    private onPermissionGrantedInterface mListener;

    public static synchronized PermissionController getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionController();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public boolean hasOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public void requestOverlayPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void requestPermission(String[] permissions, onPermissionGrantedInterface listener) {
        mListener = listener;
        mActivity.requestPermissions(permissions, REQUEST_PERMISSIONS);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS && mListener != null) {
            onPermissionGrantedInterface listener = mListener;
            mListener = null;
            listener.onPermissionGranted(requestCode);
        }
    }
}
