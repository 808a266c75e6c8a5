/*
 * Pairs a theme title with its drawable, both assigned in the constructor and exposed as public
 * fields.
 */
package com.talbevio.settings.models;

import android.graphics.drawable.Drawable;

/**
 * Class theme model
 */
public class Theme {
    public String title;
    public Drawable drawable;

    public Theme(String title, Drawable drawable) {
        this.title = title;
        this.drawable = drawable;
    }
}
