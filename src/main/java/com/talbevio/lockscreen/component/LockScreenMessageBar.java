/*
 * Shows missed-call and missed-SMS counts as two icon-and-number pairs centred in a rect,
 * optionally over a background. init parses an XML resource for textures, sizes, spacing, font and
 * colours, builds the sprites, then marks a layout pass as pending. Layout is lazy: orientation
 * changes, onResume and a 60-second timer in update set needUpdate, and draw calls
 * updateComponent. That call clears the flag, re-reads the counts from LockScreenNotifications
 * unless blockUpdateCount is set, rebuilds the font, recreates the Texts and recomputes every
 * position.
 */
package com.talbevio.lockscreen.component;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.util.Log;

import com.talbevio.graphics.components.MTexture;
import com.talbevio.graphics.components.Sprite;
import com.talbevio.graphics.components.Text;
import com.talbevio.graphics.components.Widget;
import com.talbevio.lockscreen.LockScreenCash;
import com.talbevio.lockscreen.LockScreenNotifications;
import com.talbevio.lockscreen.LockScreenUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LockScreenMessageBar extends LockScreenComponent{
	
	protected BitmapFont font;
	protected FileHandle fileHandler;
	
	protected Sprite backGround;
	protected Sprite mesIcon;
	protected Sprite callIcon;
	
	protected Text messageCount;
	protected Text callCount;
	
	protected Rect currentRect;
	protected int fontBorder;
	protected float iconScale;
	
	/**
	 * Gap between the two pairs, as a fraction of the message icon's width.
	 */
	protected float spaceWidth =1;
	
	/**
	 * Vertical text offset, as a multiple of the font's pixel size.
	 */
	protected float textShiftY;
	
	/**
	 * Set at the end of init; draw and onResume do nothing until then.
	 */
	protected boolean inited;
	
	protected boolean needUpdate = false;
	
	/**
	 * Extra gap between each icon and its number, in multiples of that icon's width.
	 */
	protected float callIconShift = 0;
	protected float mesIconShift = 0;
	
	/**
	 * The font pixel size equals the message icon's width times this scale.
	 */
	protected float textSizeScale = 1f;
	
	
	protected Color fontColor = Color.WHITE;
	protected Color fontBorderColor = Color.WHITE;
	
	protected int lastMessageCount = 0;
	protected int lastCallCount = 0;
	
	protected boolean showAlways = false;
	
	protected boolean visible = true;
	
	/**
	 * Accumulated frame time since the last timed refresh.
	 */
	protected float curDelay = 0f;
	protected static final float maxDelay = 60f; // update for info about missed call or sms with this time period
	
	/**
	 * When true, the counts, icon scaling and font stay as they are, while layout still runs with
	 * the last values.
	 */
	protected boolean blockUpdateCount = false;
	
	public LockScreenMessageBar(Context context) {
		super(context);
	}
	
	@Override
	public void init(String res_name, Rect port, Rect land) {
		super.init(res_name, port, land);
		// If no font tag appears, an empty path is passed to Gdx.files.internal.
		String fontName = "";
		int resId = context.getResources().getIdentifier(res_name,"xml", context.getPackageName());
		XmlResourceParser parser = context.getResources().getXml(resId);
		
		String bgTexture = "";
		String mesIcon = "";
		String callIcon = "";
		
		try {
			while(parser.getEventType() != XmlPullParser.END_DOCUMENT){
				if (parser.getEventType() == XmlPullParser.START_TAG){
					String tag_name = parser.getName();
					if ("LockScreenNotification".equals(tag_name)){
						bgTexture = parser.getAttributeValue(null, "bgTexture");
						mesIcon = parser.getAttributeValue(null, "mesIcon");
						callIcon = parser.getAttributeValue(null, "callIcon");
						// Attributes read with Float.parseFloat have no default and must be
						// present, unlike the shifts and showAlways.
						iconScale=Float.parseFloat(parser.getAttributeValue(null, "iconScale"));
						callIconShift = parser.getAttributeFloatValue(null, "callIconShift", 0);
						mesIconShift = parser.getAttributeFloatValue(null, "mesIconShift", 0);
						spaceWidth = Float.parseFloat(parser.getAttributeValue(null, "spaceWidth"));
						showAlways = parser.getAttributeBooleanValue(null, "showAlways", false);
						
					} else if ("font".equals(tag_name)){
						fontName = parser.getAttributeValue(null, "fontname");
						textSizeScale = Float.parseFloat(parser.getAttributeValue(null, "textSize"));
						fontBorder = parser.getAttributeIntValue(null, "border", 0);
						textShiftY = parser.getAttributeFloatValue(null, "textShift", 0);
					} else if ("color".equals(tag_name) || "bordercolor".equals(tag_name)){
						float red = Float.parseFloat(parser.getAttributeValue(null, "red"));
						float green = Float.parseFloat(parser.getAttributeValue(null, "green"));
						float blue = Float.parseFloat(parser.getAttributeValue(null, "blue"));
						if ("color".equals(tag_name)) fontColor = new Color(red,green,blue,1);
						else fontBorderColor = new Color(red,green,blue,1);
					}
				}
				parser.next();
			}
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		
		if (bgTexture != null && !bgTexture.isEmpty()){
			backGround = new Sprite(LockScreenCash.getTexture(bgTexture));
			backGround.setAlignH(Widget.AlignHorizontal.Middle);
			backGround.setAlignV(Widget.AlignVertical.Center);
		}
		MTexture texture = LockScreenCash.getTexture(mesIcon);
		this.mesIcon = new Sprite(texture);
		this.mesIcon.setAlignV(Widget.AlignVertical.Center);
		
		this.callIcon = new Sprite(LockScreenCash.getTexture(callIcon));
		this.callIcon.setAlignV(Widget.AlignVertical.Center);

		fileHandler = Gdx.files.internal(fontName);
		// Only flags a layout pass; sizing actually happens on the first draw.
		onOrientationChanged(iLandScapeNow());
		inited = true;
	}
	
	@Override
	public void onOrientationChanged(boolean landscape) {
		Rect rect = getPortRect();
		if (landscape) rect = getLandRect();
		
		currentRect = rect;
		needUpdate = true;
	}
	
	@Override
	public void update(float dt) {
		curDelay+=dt;
		// Uses a strict greater-than, so at a steady 0.016 s per frame a refresh comes after about
		// 3751 frames.
		if (curDelay>maxDelay){
			needUpdate = true;
			curDelay = 0;
		}
	}
	
	@Override
	public void draw(SpriteBatch batch, Camera cam) {
		if (!inited) return;
		// Runs every frame but returns at once unless needUpdate is set.
		updateComponent();
		LockScreenUtils.drawDebugRect(batch, currentRect.left,currentRect.top, currentRect.width(), currentRect.height());
		if (visible){
			if (backGround != null){
				backGround.render(batch);
			}
			// A pair is hidden whenever its count reads "0".
			if (callCount != null && !callCount.getString().equals("0") && callIcon!=null) {
				callCount.render(batch);
				callIcon.render(batch);
			}
			if (messageCount != null && !messageCount.getString().equals("0") && mesIcon!=null) {
				mesIcon.render(batch);
				messageCount.render(batch);
			}
		}
	}
	@Override
	public void onResume() {
		Log.e("MessageBar", "onResume-1");
		if (!inited) return;
		Log.e("MessageBar", "onResume-2");
		needUpdate = true;
		updateComponent();
	}
	
	@Override
	protected void updateComponent() {
		if (!needUpdate) return;
		needUpdate = false;
		// Later used for textY; under blockUpdateCount it comes from the icon width left by the
		// last scaling.
		int textSize = (int) (mesIcon.getWidth()*textSizeScale);
		
		if (!blockUpdateCount){
			int countCalls = LockScreenNotifications.getInstance().getCountMissedCalls();
			int countSms = LockScreenNotifications.getInstance().getCountMissedSms();
			
			lastMessageCount = countSms;
			lastCallCount = countCalls;
			
			// Both icons are scaled to the same height, for example a rect height of 80 with
			// iconScale 0.5 gives 40.
			float expectedSize = currentRect.height()*iconScale;
			mesIcon.setScaleToHeight(expectedSize);
			callIcon.setScaleToHeight(expectedSize);
			textSize = (int) (mesIcon.getWidth()*textSizeScale);
			
	
			// The cached font holds only digits and a colon, which covers the count strings.
			font =  LockScreenCash.getBitmapFont(fileHandler, textSize,"0123456789:", fontBorder,fontBorderColor);
			font.setColor(fontColor);
		}
		
		float posx = currentRect.left + currentRect.width()/2;
		float posy =currentRect.top + currentRect.height()/2;
		if (backGround != null){
			backGround.setX(posx);
			backGround.setY(posy);
			backGround.setScaleToSize(currentRect.width(), currentRect.height());
		}
		
		float textY = posy + textShiftY*textSize;
		
		// font stays null only if blockUpdateCount was set before the first refresh, and then
		// nothing is laid out.
		if (font!=null){
			messageCount = new Text(font);
			messageCount.setAlignV(Widget.AlignVertical.Center);
			
			callCount = new Text(font);
			callCount.setAlignV(Widget.AlignVertical.Center);
			
			if (showAlways) visible = true;
			else visible = lastCallCount != 0 || lastMessageCount != 0;
			
			messageCount.setString(String.valueOf(lastMessageCount));
			callCount.setString(String.valueOf(lastCallCount));
			
			// Holds every width except the call count's, which is added in leftPosX. Example:
			// icons 40, both shifts 0.25 giving 10 each, space 20 and message count 20 sum to 140;
			// adding a call count of 20 gives 160, so a centre of 200 puts leftPosX at 120.
			float sumWidth = 0 ;
			
			int space = (int) (mesIcon.getWidth()*spaceWidth);
			sumWidth+=callIcon.getWidth();
			sumWidth+=callIcon.getWidth()*callIconShift;
			sumWidth+= mesIcon.getWidth();
			sumWidth+= mesIcon.getWidth()*mesIconShift;
			sumWidth+= space;
			sumWidth+= messageCount.getWidth();
			
			float leftPosX = posx - (sumWidth + callCount.getWidth())/2;
			
			callIcon.setX(leftPosX);
			callCount.setX(leftPosX+ callIcon.getWidth() + callIcon.getWidth()*callIconShift);
			
			// The call count's width is not included here, so space has to cover it. In the
			// example the message pair starts at 190, exactly where a 20-wide call count starting
			// at 170 ends.
			float messagePosX = leftPosX+ callIcon.getWidth() + callIcon.getWidth()*callIconShift + space;
			
			mesIcon.setX(messagePosX);
			messageCount.setX(messagePosX + mesIcon.getWidth() + mesIcon.getWidth()*mesIconShift);
			
			mesIcon.setY(posy);
			callIcon.setY(posy);
			messageCount.setY(textY);
			callCount.setY(textY);
						
			
			
			
			// With no messages, the call pair moves toward the midpoint between its own x and the
			// message count's x. In the example the call icon goes to (120+240)/2 - 20 = 160.
			if (messageCount.getString().equals("0")){
				callIcon.setX((callIcon.getX() + messageCount.getX())/2 - callIcon.getWidth()/2);
				callCount.setX((callCount.getX() + messageCount.getX())/2 + callCount.getWidth()/2);
			}
			// This reads the call positions after the block above may have changed them; if both
			// counts are zero, neither pair is drawn anyway.
			if (callCount.getString().equals("0")){
				mesIcon.setX((callIcon.getX() + messageCount.getX())/2 - mesIcon.getWidth()/2);
				messageCount.setX((callCount.getX() + messageCount.getX())/2 + messageCount.getWidth()/2);
			}
		}
	}
	
	public Rect getCurrentRect() {
		return currentRect;
	}

	public void setCurrentRect(Rect currentRect) {
		this.currentRect = currentRect;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	/**
	 * Setting true makes the next draw refresh the counts and the layout.
	 */
	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public boolean isBlockUpdateCount() {
		return blockUpdateCount;
	}

	public void setBlockUpdateCount(boolean blockUpdateCount) {
		this.blockUpdateCount = blockUpdateCount;
	}
}
