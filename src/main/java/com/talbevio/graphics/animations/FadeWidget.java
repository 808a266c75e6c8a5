/*
 * Fades widgets' alpha from per-widget start values toward one target over a duration timed by
 * Delay; each update advances the base timing, then sets every widget's alpha from getCurValue of
 * its start and the target.
 */
package com.talbevio.graphics.animations;

import com.talbevio.graphics.components.Widget;

import java.util.Vector;

public class FadeWidget extends Delay
{
  Vector<Float> mWidgetsStartAlpha = new Vector<Float>();
  float mAlpha;
  
  public FadeWidget(float duration, float alphaTo, float startAlpha, Widget ... widgets)
  {
    super(duration);
    mAlpha = alphaTo;
    
    for(int i=0; i < widgets.length; i++)
    {
      addWidget(widgets[i]);
      mWidgetsStartAlpha.add(startAlpha);
    }
    
    mFirstUpdate = false;
  }
  
  public FadeWidget(float duration, float alpha,
      Widget ... widgets)
  {
    super(duration);
    mAlpha = alpha;

    for(int i=0; i < widgets.length; i++)
    {
      addWidget(widgets[i]);
      // Zeros keep mWidgetsStartAlpha aligned with mWidgets until onFirstUpdate replaces them with
      // the current alphas.
      mWidgetsStartAlpha.add(0f);
    }
  }
  
  @Override
  protected void onFirstUpdate()
  {
    for(int i=0; i < mWidgets.size(); i++)
    {
      Widget wgt = mWidgets.get(i);
      mWidgetsStartAlpha.set(i, wgt.getAlpha());
    }
  }

  @Override
  public void update(float delta)
  {
    super.update(delta);

    for(int i=0; i < mWidgets.size(); i++)
    {
      Widget wgt = mWidgets.get(i);
      wgt.setAlpha(getCurValue(mWidgetsStartAlpha.get(i), mAlpha));
    }
  }
}
