/*
 * Single-method callback interface; implementers supply closeLockScreen, which takes no arguments.
 */
package com.talbevio.lockscreen;

public interface LockScreenCloseListener {
    void closeLockScreen();
}
