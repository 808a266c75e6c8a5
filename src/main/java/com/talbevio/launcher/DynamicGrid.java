package com.talbevio.launcher;

import android.content.Context;

/**
 * Holds the device's profile, made once from the screen it runs on.
 */
public class DynamicGrid {
    private final DeviceProfile mProfile;

    DynamicGrid(Context context) {
        mProfile = new DeviceProfile(context);
    }

    public DeviceProfile getDeviceProfile() {
        return mProfile;
    }
}
