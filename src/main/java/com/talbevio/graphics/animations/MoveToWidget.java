/*
 * Moves widgets toward one absolute target point over the Delay's duration, interpolating each
 * widget from the position recorded on the first update.
 */
package com.talbevio.graphics.animations;

import com.talbevio.graphics.components.Widget;

import java.util.Vector;

public class MoveToWidget extends Delay
{
  Vector<Pos> mWidgetsStartPoses = new Vector<Pos>();
  float mPosX;
  float mPosY;
  
  public MoveToWidget(float duration, float posx, float posy,
      Widget ... widgets)
  {
    super(duration);
    mPosX = posx;
    mPosY = posy;
    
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
      // The start pair is read with getClearX and getClearY and stored in mWidgets order.
      mWidgetsStartPoses.add(new Pos(wgt.getClearX(), wgt.getClearY()));
    }
  }

  @Override
  public void update(float delta)
  {
    // Must run first, because the first call records start positions before they are read below.
    super.update(delta);

    for(int i=0; i < mWidgets.size(); i++)
    {
      Widget wgt = mWidgets.get(i);
      // Every widget ends at the same point whatever its start; start 0, target 50, percent 0.2
      // gives 10.
      wgt.setX(getCurValue(mWidgetsStartPoses.get(i).x, mPosX));
      wgt.setY(getCurValue(mWidgetsStartPoses.get(i).y, mPosY));
    }
  }
  
class Pos
{
  float x;
  float y;
  Pos(float x, float y)
  {
    this.x = x;
    this.y = y;
  }
}
  
}
