/*
 * Turns four LayoutParameter values into a pixel Rect for a given screen size, placed relative to
 * a base rect. getRect resolves width and height first, because the alignment offsets in calcPosX
 * and calcPosY subtract all or half of that size, then adds each margin to the position.
 */
package com.talbevio.lockscreen.layout;

import android.graphics.Rect;

public class LayoutRectParameter {
    public LayoutParameter  x;
    public LayoutParameter  y;
    public LayoutParameter  width;
    public LayoutParameter height;

    /**
     * Treated as attached when either axis is attached.
     */
    public boolean isAttached(){
        return x.isAttached() || y.isAttached();
    }
    /**
     * x's base id takes precedence; y's is used only when x has none, and null results when
     * neither does.
     */
    public String getAttachedBaseId(){
        return x.getAttachedBaseId() != null? x.getAttachedBaseId() : (y.getAttachedBaseId()!=null?y.getAttachedBaseId():null);
    }

    /**
     * baseRect is read even when nothing is attached, so it must not be null; x gets the width
     * parameter's margin and y the height parameter's margin.
     */
    public Rect getRect(int screenWidth,int screenHeight,Rect baseRect){
        int _width = (int)width.getRealValue(screenWidth,screenHeight);
        int _height = (int)height.getRealValue(screenWidth,screenHeight);

        int _x = calcPosX(x,screenWidth,screenHeight,baseRect.left,baseRect.width(),_width);
        int _y = calcPosY(y,screenWidth,screenHeight,baseRect.top,baseRect.height(),_height);

        _x  += (int)width.getRealMargin(screenWidth,screenHeight);
        _y  += (int)height.getRealMargin(screenWidth,screenHeight);

        return new Rect(_x,_y,_x+_width,_y+_height);
    }

    /**
     * For a value of 500, align "center" and size 100, the result is 450; when attached to a base
     * at left 200 it becomes 650, and attachTo "top" adds the base width as well.
     */
    private int calcPosX(LayoutParameter parameter,int screenWidth, int screenHeight,float basePos,float baseSize,float size){
        float rValue = parameter.getRealValue(screenWidth,screenHeight);
        if(parameter.align!=null && parameter.align.equals("right")){
            rValue -= size;
        } else if(parameter.align!=null && parameter.align.equals("center")){
            rValue -= size/2;
        }
        if(parameter.isAttached()){
            rValue += basePos;
        }
        if(parameter.attachTo!=null && parameter.attachTo.equals("top")){
            rValue += baseSize;
        }
        return (int)rValue;
    }
    /**
     * align "top" subtracts the full height and "center" half of it; basePos is added whether or
     * not the parameter is attached, unlike in calcPosX.
     */
    private int calcPosY(LayoutParameter parameter,int screenWidth, int screenHeight,float basePos,float baseSize,float size){
        float rValue = parameter.getRealValue(screenWidth,screenHeight);
        if(parameter.align!=null && parameter.align.equals("top")){
            rValue -= size;
        } else if(parameter.align!=null && parameter.align.equals("center")){
            rValue -= size/2;
        }
        rValue += basePos;
        if(parameter.attachTo!=null && parameter.attachTo.equals("top")){
            rValue += baseSize;
        }
        return (int)rValue;
    }
}
