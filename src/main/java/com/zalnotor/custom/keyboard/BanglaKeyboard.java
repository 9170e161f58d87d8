/*
 * Builds an Android keyboard whose keys are drawn as Bangla glyphs. The constructor first stores
 * the context and loads an asset typeface into static fields. The base Keyboard then parses the
 * XML layout and calls createKeyFromXml for each key, which builds a LatinKey. That key looks up
 * its first code, swaps in one or two Bangla characters as its codes, and replaces its label with
 * a drawable whose text passes through getReplaced. The drawables read the key's pressed flag on
 * every draw to pick their colors.
 */
package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

import com.zalnotor.utils.Utils;

public class BanglaKeyboard extends Keyboard {

	/**
	 * Both static fields are shared by all instances and are overwritten by each construction;
	 * LatinKey reads typeface while the super constructor is still building keys.
	 */
	public static Typeface typeface;
	public static Context mContext;

	public BanglaKeyboard(Context context, int xmlLayoutResId) {
		// Java requires super to come first, so initilize runs inside its argument; this sets
		// typeface before the base class parses the layout and creates keys that need it.
		super(initilize(context), xmlLayoutResId);

	}

	/**
	 * Loads the typeface from assets on every call and returns the same context so it can be
	 * passed straight to the super constructor.
	 */
	public static Context initilize(Context context) {
		mContext = context;
		typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
		return context;
	}

	/**
	 * Set during layout parsing; it stays null if no key's first code is a newline.
	 */
	public Key mEnterKey;

	@Override
	public Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {

		// The newline test runs after the LatinKey constructor, so it sees the codes that
		// constructor may have replaced; code 10 is not in its switch, so such a key keeps its
		// code.
		Key key = new LatinKey(res, parent, x, y, parser);
		if (key.codes[0] == '\n')
			mEnterKey = key;
		return key;
	}

	/**
	 * Wraps a key's existing icon so the key can be drawn through this class while painting, alpha
	 * and color filter all go to the wrapped drawable.
	 */
	public class IconDrawable extends Drawable {

		public final Drawable drawable;
		public final LatinKey latinKey;

		public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
			this.latinKey = latinKey;
			this.drawable = drawable;
			// Starts with the wrapped icon's bounds; the width and height arguments are not used.
			setBounds(drawable.getBounds());
		}

		@Override
		public void setAlpha(int alpha) {
			drawable.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			drawable.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		@Override
		public int getIntrinsicWidth() {
			return drawable.getIntrinsicWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return drawable.getIntrinsicHeight();
		}

		@Override
		public void draw(Canvas canvas) {
			drawable.draw(canvas);
		}

		// The keyboard view sets the wrapper's bounds before it draws, so they are passed on to the
		// wrapped icon, which is what draw paints.
		@Override
		protected void onBoundsChange(Rect bounds) {
			drawable.setBounds(bounds);
		}

	}

	/**
	 * Draws a key's own label text centered in the key in the default typeface, black normally and
	 * white while pressed.
	 */
	public class DefaultKeyDrawable extends Drawable {

		public final Paint paintMain;
		public final FontMetrics fmMain;
		public final String textMain;
		public final LatinKey latinKey;

		public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width,
				int height) {
			this.latinKey = latinKey;
			this.textMain = textMain;

			paintMain = new Paint();
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Paint.Style.FILL);
			paintMain.setTextAlign(Paint.Align.CENTER);
			paintMain.setTypeface(Typeface.DEFAULT);
			// Labels longer than one character use the smaller side, for example width 80 and
			// height 120 give 24 for "Del", while one character gets 35% of height, 42.
			if (textMain.length() > 1) {
				paintMain.setTextSize(Math.min(width, height) * .3f);
			} else {
				paintMain.setTextSize(height * .35f);
			}

			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			// Bounds run from the origin to the key size, so getIntrinsicWidth and
			// getIntrinsicHeight report the key's own size.
			setBounds(bounds);
			// Metrics are read after the size is set, since ascent and descent scale with text
			// size.
			fmMain = paintMain.getFontMetrics();

		}

		@Override
		public void setAlpha(int alpha) {
			paintMain.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paintMain.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		@Override
		public int getIntrinsicWidth() {
			return getBounds().width();
		}

		@Override
		public int getIntrinsicHeight() {
			return getBounds().height();
		}

		@Override
		public void draw(Canvas canvas) {
			paintMain.setColor(latinKey.pressed ? Color.WHITE : Color.BLACK);

			Rect bounds = getBounds();
			// Ascent is negative, so subtracting half of ascent plus descent centers the glyphs
			// vertically: height 120, ascent -30, descent 8 give 60 + 11 = 71.
			float textY = bounds.height() / 2
					- (fmMain.ascent + fmMain.descent) / 2;

			canvas.drawText(textMain, bounds.width() / 2, textY, paintMain);

		}

	}

	/**
	 * Draws one Bangla glyph string in the given typeface, centered, or a larger main glyph low in
	 * the key plus a smaller upper glyph in the top right corner.
	 */
	public class SpecialKeyDrawable extends Drawable {

		public final Paint paintMain;
		public final Paint paintUpper;

		public final FontMetrics fmMain;
		public final FontMetrics fmUpper;

		public final String textMain;
		public final String textUpper;
		public final LatinKey latinKey;

		public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface,
				String textMain, String textUpper, int width, int height) {
			this.latinKey = latinKey;
			this.textMain = textMain;
			this.textUpper = textUpper;

			paintMain = new Paint();
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Paint.Style.FILL);
			paintMain.setTextAlign(Paint.Align.CENTER);
			paintMain.setTypeface(typeface);

			// The copy takes the anti-alias, bold, fill, center alignment and typeface before the
			// sizes diverge: main text is half the key height, upper text 30%.
			paintUpper = new Paint(paintMain);
			paintMain.setTextSize(height * .5f);
			paintUpper.setTextSize(height * .3f);

			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			setBounds(bounds);

			fmMain = paintMain.getFontMetrics();
			fmUpper = paintUpper.getFontMetrics();

		}

		@Override
		public void setAlpha(int alpha) {
			paintMain.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paintMain.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		@Override
		public int getIntrinsicWidth() {
			return getBounds().width();
		}

		@Override
		public int getIntrinsicHeight() {
			return getBounds().height();
		}

		@Override
		public void draw(Canvas canvas) {

			// Colors are chosen on each draw because the key's pressed flag changes between draws.
			if (latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
				paintUpper.setColor(Color.BLUE);
			} else {
				paintMain.setColor(Color.BLACK);
				paintUpper.setColor(0xFF06A8E1);
			}

			Rect bounds = getBounds();
			float textX = 0;
			float textY = 0;
			Paint paint = null;
			String text = "";
			// With no upper text the main glyph is centered: height 120, ascent -40, descent 10
			// give (120 + 30) / 2 = 75.
			if (textUpper.length() == 0) {

				textY = bounds.height()
						- (fmMain.ascent + fmMain.descent);
				textY /= 2;
				text = textMain;
				paint = paintMain;
				textX = bounds.width() / 2;
			} else {

				// for main text
				textY = bounds.height() * 5 / 8 - (fmMain.ascent + fmMain.descent)/2;
				// These four strings are what getReplaced returns for ্, ু, ূ and ৃ; they are
				// centered on the line at 5/9 of the height instead of 5/8, so height 120 gives 66
				// instead of 75, in integer arithmetic.
				if(textMain.equals("&") || textMain.equals("y") || textMain.equals("~") || textMain.equals("…")){
					textY = bounds.height() * 5 / 9 - (fmMain.ascent + fmMain.descent)/2;
				}
				canvas.drawText(textMain, bounds.width() / 2, textY, paintMain);

				// for upper text
				textY = bounds.height() / 4 - (fmUpper.ascent + fmUpper.descent)/ 2;
				text = textUpper;
				paint = paintUpper;

				// The upper glyph is centered at a quarter of the height and three quarters of the
				// width, for example (60, 30) on an 80 by 120 key.
				textX = bounds.width() * 3 / 4;
			}
			// Draws either the centered main glyph or, in the two-text case, the upper glyph,
			// after the main glyph was already drawn above.
			canvas.drawText(text, textX, textY, paint);
		}

	}

	/**
	 * Returns the string the asset typeface draws for one Bangla character or cluster, by exact
	 * match against each case in turn; Bangla digits become ASCII digits, and text with no match,
	 * including null, is returned unchanged.
	 */
	public final String getReplaced(String text) {
		try{
			if ("ক্ষ".equals(text)) {
				text = "¶";
			} else if ("জ্ঞ".equals(text)) {
				text = "Á";
			} else if ("ো".equals(text)) {
				text = "‡ v";
			} else if ("ৌ".equals(text)) {
				text = "‡ Š";
			} else if ("র্".equals(text)) {
				text = "©";
			} else if ("্র".equals(text)) {
				text = "«";
			} else if ("্য".equals(text)) {
				text = "¨";
			} else if ("্".equals(text)) {
				text = "&";
			} else if ("আ".equals(text)) {
				text = "Av";
			} else if ("অ".equals(text)) {
				text = "A";
			} else if ("ই".equals(text)) {
				text = "B";
			} else if ("ঈ".equals(text)) {
				text = "C";
			} else if ("উ".equals(text)) {
				text = "D";
			} else if ("ঊ".equals(text)) {
				text = "E";
			} else if ("ঋ".equals(text)) {
				text = "F";
			} else if ("এ".equals(text)) {
				text = "G";
			} else if ("ঐ".equals(text)) {
				text = "H";
			} else if ("ও".equals(text)) {
				text = "I";
			} else if ("ঔ".equals(text)) {
				text = "J";
			} else if ("ক".equals(text)) {
				text = "K";
			} else if ("খ".equals(text)) {
				text = "L";
			} else if ("গ".equals(text)) {
				text = "M";
			} else if ("ঘ".equals(text)) {
				text = "N";
			} else if ("ঙ".equals(text)) {
				text = "O";
			} else if ("চ".equals(text)) {
				text = "P";
			} else if ("ছ".equals(text)) {
				text = "Q";
			} else if ("জ".equals(text)) {
				text = "R";
			} else if ("ঝ".equals(text)) {
				text = "S";
			} else if ("ঞ".equals(text)) {
				text = "T";
			} else if ("ট".equals(text)) {
				text = "U";
			} else if ("ঠ".equals(text)) {
				text = "V";
			} else if ("ড".equals(text)) {
				text = "W";
			} else if ("ঢ".equals(text)) {
				text = "X";
			} else if ("ণ".equals(text)) {
				text = "Y";
			} else if ("ত".equals(text)) {
				text = "Z";
			} else if ("থ".equals(text)) {
				text = "_";
			} else if ("দ".equals(text)) {
				text = "`";
			} else if ("ধ".equals(text)) {
				text = "a";
			} else if ("ন".equals(text)) {
				text = "b";
			} else if ("প".equals(text)) {
				text = "c";
			} else if ("ফ".equals(text)) {
				text = "d";
			} else if ("ব".equals(text)) {
				text = "e";
			} else if ("ভ".equals(text)) {
				text = "f";
			} else if ("ম".equals(text)) {
				text = "g";
			} else if ("য".equals(text)) {
				text = "h";
			} else if ("র".equals(text)) {
				text = "i";
			} else if ("ল".equals(text)) {
				text = "j";
			} else if ("শ".equals(text)) {
				text = "k";
			} else if ("ষ".equals(text)) {
				text = "l";
			} else if ("স".equals(text)) {
				text = "m";
			} else if ("হ".equals(text)) {
				text = "n";
			} else if ("\u09dc".equals(text)) {
				text = "o";
			} else if ("\u09dd".equals(text)) {
				text = "p";
			} else if ("\u09df".equals(text)) {
				text = "q";
			} else if ("ৎ".equals(text)) {
				text = "r";
			} else if ("০".equals(text)) {
				text = "0";
			} else if ("১".equals(text)) {
				text = "1";
			} else if ("২".equals(text)) {
				text = "2";
			} else if ("৩".equals(text)) {
				text = "3";
			} else if ("৪".equals(text)) {
				text = "4";
			} else if ("৫".equals(text)) {
				text = "5";
			} else if ("৬".equals(text)) {
				text = "6";
			} else if ("৭".equals(text)) {
				text = "7";
			} else if ("৮".equals(text)) {
				text = "8";
			} else if ("৯".equals(text)) {
				text = "9";
			} else if ("া".equals(text)) {
				text = "v";
			} else if ("ি".equals(text)) {
				text = "w";
			} else if ("ী".equals(text)) {
				text = "x";
			} else if ("ু".equals(text)) {
				text = "y";
			} else if ("ূ".equals(text)) {
				text = "~";
			} else if ("ৃ".equals(text)) {
				text = "…";
			} else if ("ে".equals(text)) {
				text = "‡";
			} else if ("ৈ".equals(text)) {
				text = "‰";
			} else if ("ৗ".equals(text)) {
				text = "Š";
			} else if ("ং".equals(text)) {
				text = "s";
			} else if ("ঃ".equals(text)) {
				text = "t";
			} else if ("ঁ".equals(text)) {
				text = "u";
			}
		}catch(Exception e){
			Utils.show(e);
		}
		return text;
	}

	/**
	 * A key that, once the base class has parsed it, rewrites its codes, label and icon so Bangla
	 * characters are sent and shown.
	 */
	public class LatinKey extends Key {
		public LatinKey(Resources res, Row parent, int x, int y,
				XmlResourceParser parser) {
			super(res, parent, x, y, parser);

			// Keys without codes and shifted keys keep what the base class parsed.
			if (codes == null || codes.length <= 0 || isShifted()) {
				return;
			}

			String text;
			// Maps the first ASCII code to one or two Bangla characters; the cases that set their
			// own code and icon leave text null so the step below is skipped.
			switch (codes[0]) {
			case 46: // .
				text = "সহ";
				break;
			case 65: // A
				text = "\u09dc";
				break;
			case 66: // B
			case 98: // b
				text = "ময";
				break;
			case 67: // C
				label = null;
				// The key now sends this fixed code instead of a character, and its icon shows the
				// glyph for the cluster.
				codes = new int[] { 65522 };
				icon = new SpecialKeyDrawable(this, typeface,
						getReplaced("র্"), "", width, height);
				text = null;
				break;
			case 68: // D
				text = "\u09df";
				break;
			case 69: // E
				text = "২";
				break;
			case 70: // F
				text = "ৎ";
				break;
			case 71: // G
				text = "ং";
				break;
			case 72: // H
				text = "ঃ";
				break;
			case 73: // I
				text = "৭";
				break;
			case 74: // J
				text = "ঁ";
				break;
			case 75: // K
				label = null;
				codes = new int[] { 65531 };
				icon = new SpecialKeyDrawable(this, typeface,
						getReplaced("ক্ষ"), "", width, height);
				text = null;
				break;
			case 76: // L
				label = null;
				codes = new int[] { 65532 };
				icon = new SpecialKeyDrawable(this, typeface,
						getReplaced("জ্ঞ"), "", width, height);
				text = null;
				break;
			case 77: // M
			case 109: // m
				text = "শষ";
				break;
			case 78: // N
			case 110: // n
				text = "রল";
				break;
			case 79: // O
				text = "৮";
				break;
			case 80: // P
				text = "৯";
				break;
			case 81: // Q
				text = "০";
				break;
			case 82: // R
				text = "৩";
				break;
			case 83: // S
				text = "\u09dd";
				break;
			case 84: // T
				text = "৪";
				break;
			case 85: // U
				text = "৬";
				break;
			case 86: // V
				text = "্";
				break;
			case 87: // W
				text = "১";
				break;
			case 88: // X
				label = null;
				codes = new int[] { 65521 };
				icon = new SpecialKeyDrawable(this, typeface,
						getReplaced("্য"), "", width, height);
				text = null;
				break;
			case 89: // Y
				text = "৫";
				break;
			case 90: // Z
				label = null;
				codes = new int[] { 65520 };
				icon = new SpecialKeyDrawable(this, typeface,
						getReplaced("্র"), "", width, height);
				text = null;
				break;
			case 97: // a
				text = "ৌঔ";
				break;
			case 99: // c
				text = "পফ";
				break;
			case 100: // d
				text = "গঘ";
				break;
			case 101: // e
				text = "িই";
				break;
			case 102: // f
				text = "ঙচ";
				break;
			case 103: // g
				text = "ছজ";
				break;
			case 104: // h
				text = "ঝঞ";
				break;
			case 105: // i
				text = "েএ";
				break;
			case 106: // j
				text = "টঠ";
				break;
			case 107: // k
				text = "ডঢ";
				break;
			case 108: // l
				text = "ণত";
				break;
			case 111: // o
				text = "ৈঐ";
				break;
			case 112: // p
				text = "োও";
				break;
			case 113: // q
				text = "্অ";
				break;
			case 114: // r
				text = "ীঈ";
				break;
			case 115: // s
				text = "কখ";
				break;
			case 116: // t
				text = "ুউ";
				break;
			case 117: // u
				text = "ৃঋ";
				break;
			case 118: // v
				text = "বভ";
				break;
			case 119: // w
				text = "াআ";
				break;
			case 120: // x
				text = "ধন";
				break;
			case 121: // y
				text = "ূঊ";
				break;
			case 122: // z
				text = "থদ";
				break;
			default:
				// keys without a Bangla mapping keep their own label or icon
				if (icon == null) {
					// The label becomes the drawable's text; keys that already had an icon keep it
					// inside an IconDrawable, so every key draws through this class's drawables.
					String labelText = codes.length > 0 ? label.toString() : "";
					label = null;
					icon = new DefaultKeyDrawable(this, labelText, width, height);
				} else {
					label = null;
					icon = new IconDrawable(this, icon, width, height);
				}
				text = null;
				break;
			}

			// The label is cleared so only the icon is drawn.
			if (text != null) {
				label = null;
				// One character becomes the only code and is shown centered, for example A sends
				// ড় and shows getReplaced of it.
				if (text.length() == 1) {
					codes = new int[] { text.charAt(0) };
					text = getReplaced(text.substring(0, 1));
					icon = new SpecialKeyDrawable(this, typeface, text, "",
							width, height);
				} else if (text.length() < 2) {
					codes = new int[] {};
					text = "";
					icon = new SpecialKeyDrawable(this, typeface, text, "",
							width, height);
				} else {
					// Both characters become codes, with the first as the primary one; for s, "কখ"
					// gives codes ক and খ, a main glyph K and an upper glyph L.
					codes = new int[] { text.charAt(0),
							text.charAt(1) };
					String upperText = getReplaced(text.substring(1, 2));
					text = getReplaced(text.substring(0, 1));
					icon = new SpecialKeyDrawable(this, typeface, text,
							upperText, width, height);
				}

			}
		}

		@Override
		public boolean isInside(int x, int y) {
			// For the cancel key the point is tested as if 10 pixels higher, so its touch area
			// reaches 10 pixels below the key and starts 10 pixels below its top.
			return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10 : y);
		}

		@Override
		public void onReleased(boolean inside) {
			// The base class updates pressed here, which the drawables read to choose their
			// colors.
			super.onReleased(inside);
		}
	}
}
