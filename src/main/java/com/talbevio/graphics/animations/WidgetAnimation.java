/*
 * Base animation step: holds target widgets and a completion flag; update does nothing here, and
 * reset clears the flag so containers such as Repeat can replay it.
 */
package com.talbevio.graphics.animations;

import com.talbevio.graphics.components.Widget;

import java.util.Vector;

public class WidgetAnimation
{
  
  protected boolean mIsComplete=false;
  Vector<Widget> mWidgets = new Vector<Widget>();
  
  public void update(float delta)
  {

  }
  
  public void addWidget(Widget wgt)
  {
    mWidgets.add(wgt);
  }
  
  public void reset()
  {
    mIsComplete = false;
  }
  
  public boolean IsComplete()
  {
    return mIsComplete;
  }
  
}
