/*
 * Builds a lock-screen text label from an XML resource, with an optional background and an
 * optional icon to the left of the text. init reads the label text, textures, font settings and
 * colours, resolves the font file, then lays everything out for the current orientation.
 * onOrientationChanged picks the portrait or landscape rect and rebuilds the Text from a cached
 * bitmap font sized to that rect's height, then centres the text, background and icon on it.
 * updateComponent repeats only the positioning, and draw renders background, icons and then text
 * while visible.
 */
package com.talbevio.lockscreen.component;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.util.Log;
import android.util.ResourcesUtils;

import com.talbevio.graphics.components.Sprite;
import com.talbevio.graphics.components.Text;
import com.talbevio.graphics.components.Widget;
import com.talbevio.lockscreen.LockScreenCash;
import com.talbevio.lockscreen.LockScreenUtils;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LockScreenLabel extends LockScreenComponent{
	
	protected Text text;
	
	protected Sprite background = null;
	
	/**
	 * Sprite slots drawn in index order; only slot 3, the left drawable, is ever filled and
	 * positioned, and null slots are skipped in draw.
	 */
	protected Sprite[] drawables = new Sprite[8];
	/**
	 * Horizontal offset per slot, in multiples of that sprite's width, moving it left of the text.
	 */
	protected Float[] drawablesShift = new Float[8];
	/**
	 * Vertical factor per slot, applied to half that sprite's height.
	 */
	protected Float[] drawablesShiftPos = new Float[8];

	protected boolean isVisible = true;


	
	protected FileHandle fileHandler;
	
	protected float textSize;
	protected Rect currentRect;
	protected Color fontColor;
	protected String label;
	protected Color fontBorderColor;
	/**
	 * Fraction of the font's pixel size used to move the text off the rect centre.
	 */
	protected float textShift;
	protected int fontBorderSize;
	/**
	 * Cached result of -fontSize*textShift, so updateComponent can reposition the text without
	 * rebuilding the font.
	 */
	protected float shift;

	public LockScreenLabel(Context context) {
		super(context);
	}
	
	@Override
	public void init(String res_name, Rect port, Rect land) {
		super.init(res_name, port, land);
		Log.e("LockScreenLabel", "init res_name="+res_name);
		
		int resId = context.getResources().getIdentifier(res_name,"xml", context.getPackageName());
		XmlResourceParser parser = context.getResources().getXml(resId);
		String fontName = null;
		try {
			// Only START_TAG events are inspected, so a repeated tag overwrites the values read
			// from the earlier one.
			while(parser.getEventType() != XmlPullParser.END_DOCUMENT){
				if (parser.getEventType() == XmlPullParser.START_TAG){
					String tag_name = parser.getName();
					if ("LockScreenLabel".equals(tag_name)){
						// A labelStr attribute naming an existing string resource replaces this
						// literal label further down.
						label = parser.getAttributeValue(null, "label");
						String texture;
						texture = parser.getAttributeValue(null, "left_drawable");
						if (texture!=null && !texture.isEmpty()){
							drawables[3] = getDrawableSprite(texture);
						}
						// With the default 1.0 factors, the icon ends up one full icon width left
						// of the text's left edge.
						drawablesShift[3] = parser.getAttributeFloatValue(null, "left_drawable_shift", 1.0f);
						drawablesShiftPos[3] = parser.getAttributeFloatValue(null, "left_drawable_shift2", 1.0f);
						String bg = parser.getAttributeValue(null, "bgTexture");
						if (bg != null && !bg.isEmpty()){
							background = getDrawableSprite(bg);
							background.setAlignH(Widget.AlignHorizontal.Middle);
							background.setAlignV(Widget.AlignVertical.Center);
						}
						
						String labelResStr = parser.getAttributeValue(null, "labelStr");
						if (labelResStr != null && !labelResStr.isEmpty()){
							int resID = ResourcesUtils.getStringResId(context, labelResStr);
							if (resID > 0){
								label = context.getString(resID);
							}
						}
					} else if ("font".equals(tag_name)){
						fontName = parser.getAttributeValue(null, "fontname");
						String fontResStr = parser.getAttributeValue(null, "fontres");
						if (fontResStr != null && !fontResStr.isEmpty()){
							int resID = ResourcesUtils.getStringResId(context, fontResStr);
							if (resID > 0){
								fontName = context.getString(resID);
							}
						}
						
						// textSize is a fraction of the rect height; for example, a height of 100
						// with textSize 0.4 gives a 40-pixel font.
						textSize = parser.getAttributeFloatValue(null, "textSize", 1.0f);
						textShift = parser.getAttributeFloatValue(null, "textShift", 0.0f);
						fontBorderSize= parser.getAttributeIntValue(null, "border", 0);
					} else if ("color".equals(tag_name) || "bordercolor".equals(tag_name)){
						// The channels are libGDX Color floats in the 0 to 1 range, and each of
						// red, green and blue has to be present.
						float red = Float.parseFloat(parser.getAttributeValue(null, "red"));
						float green = Float.parseFloat(parser.getAttributeValue(null, "green"));
						float blue = Float.parseFloat(parser.getAttributeValue(null, "blue"));

						Color clr = new Color(red, green, blue, 1.0f);
						if ("color".equals(tag_name)) fontColor = clr;
						else fontBorderColor = clr;
					}
				}
				// next() runs after every event, including ones that are not start tags, or the
				// loop would never advance.
				parser.next();
			}
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		Log.e("LockScreenLabel", "fontName="+fontName);
		// Without a font name, fileHandler stays null and no Text is ever created, so only the
		// background and icons draw.
		if (fontName!=null){
			fileHandler = getFontFile(fontName);
		}

		
		// The first layout has to come after parsing, because it needs textSize, the colours and
		// the font file.
		onOrientationChanged(iLandScapeNow());
	}
	
	protected Sprite getDrawableSprite(String texturePath) {
		return new Sprite(LockScreenCash.getTexture(texturePath));
	}
	
	public void setIsVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
	
	@Override
	public void draw(SpriteBatch batch, Camera cam) {
		// Reads currentRect unconditionally, so init must have run first.
		LockScreenUtils.drawDebugRect(batch, currentRect.left,currentRect.top, currentRect.width(), currentRect.height());
		if (isVisible) {
			if (background != null){
				background.render(batch);
			}
			for (int i=0; i<drawables.length; ++i){
				Sprite spr = drawables[i];
				if (spr != null){
					spr.render(batch);
				}
			}
			if (text != null){
				text.render(batch);
			}
		}
	}
	
	
	@Override
	public void update(float dt) {
		super.update(dt);
	}

	/**
	 * Assigns currentRect and rebuilds the text and all positions. It is also called by init and
	 * setLabel.
	 */
	@Override
	public void onOrientationChanged(boolean landscape) {
		Rect rect = getPortRect();
		if (landscape) rect = getLandRect();
		
		currentRect = rect;
		if (fileHandler != null){
		// For example, a rect height of 80 with textSize 0.5 gives 40, and with textShift 0.1 the
		// shift becomes -4.
		int fontSize = (int) (currentRect.height() * textSize);
		Log.e("LockScreenLabel", "label=" + label+ " textSize="+textSize+" fontBorderSize ="+fontBorderSize+" fontBorderColor="+fontBorderColor+" fontColor="+fontColor);
		BitmapFont font = LockScreenCash.getBitmapFont(fileHandler, fontSize, null,
				fontBorderSize,
				fontBorderColor);
		font.setColor(fontColor);
		text = new Text(font);
		text.setString(label);
		text.setAlignH(Widget.AlignHorizontal.Middle);
		text.setAlignV(Widget.AlignVertical.Center);
		shift = -(fontSize)*textShift;


				float posx = currentRect.left + currentRect.width()/2;
				float posy = currentRect.top + currentRect.height()/2 + shift;		
				
				text.setString(label);
				text.setX(posx);
				text.setY(posy);
		}
		
		// The background is centred on the rect without the text shift and stretched to fill it.
		float posx = currentRect.left + currentRect.width()/2;
		float posy = currentRect.top + currentRect.height()/2;		
		if (background != null){
			background.setX(posx);
			background.setY(posy);
			background.setScaleToSize(currentRect.width(), currentRect.height());
		}
		if (drawables[3]!=null){
			// Example: text y 200 and height 40 give 220, and an icon height of 30 with factor 1
			// gives y 205. Without text, the rect centre is used instead.
			drawables[3].setY( (text != null ? text.getY() + text.getHeight()/2f : posy) -drawables[3].getHeight()/2f*drawablesShiftPos[3]);
			drawables[3].setX( (text != null ? text.getClearX() - text.getWidth()/2f : posx) - drawablesShift[3]*drawables[3].getWidth());
		}
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * Changing the label rebuilds the font and Text from scratch, not just the string.
	 */
	public void setLabel(String label) {
		this.label = label;
		onOrientationChanged(iLandScapeNow());
	}

	@Override
	public void forceUpdateComponent() {
		updateComponent();
		
	}
	/**
	 * Repositions with the stored shift but keeps the existing Text, font and string.
	 */
	@Override
	protected void updateComponent() {
		if (text != null){
			text.setX(currentRect.left + currentRect.width()/2);
			text.setY(currentRect.top + currentRect.height()/2 + shift);
		}
		

		float posx = currentRect.left + currentRect.width()/2;
		float posy = currentRect.top + currentRect.height()/2;		
		if (background != null){
			background.setX(posx);
			background.setY(posy);
			background.setScaleToSize(currentRect.width(), currentRect.height());
		}
		if (drawables[3]!=null){
			drawables[3].setY( (text != null ? text.getY() + text.getHeight()/2f : posy) -drawables[3].getHeight()/2f*drawablesShiftPos[3]);
			drawables[3].setX( (text != null ? text.getClearX() - text.getWidth()/2f : posx) - drawablesShift[3]*drawables[3].getWidth());
		}
		
	}
	public Rect getCurrentRect() {
		return currentRect;
	}
	/**
	 * Only stores the rect. A following forceUpdateComponent applies the new layout.
	 */
	public void setCurrentRect(Rect currentRect) {
		this.currentRect = currentRect;
	}
	
}
