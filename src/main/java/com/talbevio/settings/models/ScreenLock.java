package com.talbevio.settings.models;

import android.graphics.drawable.Drawable;

/**
 * Model of a screen lock
 */
public class ScreenLock {
    /** Name */
    public String title = "Theme Swype";

    /** Description */
    public String description = "Swype to cut Swype to cut Swype to cut Swype to cut Swype to cut Swype to cut Swype to cut ";

    /** Thumbnail */
    public Drawable thumbnail;
}
