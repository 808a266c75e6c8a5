/*
 * Tracks elapsed time toward a fixed duration and exposes the fraction done, which subclasses use
 * to interpolate a value between a start and an end. Each update adds the frame delta, clamps at
 * the duration and marks completion, then runs a hook on the first update only.
 */
package com.talbevio.graphics.animations;

public class Delay extends WidgetAnimation
{
  protected float mDuration;
  protected float mCurDuration;
  protected float mPercent;
  boolean mFirstUpdate = true;
  
  public Delay(float duration)
  {
    // A negative or zero duration becomes 0, which the percent step treats as already finished.
    mDuration = duration <=0 ? 0 : duration;
    mCurDuration = 0;
  }
  
  @Override
  public void update(float delta)
  {
    super.update(delta);
    
    mCurDuration+=delta;
    if(mCurDuration>=mDuration)
    {
      mCurDuration = mDuration;
      mIsComplete = true;
    }
    
    // A zero duration gives 1 to avoid dividing by zero; duration 2 with 0.5 elapsed gives 0.25.
    mPercent = mDuration > 0 ? mCurDuration/mDuration : 1;
    
    if(mFirstUpdate)
    {
      mFirstUpdate = false; 
      onFirstUpdate();
    }
    
  }
  
  protected void onFirstUpdate()
  {
    
  }
  
  public void reset()
  {
    super.reset();
    mCurDuration=0;
    mPercent=0;
    mFirstUpdate = false;
  }
  
  protected float getPercent()
  {
    return mPercent;
  }
  
  protected float getCurValue(float start, float end)
  {
    // Linear interpolation: start 10, end 30, percent 0.25 gives 15.
    return (end - start)*mPercent+start;
  }
}
