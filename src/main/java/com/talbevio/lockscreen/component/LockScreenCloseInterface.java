/*
 * Two callbacks: one rebuilds the lock screen, one closes it.
 */
package com.talbevio.lockscreen.component;

public interface LockScreenCloseInterface {
    void reInitLockScreen();
    void closeLockScreen();
}
