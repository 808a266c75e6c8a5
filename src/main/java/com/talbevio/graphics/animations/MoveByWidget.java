/*
 * Shifts a set of widgets by a fixed offset over the Delay's duration. Start positions are
 * captured once by the first-update hook, and each update then places every widget at its start
 * plus the offset scaled by the elapsed fraction.
 */
package com.talbevio.graphics.animations;

import com.talbevio.graphics.components.Widget;

import java.util.Vector;

public class MoveByWidget extends Delay
{
  Vector<Pos> mWidgetsStartPoses = new Vector<Pos>();
  float mShiftX;
  float mShiftY;
  
  public MoveByWidget(float duration, float shiftx, float shifty,
      Widget ... widgets)
  {
    super(duration);
    mShiftX = shiftx;
    mShiftY = shifty;
    
    for(int i=0; i < widgets.length; i++)
    {
      addWidget(widgets[i]);
    }
    
  }

  @Override
  protected void onFirstUpdate()
  {
    for(int i=0; i < mWidgets.size(); i++)
    {
      Widget wgt = mWidgets.get(i);
      // Start positions are stored in mWidgets order, so index i in update matches widget i here.
      mWidgetsStartPoses.add(new Pos(wgt.getX(), wgt.getY()));
    }
  }

  @Override
  public void update(float delta)
  {
    // Must run first, because the first call fills mWidgetsStartPoses before it is read below.
    super.update(delta);

    for(int i=0; i < mWidgets.size(); i++)
    {
      Widget wgt = mWidgets.get(i);
      // Start x 100, shift 40, percent 0.5 sets x to 120.
      wgt.setX(getCurValue(mWidgetsStartPoses.get(i).x, mWidgetsStartPoses.get(i).x+mShiftX));
      wgt.setY(getCurValue(mWidgetsStartPoses.get(i).y, mWidgetsStartPoses.get(i).y+mShiftY));
    }
  }
  
class Pos
{
  float x;
  float y;
  Pos(float posx, float posy)
  {
    x = posx;
    y = posy;
  }
}
  
}
