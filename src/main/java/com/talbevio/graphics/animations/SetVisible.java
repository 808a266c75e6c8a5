/*
 * Instant animation step that shows, hides or flips the visibility of its widgets in a single
 * update, then reports completion.
 */
package com.talbevio.graphics.animations;

import com.talbevio.graphics.components.Widget;

public class SetVisible extends WidgetAnimation {

  public static enum VisibleMode { SHOW, HIDE, TOGGLE }
  
  private VisibleMode mode;
  
  public SetVisible(VisibleMode mode, Widget widget)
  {
    this.mode = mode;
    addWidget(widget);
  }

  @Override
  public void update(float delta)
  {
    for(int i=0; i < mWidgets.size(); i++)
    {
      Widget wgt = mWidgets.get(i);

      // TOGGLE inverts each widget's current visibility, so a rerun after reset restores it.
      if(mode == VisibleMode.SHOW)
        wgt.setVisible(true);
      else if(mode == VisibleMode.HIDE)
        wgt.setVisible(false);
      else
        wgt.setVisible(!wgt.isVisible());
    }
    
    mIsComplete = true;
  }
  
}
