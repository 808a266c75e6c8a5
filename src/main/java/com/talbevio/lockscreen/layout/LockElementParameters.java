/*
 * Pairs a lock screen component with its init parameters and caches the rect computed for each
 * orientation, with a flag per orientation recording whether that rect has been set.
 */
package com.talbevio.lockscreen.layout;

import android.graphics.Rect;

import com.talbevio.lockscreen.component.LockScreenComponent;

public class LockElementParameters {
    /**
     * Flags stay false until the matching setter runs; the rect getters return null before then.
     */
    private boolean                     portraitCalculated;
    private boolean                     landscapeCalculated;

    private Rect                        portraitRect;
    private Rect                        landscapeRect;

    private LockScreenComponent         component;
    private LockElementInitParameters    initParameters;

    /**
     * Package-private, so only code in the layout package can build these.
     */
    LockElementParameters(LockScreenComponent _component, LockElementInitParameters _parameters){
        component = _component;
        initParameters = _parameters;
    }

    public Rect getPortraitRect() {
        return portraitRect;
    }

    /**
     * Setting a rect, even null, marks portrait as calculated.
     */
    public void setPortraitRect(Rect portraitRect) {
        this.portraitRect = portraitRect;
        portraitCalculated = true;
    }

    public Rect getLandscapeRect() {
        return landscapeRect;
    }

    /**
     * Landscape follows the same rule: any call marks it calculated.
     */
    public void setLandscapeRect(Rect landscapeRect) {
        this.landscapeRect = landscapeRect;
        landscapeCalculated = true;
    }

    public boolean isPortraitCalculated() {
        return portraitCalculated;
    }

    public boolean isLandscapeCalculated() {
        return landscapeCalculated;
    }

    public LockScreenComponent getComponent() {
        return component;
    }

    public LockElementInitParameters getInitParameters() {
        return initParameters;
    }
}
