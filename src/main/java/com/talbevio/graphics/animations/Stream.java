/*
 * Runs all child animations in parallel, passing the same delta to each on every update, and
 * completes once no child is still running.
 */
package com.talbevio.graphics.animations;

import java.util.Vector;

public class Stream extends WidgetAnimation 
{

  int currentAnimation = 0;
  Vector<WidgetAnimation> list = new Vector<WidgetAnimation>();
  
  public Stream()
  {
    
  }
  
  public Stream(WidgetAnimation ... anms)
  {
    this();
    for(int i=0; i < anms.length; i++)
      addAnimation(anms[i]);
  }
  
  public void addAnimation(WidgetAnimation anm)
  {
    list.add(anm);  
  }

  @Override
  public void update(float delta)
  {
    boolean hasRunning = false;
    
    // Children that have already finished are still updated on every call.
    for(int i=0; i < list.size(); i++)
    {
      list.get(i).update(delta);
      
      if(!list.get(i).IsComplete())
        hasRunning=true;
    }
    
    // With an empty list hasRunning stays false, so the stream completes on its first update.
    if(!hasRunning)
      mIsComplete = true;
  }
  
  @Override
  public void reset()
  {
    super.reset();
    for(int i=0; i < list.size(); i++)
      list.get(i).reset();
  }
  
}
