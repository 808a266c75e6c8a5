/*
 * Declares six no-argument void callbacks that an implementer supplies; the calling code decides
 * which fires and when.
 */
package com.talbevio.lockscreen.component;

public interface LockScreenPatternResultInterface {
    public void onSuccessPattern();
    public void onFailPattern();
    public void onRepeatPattern();
    public void onSmallPattern();
    public void onConfirmPattern();
    public void onConfirmedPattern();
}
