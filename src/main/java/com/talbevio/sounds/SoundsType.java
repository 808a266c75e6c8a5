/*
 * Enumerates the sound kinds and resolves each one to a raw resource id through resource lookups
 * keyed by the constant's name. getSoundId first reads a value stored under the bare name. A value
 * of "str" leads to a single sound name, and "array" leads to a list from which one entry is
 * picked. isLoop reads a boolean stored under the name plus "_loop".
 */
package com.talbevio.sounds;

import android.content.Context;
import android.util.Log;
import android.util.ResourcesUtils;

import java.util.Random;

public enum SoundsType implements ISoundsType {
    PATTERN_DOT_TAP_SOUND,
    PATTERN_CONNECTION,
    PATTERN_CORRECT,
    PATTERN_INCORRECT,
    SWIPE_UNLOCK,
    SWIPE_BUTTON_TOUCH,
    BACKGOUND_MUSIC,
    BUTTON;

    @Override
    public int getSoundId(Context context, int index) {
        // Stays 0 when a lookup returns null, the array is empty, or the part value is neither
        // "str" nor "array".
        int id = 0;
        long time = System.currentTimeMillis();
        String resPartName = ResourcesUtils.getResStringByStrId(context, this.name());

        if (resPartName != null) {
            if ("str".equals(resPartName)) {
                // For example, BUTTON with the part value "str" looks up the key BUTTON_str.
                String soundName = ResourcesUtils.getResStringByStrId(context, this.name() + "_" + resPartName);
                if (soundName != null) {
                    id = ResourcesUtils.getRawResId(context, soundName);
                }
            } else if ("array".equals(resPartName)) {
                String[] soundsArray = ResourcesUtils.getResStringArrayByStrId(context, this.name() + "_" + resPartName);
                if (soundsArray != null && soundsArray.length > 0) {
                    int sound_index;
                    // An index of -1 asks for a random entry: with three names, nextInt(3) yields
                    // 0, 1 or 2. Any other index is used as given and must be below the array
                    // length.
                    if (index == -1) {
                        Random rnd = new Random();
                        sound_index = rnd.nextInt(soundsArray.length);
                    } else {
                        sound_index = index;
                    }
                    id = ResourcesUtils.getRawResId(context, soundsArray[sound_index]);
                }
            }
        }

        // Logs the resolved id and how many milliseconds the lookups took.
        Log.i("Player", "getSoundId " + this.name() + " " + id + " time " + (System.currentTimeMillis() - time));
        return id;
    }

    @Override
    public boolean isLoop(Context context) {
        return ResourcesUtils.getBoolValue(context, this.name() + "_loop");
    }
}
