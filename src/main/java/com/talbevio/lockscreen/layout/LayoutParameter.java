/*
 * One layout measure; its value and margin scale to screen size according to relative.
 */
package com.talbevio.lockscreen.layout;

class LayoutParameter {
    public float    value;
    public String   align;
    public String   relative;
    public String   attachTo;
    public float    margin;
    public String   attached;
    public int      proportional;

    public boolean isAttached(){
        return attached!=null && !attached.isEmpty();
    }
    public String getAttachedBaseId(){
        if( attached != null && !attached.isEmpty()) return attached;
        return null;
    }
    /**
     * Multiplies value by width for "screenWidth", by height for "screenHeight", else returns it
     * unchanged; 0.5 at width 1080 gives 540. relative must be non-null.
     */
    public float getRealValue(float width,float height){
        float _value = value;
        if (relative.equals("screenWidth")) _value *= width;
        if (relative.equals("screenHeight")) _value *= height;
        return _value;
    }
    /**
     * Margin scales by the same relative rule as value.
     */
    public float getRealMargin(float width,float height){
        float _margin = margin;
        if (relative.equals("screenWidth")) _margin *= width;
        if (relative.equals("screenHeight")) _margin *= height;
        return _margin;
    }
}
