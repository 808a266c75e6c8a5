/*
 * Steps a list of animations on each update and removes those that report completion; isPlaing
 * stays true while any remain.
 */
package com.talbevio.graphics.animations;

import java.util.Vector;

public class AnimationManager
{
  Vector<WidgetAnimation> list = new Vector<WidgetAnimation>();
  
  public void addAnimation(WidgetAnimation anm)
  {
    list.add(anm);  
  }
  
  public boolean isPlaing()
  {
    return list.size() > 0;
  }
  
  public void update(float delta)
  {
    
    int i = 0;
    while(i < list.size())
    {
      list.get(i).update(delta);
      if(list.get(i).IsComplete())
      {
        list.remove(i);
        // Skips i++ because the removal shifts the next animation into slot i.
        continue;
      }
      
      i++;
    }
    
  }
  
  public void clear()
  {
    list.clear();
  }
}
