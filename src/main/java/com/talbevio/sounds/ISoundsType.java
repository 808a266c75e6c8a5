/*
 * Contract for sound kinds: resolve a raw sound resource id and report whether that sound loops.
 */
package com.talbevio.sounds;

import android.content.Context;

public interface ISoundsType {
    public int getSoundId(Context context, int index);

    public boolean isLoop(Context context);
}
