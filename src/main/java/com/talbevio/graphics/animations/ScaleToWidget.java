/*
 * Scales widgets uniformly from their horizontal scale at the first update toward a single target
 * scale over the Delay's duration.
 */
package com.talbevio.graphics.animations;

import com.talbevio.graphics.components.Widget;

import java.util.Vector;

public class ScaleToWidget extends Delay
{
  Vector<Float> mWidgetsStartScales = new Vector<Float>();
  float scaleTo;
  
  public ScaleToWidget(float duration, float scaleTo,
                  Widget ... widgets)
  {
    super(duration);
    this.scaleTo =  scaleTo;
    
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
      // Only the X scale is recorded as the start, because setScale below applies one value to the
      // widget.
      mWidgetsStartScales.add(wgt.getScaleX());
    }
  }

  @Override
  public void update(float delta)
  {
    super.update(delta);

    for(int i=0; i < mWidgets.size(); i++)
    {
      Widget wgt = mWidgets.get(i);
      // Start 1, target 2, percent 0.5 gives 1.5.
      wgt.setScale(getCurValue(mWidgetsStartScales.get(i), scaleTo));
    }
  }
  
}
