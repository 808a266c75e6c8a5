package com.talbevio.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * The system's own lock screen.
 */
public class LockScreenNative {
    // true when the system's lock screen asks for a PIN, pattern or password
    public static boolean isDeviceSecured(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }
}
