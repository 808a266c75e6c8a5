/*
 * Shows a cancel button with a caption and a title line inside a portrait or landscape rectangle
 * of the lock screen. init reads texts, textures, alignment, font files, sizes and colors from an
 * XML resource, builds the sprites and button, and then calls onOrientationChanged, which picks
 * the rectangle and sets needUpdate. The layout is deferred: updateComponent, called from draw and
 * onResume, places the widgets and builds fonts only while needUpdate is set. The button's handler
 * and onBackPressed both lead to buttonPressed, which plays a sound, restores the last lock screen
 * setting and tells the listener to close.
 */
package com.talbevio.lockscreen.component;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.util.Log;
import android.util.ResourcesUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

import com.talbevio.Utils;
import com.talbevio.graphics.components.Button;
import com.talbevio.graphics.components.Button.ButtonMode;
import com.talbevio.graphics.components.MTexture;
import com.talbevio.graphics.components.Sprite;
import com.talbevio.graphics.components.Text;
import com.talbevio.graphics.components.Widget.AlignHorizontal;
import com.talbevio.graphics.components.Widget.AlignVertical;
import com.talbevio.lockscreen.LockScreenCash;
import com.talbevio.lockscreen.LockScreenUtils;
import com.talbevio.settings.Settings;
import com.talbevio.sounds.MediaPlayerManager;
import com.talbevio.sounds.SoundsType;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LockScreenPatternCancel extends LockScreenComponent {
	
	/**
	 * Set only at the end of init, so draw and onResume do nothing until init has finished.
	 */
	protected boolean inited;	
	
	protected Sprite backGround;
	protected Button cancelButton;
	protected Text titleText;
	protected Text buttonText;

	/**
	 * Chosen by onOrientationChanged; while needUpdate is true, the next updateComponent call lays
	 * everything out against it once and clears the flag.
	 */
	protected Rect currentRect;
	protected boolean needUpdate;
	
	protected String button_title;
	protected String label_title;
	
	protected LockScreenCloseInterface listener;
	
	// 2 = right, 1 = center, anything else = left
	protected int buttonAlign;
	
	protected Color fontButtonColor = Color.WHITE;
	protected Color fontButtonBorderColor = Color.WHITE;
	protected Color fontTitleColor = Color.WHITE;
	protected Color fontTitleBorderColor = Color.WHITE;
	
	/**
	 * Fraction of the rectangle height used for the button, read from XML with a default of 1; for
	 * example, a height of 200 and 0.5 gives a 100 pixel button.
	 */
	protected float buttonHeightProportion;
	
	protected FileHandle fileButtonHandler;
	protected FileHandle fileLabelHandler;
	protected int fontButtonBorder;
	protected int fontTitleBorder;

	/**
	 * Multiplied by the button height to get a pixel size for generated fonts; for a .fnt font the
	 * value is passed to the cache unchanged.
	 */
	protected float textSizeButtonScale = 1f;
	protected float textSizeTitleScale = 1f;
	
	/**
	 * Multiplied by the computed text size and added to the y of the button's lower edge, so 0
	 * puts the text's baseline on that edge.
	 */
	protected float testShiftButton;
	protected float testShiftTitle;
	
	protected View view;
		
	public LockScreenPatternCancel(Context context) {
		super(context);
	}

	@Override
	public void init(String res_name, Rect port, Rect land) {
		super.init(res_name, port, land);
		
		int resId = context.getResources().getIdentifier(res_name, "xml", context.getPackageName());
        XmlResourceParser parser = context.getResources().getXml(resId);
        
        String butttonTextureOff = "";
        String butttonTextureOn = "";
        String bgTexture = "";
        
        // Records which font tag came last, so later color and bordercolor tags apply to that
        // font; color tags before any font tag go to the title colors.
        boolean btnFont = false;
        
        try {
            String tag_name;
            int eventType;
            
            // Events are advanced by the single parser.next call at the end of the loop body, so
            // every branch must fall through to it.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                eventType = parser.getEventType();
                if (eventType == XmlPullParser.START_TAG) {
                     tag_name = parser.getName();
                     
                     // The root element is matched by this class's simple name; attributes missing
                     // from it become null, replacing the empty defaults above.
                     if (LockScreenPatternCancel.class.getSimpleName().equals(tag_name)) {	                    
	                     
	                     button_title = Utils.getResString(parser
									.getAttributeValue(null, "button_title"));
	                     label_title = Utils.getResString(parser
									.getAttributeValue(null, "label_title"));
	                    
	                     bgTexture = parser
    							.getAttributeValue(null, "bgTexture");
	 					butttonTextureOff = parser
    							.getAttributeValue(null, "butttonTextureOff");
	 					butttonTextureOn = parser
    							.getAttributeValue(null, "butttonTextureOn");
    					buttonHeightProportion = parser
    							.getAttributeFloatValue(null, "buttonHeightProportion", 1f);
    					
    					// A missing buttonAlign defaults to 2, which places the button at the
    					// right.
    					buttonAlign = parser
    							.getAttributeIntValue(null, "buttonAlign", 2);
                    } else 
                    if ("fontButton".equals(tag_name) || "fontLabel".equals(tag_name)) {
                    	
                    	String fontName = parser.getAttributeValue(null, "fontname");
                    	String fontResStr = parser.getAttributeValue(null, "fontres");
                    	
    					// A fontres attribute that resolves to a string resource replaces the
    					// fontname value; an id of 0 or less keeps fontname.
    					if(fontResStr != null && !fontResStr.isEmpty()) {
    						int resID = ResourcesUtils.getStringResId(context, fontResStr);
    						if(resID > 0)
    							fontName = context.getString(resID);
    					}
                    	
    					Log.e("LockScreenPatternCancel","tag_name="+tag_name+"   fontName="+fontName);
    					
                    	if ("fontButton".equals(tag_name)) {
                    		btnFont = true;
                    		fontButtonBorder = parser.getAttributeIntValue(null, "border", 0);  
                    		// The textSize attribute is required, because Float.parseFloat throws
                    		// on null or non-numeric text and only XML and IO exceptions are
                    		// caught below.
                    		textSizeButtonScale = Float.parseFloat(parser.getAttributeValue(null, "textSize"));
                    		fileButtonHandler = getFontFile(fontName);
                    		testShiftButton     = parser.getAttributeFloatValue(null, "textShift", 0);
                    	} else {
                    		btnFont = false;
                    		fontTitleBorder = parser.getAttributeIntValue(null, "border", 0);  
                    		textSizeTitleScale = Float.parseFloat(parser.getAttributeValue(null, "textSize"));
                    		fileLabelHandler = getFontFile(fontName);
                    		testShiftTitle    = parser.getAttributeFloatValue(null, "textShift", 0);
                    	}
	                    
                    } else 
                    if ("color".equals(tag_name) || "bordercolor".equals(tag_name)) {
	                    	// Channels are floats read as given; alpha is always fixed at 1.
	                    	float red = Float.parseFloat(parser.getAttributeValue(null, "red"));
	                    	float green = Float.parseFloat(parser.getAttributeValue(null, "green"));
	                    	float blue = Float.parseFloat(parser.getAttributeValue(null, "blue"));
	                    	
	                    	if(btnFont) {
		                    	if ("color".equals(tag_name)) {
		                          	fontButtonColor = new Color(red, green, blue, 1);
		                       	} else {
		                       		fontButtonBorderColor = new Color(red, green, blue, 1);
		                    	}
	                    	} else {
		                    	if ("color".equals(tag_name)) {
		                          	fontTitleColor = new Color(red, green, blue, 1);
		                       	} else {
		                       		fontTitleBorderColor = new Color(red, green, blue, 1);
		                    	}
	                    	}
                    } 
                }
                parser.next();
           }
        } catch (XmlPullParserException e) {
               e.printStackTrace();
        } catch (IOException e) {
               e.printStackTrace();
        }    
        
        // The background is optional; without bgTexture only the button and texts are drawn.
        if(bgTexture != null && !bgTexture.isEmpty()) {
        	backGround = new Sprite(LockScreenCash.getTexture(bgTexture));
    		backGround.setAlignH(AlignHorizontal.Middle);
    		backGround.setAlignV(AlignVertical.Center);
        }
		
		MTexture TextureOn = LockScreenCash.getTexture(butttonTextureOn);
		MTexture TextureOff = LockScreenCash.getTexture(butttonTextureOff);
		cancelButton = new Button(TextureOn, TextureOff, ButtonMode.BUTTON);
		
		cancelButton.setAlignV(AlignVertical.Center);
		
		if(buttonAlign == 2)
			cancelButton.setAlignH(AlignHorizontal.Right);
		else 
		if(buttonAlign == 1)	
			cancelButton.setAlignH(AlignHorizontal.Middle);
		else
			cancelButton.setAlignH(AlignHorizontal.Left);
		
		// The Button calls this handler and buttonPressed does the closing work.
		cancelButton.setHandler(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
						buttonPressed();
						return null;
			}
		});
 
		// The View exists only to carry a key listener; Back is forwarded to touchDown at (0, 0),
		// and returning false leaves the event unconsumed.
		view = new View(context);
		view.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.i("LockScreenApp","onKeyPressed");
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					touchDown(0, 0, 0);
				}
				return false;
			}
		});
		
		// Only marks the layout as dirty for the current orientation; the positions are computed
		// on the first draw or onResume.
		onOrientationChanged(iLandScapeNow());
		inited = true;
	}

	private void buttonPressed() {
		MediaPlayerManager.playSound(context,
				SoundsType.BUTTON);
		
		// The flag for a new password is deleted before the previous lock screen is set again and
		// the listener is told to close.
		Settings.deleteFlagForNewPass(context);
    	Settings.setLockSreen(context, Settings.getLastLockSreen(context));

		if (listener != null)
			listener.closeLockScreen();
	}

	@Override
	public void onOrientationChanged(boolean landscape) {		
		// Chooses the rectangle without moving anything; the move happens in updateComponent.
		Rect rect = getPortRect();
		if(landscape)
			rect = getLandRect();
		
		currentRect = rect;
		needUpdate = true;
	}

	@Override
	public void draw(SpriteBatch batch, Camera camera) {
		if(!inited) return;
		updateComponent();
		
		LockScreenUtils.drawDebugRect(batch, currentRect.left, currentRect.top, currentRect.width(), currentRect.height());
		
		// Drawn in this order so the background sits beneath the button, and both texts are drawn
		// over the button.
		if (backGround != null) {
			backGround.render(batch);
		}

		if (cancelButton != null) {
			cancelButton.render(batch);
		}

		if (buttonText != null) {
			buttonText.render(batch);
		}

		if (titleText != null) {
			titleText.render(batch);
		}
	}
	
	@Override
	public void onResume() {
		if(!inited) return;
		updateComponent();
	}

	@Override
	protected void updateComponent() {
		if(needUpdate) {
		// Cleared first so the widgets and fonts below are rebuilt once for each change, not on
		// every frame.
		needUpdate = false;
			// Rect uses ints, so width()/2 truncates: left 10 and width 201 give a center of 110.
			float posx = currentRect.left + (currentRect.width()/2);
			float posy = currentRect.top + (currentRect.height()/2);
			if (backGround != null) {
				backGround.setX(posx);
				backGround.setY(posy);
				backGround.setScaleToSize(currentRect.width(), currentRect.height());
			}

			cancelButton.setScaleToHeight(currentRect.height()*buttonHeightProportion);
			cancelButton.setY(posy);
			
			// The x used for each alignment matches the horizontal alignment set in init, so the
			// button's right edge, center or left edge sits on the rectangle's matching edge or
			// center.
			if(buttonAlign == 2)
				cancelButton.setX(currentRect.right);
			else 
				if(buttonAlign == 1)
					cancelButton.setX(currentRect.left + currentRect.width()/2);
				else
					cancelButton.setX(currentRect.left);
			
			// For example, a button height of 80 and a scale of 0.4 give a 32 pixel font.
			int textSize = (int)(cancelButton.getHeight()*textSizeButtonScale);
			
			BitmapFont fontBtn;
			// A file name containing .fnt uses the prebuilt smooth font at the given scale; any
			// other file is rendered at textSize with the border settings.
			if(!fileButtonHandler.name().contains(".fnt"))
				fontBtn = LockScreenCash.getBitmapFont(fileButtonHandler, textSize, null, fontButtonBorder, fontButtonBorderColor);
			else 
				fontBtn = LockScreenCash.getBitmapSmoothFont(fileButtonHandler, textSizeButtonScale);
			
			fontBtn.setColor(fontButtonColor);
			
			int textSizeTitle = (int)(cancelButton.getHeight()*textSizeTitleScale);
			
			BitmapFont fontTitle;
			if(!fileLabelHandler.name().contains(".fnt"))
			    fontTitle = LockScreenCash.getBitmapFont(fileLabelHandler, textSizeTitle, null, fontTitleBorder, fontTitleBorderColor);
			else 
				fontTitle = LockScreenCash.getBitmapSmoothFont(fileLabelHandler, textSizeTitleScale);
			
			fontTitle.setColor(fontTitleColor);
			
			// The caption drawn under the button uses label_title with the button font; new Text
			// objects are created on each layout pass.
			if(label_title!=null) {
				buttonText = new Text(fontBtn);
				buttonText.setAlignV(AlignVertical.Bottom);
				buttonText.setAlignH(AlignHorizontal.Middle);
				buttonText.setString(label_title);
			}

			// The button's lower edge: with posy 300 and a height of 80 this gives 260, and a
			// title shift of 0.5 at size 32 puts the title at 276.
			float textPosY = posy - cancelButton.getHeight() / 2f ;
			
	        if(button_title!=null) {
	        	titleText = new Text(fontTitle);
	        	titleText.setAlignV(AlignVertical.Bottom);
	        	
	        	titleText.setX(currentRect.left);
	    		titleText.setY( testShiftTitle*textSizeTitle +  textPosY);
	        	
	    		titleText.setString(button_title);
	    	}
	        
	        if(buttonText != null) {
	        	// The text is centered on its x, so the button's center is right minus half its
	        	// width; for left alignment the text is pushed in by half its own width.
	        	if(buttonAlign == 2)
	        		buttonText.setX(currentRect.right - cancelButton.getWidth()/2f);
	        	else
				if(buttonAlign == 1)
	        		buttonText.setX(currentRect.left + currentRect.width()/2);
	        	else				
	        		buttonText.setX(currentRect.left + buttonText.getWidth()/2f);
	        	buttonText.setY( testShiftButton*textSize + textPosY);
	        	
			}
		}
	}
	
	/**
	 * Moves the existing widgets without rescaling the button or rebuilding fonts; titleText must
	 * already exist, so updateComponent has to run first whenever button_title is set.
	 */
	public void updateRect() {
		float posx = currentRect.left + (currentRect.width()/2);
		float posy = currentRect.top + (currentRect.height()/2);
		if (backGround != null) {
			backGround.setX(posx);
			backGround.setY(posy);
		}

		cancelButton.setY(posy);
		
		if(buttonAlign == 2)
			cancelButton.setX(currentRect.right);
		else 
			if(buttonAlign == 1)
				cancelButton.setX(currentRect.left + currentRect.width()/2);
			else
				cancelButton.setX(currentRect.left);
		
		int textSize = (int)(cancelButton.getHeight()*textSizeButtonScale);
		float textPosY = posy - cancelButton.getHeight() / 2f ;
		int textSizeTitle = (int)(cancelButton.getHeight()*textSizeTitleScale);
		
        if(button_title!=null) {
        	titleText.setX(currentRect.left);
    		titleText.setY( testShiftTitle*textSizeTitle +  textPosY);
    		titleText.setString(button_title);
    	}
        
        if(buttonText != null) {
        	if(buttonAlign == 2)
        		buttonText.setX(currentRect.right - cancelButton.getWidth()/2f);
        	else
			if(buttonAlign == 1)
        		buttonText.setX(currentRect.left + currentRect.width()/2);
        	else				
        		buttonText.setX(currentRect.left + buttonText.getWidth()/2f);
        	buttonText.setY( testShiftButton*textSize + textPosY);
        	
		}
	}

	@Override
	public void onBackPressed() {
		buttonPressed();
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		// Returns the button's own result, while touchMove and touchUp always return false.
		return cancelButton.touchDown(x, y);
	}

	@Override
	public boolean touchMove(float x, float y, int pointer) {

		cancelButton.touchMove(x, y);

		return false;
	}

	@Override
	public boolean touchUp(float x, float y, int pointer) {

		cancelButton.touchUp(x, y);
		

		return false;
	}

	/**
	 * May be null; buttonPressed checks for that before calling closeLockScreen.
	 */
	public void setListener(LockScreenCloseInterface listener) {
		this.listener = listener;
	}

	public Rect getCurrentRect() {
		return currentRect;
	}

	/**
	 * Does not set needUpdate; call setNeedUpdate(true) as well to relayout against the new
	 * rectangle.
	 */
	public void setCurrentRect(Rect currentRect) {
		this.currentRect = currentRect;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}
}
