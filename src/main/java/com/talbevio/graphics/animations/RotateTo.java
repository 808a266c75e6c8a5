/*
 * Rotates widgets from their angles at the first update toward a fixed target angle over a
 * duration timed by Delay, applying getCurValue of each start and the target on every update.
 */
package com.talbevio.graphics.animations;

import com.talbevio.graphics.components.Widget;

import java.util.Vector;

public class RotateTo extends Delay
{
  Vector<Float> mWidgetsStartAngle = new Vector<Float>();
  float angle;
  
  public RotateTo(float duration, float angle,
                  Widget ... widgets)
  {
    super(duration);
    this.angle =  angle;
    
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
      // Appends, so indexes match mWidgets only when this runs once, before update reads
      // mWidgetsStartAngle.
      mWidgetsStartAngle.add(wgt.getRotate());
    }
  }

  @Override
  public void update(float delta)
  {
    super.update(delta);

    for(int i=0; i < mWidgets.size(); i++)
    {
      Widget wgt = mWidgets.get(i);
      wgt.setRotate(getCurValue(mWidgetsStartAngle.get(i), angle));
    }
  }
  
}
