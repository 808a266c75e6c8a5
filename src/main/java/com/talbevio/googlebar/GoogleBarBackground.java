/*
 * RelativeLayout subclass adding no behaviour, with a code-only constructor and the attribute-set
 * constructor that layout inflation calls.
 */
package com.talbevio.googlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GoogleBarBackground extends RelativeLayout {
	public GoogleBarBackground(Context context) {
		super(context);
	}

    public GoogleBarBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
