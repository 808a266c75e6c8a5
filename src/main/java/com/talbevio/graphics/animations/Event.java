/*
 * One-shot animation step that invokes a callback on update and then marks itself complete, even
 * if the callback throws.
 */
package com.talbevio.graphics.animations;

import java.util.concurrent.Callable;

public class Event extends WidgetAnimation 
{

  private final Callable<Void> handler;

  public Event(Callable<Void> func)
  {
    handler = func;
  }
  
  @Override
  public void update(float delta)
  {
    try
    {
      handler.call();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    mIsComplete = true;
  }
  
}
