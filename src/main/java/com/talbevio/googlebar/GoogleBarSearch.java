/*
 * Plain ImageButton subclass that keeps default behaviour and defines only the inflation
 * constructor.
 */
package com.talbevio.googlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class GoogleBarSearch extends ImageButton {
    public GoogleBarSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
