/*
 * ImageButton subclass adding no behaviour, with only the constructor that layout inflation calls.
 */
package com.talbevio.googlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class GoogleBarMic extends ImageButton {
    public GoogleBarMic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
