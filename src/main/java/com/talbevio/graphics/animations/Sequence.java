/*
 * Runs child animations one after another, passing each update only to the current child and
 * advancing when it reports completion. The sequence completes once the index passes the last
 * child; reset rewinds the index and resets every child.
 */
package com.talbevio.graphics.animations;

import java.util.Vector;

public class Sequence extends WidgetAnimation 
{

  int currentAnimation = 0;
  Vector<WidgetAnimation> list = new Vector<WidgetAnimation>();
  
  public Sequence()
  {
    
  }
  
  public Sequence(WidgetAnimation ... anms)
  {
    this();
    for(int i=0; i < anms.length; i++)
      addAnimation(anms[i]);
  }
  
  public void addAnimation(WidgetAnimation anm)
  {
    list.add(anm);  
  }
  
  public void update(float delta)
  {
    
    // An empty list completes on the first update.
    if(currentAnimation >= list.size())
    {
      mIsComplete = true;
      return;
    }
    
    list.get(currentAnimation).update(delta);
    // The next child first receives delta on the following update, and time left over from this
    // one is not carried to it.
    if(list.get(currentAnimation).IsComplete())
    {
      currentAnimation++;
      if(currentAnimation >= list.size())
      {
        mIsComplete = true;
      }
    }
    
  }
  
  @Override
  public void reset()
  {
    super.reset();
    currentAnimation = 0;
    for(int i=0; i < list.size(); i++)
      list.get(i).reset();
  }
  
}
