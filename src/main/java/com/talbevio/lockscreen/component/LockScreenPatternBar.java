/*
 * Shows a lock-screen status bar that fades a randomly chosen message in and out over a success or
 * fail background sprite whenever a pattern-result callback fires. init reads an XML resource for
 * string-array names, phase durations, text offsets, font and colours, then loads the message
 * arrays, creates the sprites and picks the rectangle for the current orientation. Orientation
 * changes only store a rectangle and set needUpdate; the next draw rebuilds the font and text and
 * repositions the sprites. Each callback queues a fade-in, hold, fade-out sequence on the
 * animation manager, which update(dt) advances.
 */
package com.talbevio.lockscreen.component;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.util.Log;
import android.util.ResourcesUtils;

import com.talbevio.graphics.animations.AnimationManager;
import com.talbevio.graphics.animations.Delay;
import com.talbevio.graphics.animations.FadeWidget;
import com.talbevio.graphics.animations.Sequence;
import com.talbevio.graphics.animations.SetVisible;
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
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.io.IOException;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserException;

public class LockScreenPatternBar extends LockScreenComponent implements LockScreenPatternResultInterface {

	public static final String TAG = "PatternBar";
	protected BitmapFont font;
	protected FileHandle fileHandler;
	/**
	 * For non-.fnt fonts this is a fraction of the rectangle height: 0.5 with a height of 80 gives
	 * a 40-pixel font; .fnt fonts receive it unchanged as a scale.
	 */
	protected float textSizeScale = 1f;
	protected Color fontColor = Color.WHITE;
	protected Color fontBorderColor = Color.WHITE;
	protected Color backGroundColor = Color.WHITE;
	/**
	 * Keeps draw from touching currentRect or fileHandler until init has finished.
	 */
	protected boolean inited = false;
	protected Text text;
	protected ShapeRenderer shapeRenderer;
	/**
	 * The portrait or landscape rectangle chosen in onOrientationChanged; every position and size
	 * in layout and animation derives from it.
	 */
	protected Rect currentRect;
	protected boolean showBackGround = true;
	/**
	 * Raised by onOrientationChanged and cleared by updateComponent, so layout is rebuilt once per
	 * change, on the next draw.
	 */
	protected boolean needUpdate = false;
	/**
	 * After init each pool holds at least one entry, either the resource array or a single empty
	 * string, which the callbacks' random index depends on.
	 */
	protected String[] failedStr;
	protected String[] repeatStr;
	protected String[] successStr;
	protected String[] smalledStr;
	protected String[] confirmStr;
	protected int fontBorder;
	protected Sprite backGroundSuccess;
	protected Sprite backGroundFail;
	/**
	 * Lengths of the three phases of the sequence built in barAnimation; each defaults to 1 when
	 * the XML attribute is absent.
	 */
	protected float durationShow = 1f;
	protected float durationHold = 1f;
	protected float durationHide = 1f;
	/**
	 * Offsets as fractions of the rectangle height, not width, added to the rectangle centre when
	 * placing the text.
	 */
	protected float textShiftX = 0;
	protected float textShiftY = 0;

	/**
	 * Type codes passed to barAnimation, where they appear only in the log line.
	 */
	protected static final int OnSuccess = 0;
	protected static final int OnFail = 1;
	protected static final int OnRepeat = 2;
	protected static final int OnSmall = 3;
	protected static final int OnConfirm = 4;

	protected AnimationManager animationManager = new AnimationManager();

	public LockScreenPatternBar(Context context) {
		super(context);
	}

	@Override
	public void init(String res_name, Rect port, Rect land) {
		super.init(res_name, port, land);
		XmlResourceParser parser;
		String fontName = "";
		int resId = context.getResources().getIdentifier(res_name, "xml", context.getPackageName());
		parser = context.getResources().getXml(resId);

		String string_array_failed = "";
		String string_array_repeat = "";
		String string_array_success = "";
		String string_array_small = "";
		String string_array_confirm = "";

		String success_texture = "";
		String fail_texture = "";

		try {
			// Walks every parser event; if a tag repeats, attributes from the later occurrence
			// overwrite earlier ones.
			while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlResourceParser.START_TAG) {
					String tag_name = parser.getName();
					if ("LockPatternBar".equals(tag_name)) {
						// getAttributeValue yields null for a missing attribute, which is why the
						// array and texture names are null-checked after parsing.
						string_array_success = parser.getAttributeValue(null, "string_array_success");
						string_array_failed = parser.getAttributeValue(null, "string_array_failed");
						string_array_repeat = parser.getAttributeValue(null, "string_array_repeat");
						string_array_small = parser.getAttributeValue(null, "string_array_small");
						string_array_confirm = parser.getAttributeValue(null, "string_array_confirm");

						durationShow = parser.getAttributeFloatValue(null, "text_appear_duration", 1);
						durationHold = parser.getAttributeFloatValue(null, "text_hold_duration", 1);
						durationHide = parser.getAttributeFloatValue(null, "text_disappear_duration", 1);
						textShiftX = parser.getAttributeFloatValue(null, "text_shiftX", 0);
						textShiftY = parser.getAttributeFloatValue(null, "text_shiftY", 0);

						success_texture = parser.getAttributeValue(null, "success_texture");
						fail_texture = parser.getAttributeValue(null, "fail_texture");
					} else if ("font".equals(tag_name)) {
						fontName = parser.getAttributeValue(null, "fontname");
						// textSize has no default: if it is missing, parseFloat throws, and the
						// catch clauses below do not handle that exception, so init aborts.
						textSizeScale = Float.parseFloat(parser.getAttributeValue(null, "textSize"));
						fontBorder = parser.getAttributeIntValue(null, "border", 0);
					} else if ("color".equals(tag_name) || "bordercolor".equals(tag_name)) {
						float red = Float.parseFloat(parser.getAttributeValue(null, "red"));
						float green = Float.parseFloat(parser.getAttributeValue(null, "green"));
						float blue = Float.parseFloat(parser.getAttributeValue(null, "blue"));
						if ("color".equals(tag_name)) {
							fontColor = new Color(red, green, blue, 1f);
						} else {
							fontBorderColor = new Color(red, green, blue, 1f);
						}
					} else if ("background_color".equals(tag_name)) {
						float red = Float.parseFloat(parser.getAttributeValue(null, "red"));
						float green = Float.parseFloat(parser.getAttributeValue(null, "green"));
						float blue = Float.parseFloat(parser.getAttributeValue(null, "blue"));
						float alpha = Float.parseFloat(parser.getAttributeValue(null, "alpha"));

						backGroundColor = new Color(red, green, blue, alpha);
					}
				}
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException io) {
			io.printStackTrace();
		} finally {
			parser.close();
		}

		// A missing or empty array name falls back to a one-element array holding an empty string,
		// so nextInt in the callbacks never receives zero.
		if (string_array_failed != null && !string_array_failed.isEmpty()) {
			failedStr = ResourcesUtils.getResStringArrayByStrId(context, string_array_failed);
		} else {
			failedStr = new String[1];
			failedStr[0] = "";
		}
		if (string_array_repeat != null && !string_array_repeat.isEmpty()) {
			repeatStr = ResourcesUtils.getResStringArrayByStrId(context, string_array_repeat);
		} else {
			repeatStr = new String[1];
			repeatStr[0] = "";
		}
		if (string_array_success != null && !string_array_success.isEmpty()) {
			successStr = ResourcesUtils.getResStringArrayByStrId(context, string_array_success);
		} else {
			successStr = new String[1];
			successStr[0] = "";
		}
		if (string_array_small != null && !string_array_small.isEmpty()) {
			smalledStr = ResourcesUtils.getResStringArrayByStrId(context, string_array_small);
		} else {
			smalledStr = new String[1];
			smalledStr[0] = "";
		}
		if (string_array_confirm != null && !string_array_confirm.isEmpty()) {
			confirmStr = ResourcesUtils.getResStringArrayByStrId(context, string_array_confirm);
		} else {
			confirmStr = new String[1];
			confirmStr[0] = "";
		}

		shapeRenderer = new ShapeRenderer();
		// check resources
		fileHandler = getFontFile(fontName);

		// A sprite exists only when its texture is named; it is centre-aligned so the centre
		// coordinates set in updateComponent place its middle, and it stays hidden until an
		// animation shows it.
		if (success_texture != null && !success_texture.isEmpty()) {
			backGroundSuccess = new Sprite(LockScreenCash.getTexture(success_texture));
			backGroundSuccess.setAlignH(Widget.AlignHorizontal.Middle);
			backGroundSuccess.setAlignV(Widget.AlignVertical.Center);
			backGroundSuccess.setVisible(false);
		}
		if (fail_texture != null && !fail_texture.isEmpty()) {
			backGroundFail = new Sprite(LockScreenCash.getTexture(fail_texture));
			backGroundFail.setAlignH(Widget.AlignHorizontal.Middle);
			backGroundFail.setAlignV(Widget.AlignVertical.Center);
			backGroundFail.setVisible(false);
		}

		// Marks layout as stale before inited is set; the font and Text are built lazily on the
		// first draw, not here.
		onOrientationChanged(iLandScapeNow());
		inited = true;
	}

	@Override
	public void onOrientationChanged(boolean landscape) {
		Rect rect = getPortRect();
		if (landscape)
			rect = getLandRect();
		currentRect = rect;
		needUpdate = true;
	}

	@Override
	public void draw(SpriteBatch batch, Camera camera) {
		// Layout is refreshed before rendering, and sprites render before the text so the message
		// sits on top of its background.
		if (inited) {
			updateComponent();
			LockScreenUtils.drawDebugRect(batch, currentRect.left, currentRect.top, currentRect.width(), currentRect.height());

			if (backGroundSuccess != null) {
				backGroundSuccess.render(batch);
			}
			if (backGroundFail != null) {
				backGroundFail.render(batch);
			}
			if (text != null) {
				text.render(batch);
			}

		}
	}

	@Override
	public void update(float dt) {
		// Advances every queued fade and delay; without regular calls, messages shown by the
		// callbacks would stay at alpha 0.
		animationManager.update(dt);
	}

	@Override
	public void onFailPattern() {
		Log.i(TAG, "onFailPattern");
		// Picks a uniformly random entry; the fail pool is paired with the fail background.
		Random random = new Random();
		int index = random.nextInt(failedStr.length);
		String str = failedStr[index];
		barAnimation(OnFail, str, backGroundFail);
	}

	@Override
	public void onSuccessPattern() {
		Log.i(TAG, "onSuccessPattern");
		Random random = new Random();
		int index = random.nextInt(successStr.length);
		String str = successStr[index];
		barAnimation(OnSuccess, str, backGroundSuccess);
	}

	@Override
	public void onRepeatPattern() {
		Log.i(TAG, "onSuccessPattern");
		Random random = new Random();
		int index = random.nextInt(repeatStr.length);
		String str = repeatStr[index];
		// Repeat messages reuse the success background.
		barAnimation(OnRepeat, str, backGroundSuccess);
	}

	@Override
	public void onSmallPattern() {
		Log.i(TAG, "onSmallPattern");
		Random random = new Random();
		int index = random.nextInt(smalledStr.length);
		String str = smalledStr[index];
		// Messages about a too-short pattern reuse the fail background.
		barAnimation(OnSmall, str, backGroundFail);
	}

	@Override
	public void onConfirmPattern() {
		Log.i(TAG, "onConfirmPattern");
		Random random = new Random();
		int index = random.nextInt(confirmStr.length);
		String str = confirmStr[index];
		barAnimation(OnConfirm, str, backGroundSuccess);
	}

	@Override
	public void onConfirmedPattern() {
		// Only logs; no message or animation is shown for this event.
		Log.i(TAG, "onConfirmedPattern");
	}

	@Override
	protected void updateComponent() {
		if (needUpdate) {
			needUpdate = false;
			// width() and height() are ints, so halving truncates: left 0 and width 301 give a
			// centre x of 150.
			float posx = currentRect.left + currentRect.width() / 2;
			float posy = currentRect.top + currentRect.height() / 2;
			if (backGroundFail != null) {
				backGroundFail.setX(posx);
				backGroundFail.setY(posy);
				backGroundFail.setScaleToSize(currentRect.width(), currentRect.height());
			}
			if (backGroundSuccess != null) {
				backGroundSuccess.setX(posx);
				backGroundSuccess.setY(posy);
				backGroundSuccess.setScaleToSize(currentRect.width(), currentRect.height());
			}
			// Rectangle height 80 with textSizeScale 0.5 gives textSize 40; the .fnt branch
			// ignores this value.
			int textSize = (int) (textSizeScale * currentRect.height());
			// File names without ".fnt" go through getBitmapFont with a pixel size, border width
			// and border colour; .fnt files use the smooth loader with the raw scale.
			if (!fileHandler.name().contains(".fnt")) {
				font = LockScreenCash.getBitmapFont(fileHandler, textSize, null, fontBorder, fontBorderColor);
			} else {
				font = LockScreenCash.getBitmapSmoothFont(fileHandler, textSizeScale);
			}
			font.setColor(fontColor);
			// A fresh Text is created on each rebuild, built with a placeholder string and then
			// cleared and hidden until barAnimation fills it.
			text = new Text(font, "2");
			text.setAlignV(Widget.AlignVertical.Center);
			text.setAlignH(Widget.AlignHorizontal.Middle);
			text.setString("");
			text.setColor(fontColor);
			// Only Y is set here; barAnimation sets both X and Y each time a message is shown.
			text.setY(currentRect.top + currentRect.height() / 2 + textShiftY * currentRect.height());
			text.setVisible(false);

		}

	}

	protected void barAnimation(int type, String str, Sprite sprite) {
		Log.i(TAG, "type= " + type + "  barAnimation str= " + str + "  fontColor=" + fontColor);
		// Nothing is shown before the first draw has built text, or when the paired background
		// texture was not configured.
		if (text != null && sprite != null) {
			text.setString(str);
			// Left 0, width 400, height 100 and textShiftX 0.1 give posX = 200 + 10 = 210.
			float posX = currentRect.left + currentRect.width() / 2 + textShiftX * currentRect.height();
			float posY = currentRect.top + currentRect.height() / 2 + textShiftY * currentRect.height();
			text.setX(posX);
			text.setY(posY);
			// Both widgets start at alpha 0 and are made visible so the first fade rises from
			// fully transparent.
			text.setAlpha(0);
			text.setVisible(true);
			sprite.setAlpha(0);
			sprite.setVisible(true);
			// Fades text and sprite together to opaque over durationShow, holds for durationHold,
			// fades to transparent over durationHide, then hides both.
			animationManager.addAnimation(new Sequence(new FadeWidget(durationShow, 1, new Widget[] { text, sprite }), new Delay(
					durationHold), new FadeWidget(durationHide, 0, new Widget[] { text, sprite }), new SetVisible(SetVisible.VisibleMode.HIDE,
					text), new SetVisible(SetVisible.VisibleMode.HIDE, sprite)));
		}

	}

	public Rect getCurrentRect() {
		return currentRect;
	}

	/**
	 * Does not raise needUpdate; call setNeedUpdate(true) as well so the layout follows the new
	 * rectangle.
	 */
	public void setCurrentRect(Rect currentRect) {
		this.currentRect = currentRect;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

}
