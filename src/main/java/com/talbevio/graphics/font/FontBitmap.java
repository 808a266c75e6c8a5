/*
 * Renders a string into a new ARGB_4444 bitmap sized to the measured text, either as plain filled
 * text or as filled text over a stroked outline. Sizes come in as dp and are turned into whole
 * pixels by convertDiptoPix. The typeface is loaded from assets through FontType, using the
 * locale-aware path when a Locale is given, and stays the platform default for native fonts.
 */
package com.talbevio.graphics.font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Locale;

public class FontBitmap 
{

  public static Bitmap getFontBitmap(Context context,String text, int color, float fontsize,FontType fontName,Locale lc)
  {
          fontsize=convertDiptoPix(context, fontsize);
          // The margin is about a ninth of the pixel size. At 36 px, 36/9/2 = 2.0, and doubling
          // that gives a 4 px margin on each side.
          int margin = (int)((double)(fontsize / 9F / 2.0F)*2.0);
          Paint paint = new Paint();
          // For native fonts this stays null, and setTypeface(null) leaves the paint on the
          // default typeface.
          Typeface face=null;
          if(fontName.isNativeFont()==false)
          {
              if(lc!=null) 
                  face=Typeface.createFromAsset(context.getAssets(),fontName.getfontPath(lc));
              else
                  face=Typeface.createFromAsset(context.getAssets(),fontName.getfontPath());
          }
          paint.setAntiAlias(true);
          paint.setTypeface(face);
          paint.setColor(color);
          paint.setTextSize(fontsize);
          int widthText=(int)(paint.measureText(text) + 2 * margin);
          // Dividing the size by 0.8 leaves room for ascenders and descenders, so 36 px gives a
          // height of 45.
          int height=(int)(fontsize / 0.8);

          Bitmap bitmap = Bitmap.createBitmap(widthText, height, Bitmap.Config.ARGB_4444);
          Canvas canv = new Canvas(bitmap); 
          // The baseline is worked out from the example numbers. The 9 px leftover is cast to int,
          // doubled and integer-divided by 3, giving 6, so the text sits on y = 30.
          canv.drawText(text, margin, fontsize-(int)(height - fontsize)*2/3, paint);
          return bitmap;
   }
  
  public static Bitmap getFontBitmapWithBorder(Context context,String text, int textColor,int borderColor, float fontsize,int bordersize, FontType fontName,Locale lc)
  {
          fontsize=convertDiptoPix(context, fontsize);
          bordersize=convertDiptoPix(context, bordersize);
          int margin = (int)(fontsize / 9F);
          Paint paint = new Paint();
          Typeface face=null;
          if(fontName.isNativeFont()==false)
          {
              if(lc!=null) 
                  face=Typeface.createFromAsset(context.getAssets(),fontName.getfontPath(lc));
              else
                  face=Typeface.createFromAsset(context.getAssets(),fontName.getfontPath());
          }
          paint.setAntiAlias(true);
          paint.setTypeface(face);
          paint.setColor(textColor);
          paint.setTextSize(fontsize);
          
          Paint stkPaint = new Paint();
          stkPaint.setAntiAlias(true);
          stkPaint.setTypeface(face);
          stkPaint.setTextSize(fontsize);
          stkPaint.setStyle(Paint.Style.STROKE);
          stkPaint.setStrokeWidth(bordersize);
          stkPaint.setColor(borderColor);

          // The text is drawn one border width in from the left, and the width adds three border
          // widths to the stroked text width.
          int widthText=(int)( stkPaint.measureText(text)+3 * bordersize);
          Log.i("widget", "top "+stkPaint.getFontMetricsInt().top +" bottom "+ stkPaint.getFontMetricsInt().bottom );
          int height=(int)fontsize+bordersize*2;
          
          Log.i("widget", "textWidth = "+widthText +" height = "+height);
          Bitmap bitmap = Bitmap.createBitmap(widthText, height, Bitmap.Config.ARGB_4444);
          Canvas canv = new Canvas(bitmap); 
          
          // Using minus the font's top metric as the baseline puts the tallest glyph top at y = 0.
          // The outline is drawn first so the fill drawn over it hides the inner half of the
          // stroke.
          canv.drawText(text,bordersize, -stkPaint.getFontMetricsInt().top, stkPaint);
          canv.drawText(text,bordersize, -stkPaint.getFontMetricsInt().top, paint);
          return bitmap;
   }
  
  
  public static int convertDiptoPix(Context context,float dp) 
  {
            context.getResources();
            // Uses the system density rather than the context's and truncates the result, so 15 dp
            // at density 1.5 gives 22 px.
            return (int) (Resources.getSystem().getDisplayMetrics().density * dp);
    }
  
}
