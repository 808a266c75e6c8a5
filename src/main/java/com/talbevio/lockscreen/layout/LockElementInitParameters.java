/*
 * Carries an element's id, source, and separate portrait and landscape layout parameters.
 */
package com.talbevio.lockscreen.layout;

public class LockElementInitParameters {
    public String                   id;
    public String                   src;
    public LayoutRectParameter      portrait;
    public LayoutRectParameter      landscape;
}
