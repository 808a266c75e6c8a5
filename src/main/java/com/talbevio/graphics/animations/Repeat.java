/*
 * Runs a sequence of animations one after another in a loop: each update steps only the current
 * child, moves to the next once it completes, and after the last one resets all children and
 * starts over from the first.
 */
package com.talbevio.graphics.animations;

import java.util.Vector;

public class Repeat extends WidgetAnimation 
{
  int currentAnimation = 0;
  Vector<WidgetAnimation> list = new Vector<WidgetAnimation>();
  
  public Repeat()
  {
    
  }
  
  public Repeat(WidgetAnimation ... anms)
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
    
    // With an empty list every update lands here, so nothing runs.
    if(currentAnimation >= list.size())
    {
      currentAnimation=0;
      resetAll();
    }
    else
    {
      
      list.get(currentAnimation).update(delta);
      if(list.get(currentAnimation).IsComplete())
      {
        currentAnimation++;
        if(currentAnimation >= list.size())
        {
          resetAll();
          currentAnimation=0;
        }
      }
    
    }
    

    
  }
  
  void resetAll()
  {
    for(int i=0; i < list.size(); i++)
    {
      list.get(i).reset();
    } 
  }
  
}
