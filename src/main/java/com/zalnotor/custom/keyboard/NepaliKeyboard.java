/*
 * Builds an Android soft keyboard whose letter, digit and punctuation keys are redrawn with
 * Devanagari glyphs from a bundled font asset. The constructor loads the font into static state
 * before the base Keyboard parses the layout XML. Parsing calls createKeyFromXml for each key,
 * which creates a LatinKey; LatinKey swaps the key's codes and replaces its label with a drawable.
 * The drawables hold a reference to their key and read its pressed flag on every draw, so key and
 * drawable stay paired for the key's lifetime.
 */
package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

public class NepaliKeyboard extends Keyboard {
	/**
	 * Set during layout parsing to the key whose first code is 10 (newline); null if the layout
	 * has no such key, and the last one wins if there are several.
	 */
	public Key mEnterKey;
	public static Context mContext;
	/**
	 * Static and shared by every instance: each new keyboard reloads it, and LatinKey reads it
	 * while the base constructor is still running.
	 */
	public static Typeface typeface;

	/**
	 * The base constructor parses the layout and calls createKeyFromXml, so the font must be
	 * loaded first; passing the context through initilize is the only way to run code before
	 * super().
	 */
	public NepaliKeyboard(Context context, int xmlLayoutResId) {
		super(initilize(context), xmlLayoutResId);
	}

	/**
	 * Stores the context and loads the font asset, then returns the same context so it can be used
	 * as the super() argument. A missing asset makes createFromAsset fail before any key is built.
	 */
	public static Context initilize(Context context) {
		mContext = context;
		typeface = Typeface.createFromAsset(mContext.getAssets(),
				"typeface.ttf");

		return context;
	}

	@Override
	public Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		// The check below sees the codes after LatinKey has remapped them; none of the replacement
		// codes is 10, so only keys that keep their layout code can become the enter key.
		Key key = new LatinKey(res, parent, x, y, parser);
		if (key.codes[0] == 10) {
			mEnterKey = key;
		}
		return key;
	}

	/**
	 * Inner (non-static) class, so each key can see the enclosing keyboard's shift state and the
	 * static typeface.
	 */
	public class LatinKey extends Key {

		public LatinKey(Resources res, Row parent, int x, int y,
				XmlResourceParser parser) {
			super(res, parent, x, y, parser);

			// Keys whose layout gives no codes are left exactly as the base constructor built
			// them.
			if (codes != null && codes.length > 0) {

				// Resolves to the enclosing keyboard's isShifted(), read once while the key is
				// being built, so the remapping happens only if that state is off at that moment
				// and is not redone when shift changes later.
				if (!isShifted()) {
					// Switches on the layout's first code, which the cases treat as an ASCII
					// character: 65–90 uppercase letters, 97–122 lowercase, 46 the period. In
					// every case the first new code is the code point of the large glyph drawn and
					// the second, if present, that of the small upper glyph; single-code keys pass
					// an empty upper text.
					switch (codes[0]) {
					// Each case clears the label so the base view draws the icon instead of text,
					// then replaces codes and icon together.
					case 65:

						label = null;
						codes = new int[] { 2344 };
						icon = new SpecialKeyDrawable(this, typeface, "न", "",
								width, height);
						break;
					case 66:

						label = null;
						codes = new int[] { 2347, 2307 };
						icon = new SpecialKeyDrawable(this, typeface, "फ",
								"ः", width, height);
						break;
					case 67:

						label = null;
						codes = new int[] { 2342 };
						icon = new SpecialKeyDrawable(this, typeface, "द", "",
								width, height);
						break;
					case 68:

						label = null;
						codes = new int[] { 2357 };
						icon = new SpecialKeyDrawable(this, typeface, "व", "",
								width, height);
						break;
					case 69:

						label = null;
						codes = new int[] { 51, 2409 };
						icon = new SpecialKeyDrawable(this, typeface, "3",
								"३", width, height);
						break;
					case 70:

						label = null;
						codes = new int[] { 2346 };
						icon = new SpecialKeyDrawable(this, typeface, "प", "",
								width, height);
						break;
					case 71:

						label = null;
						codes = new int[] { 2367, 2368 };
						icon = new SpecialKeyDrawable(this, typeface, "ि",
								"ी", width, height);
						break;
					case 72:

						label = null;
						codes = new int[] { 2360 };
						icon = new SpecialKeyDrawable(this, typeface, "स", "",
								width, height);
						break;
					case 73:

						label = null;
						codes = new int[] { 56, 2414 };
						icon = new SpecialKeyDrawable(this, typeface, "8",
								"८", width, height);
						break;
					case 74:

						label = null;
						codes = new int[] { 2369, 2370 };
						icon = new SpecialKeyDrawable(this, typeface, "ु",
								"ू", width, height);
						break;
					case 75:

						label = null;
						codes = new int[] { 2358, 2381 };
						icon = new SpecialKeyDrawable(this, typeface, "श",
								"्", width, height);
						break;
					case 76:

						label = null;
						codes = new int[] { 2361 };
						icon = new SpecialKeyDrawable(this, typeface, "ह", "",
								width, height);
						break;
					case 77:

						label = null;
						codes = new int[] { 40, 41 };
						icon = new SpecialKeyDrawable(this, typeface, "(", ")",
								width, height);
						break;
					case 78:

						label = null;
						codes = new int[] { 2352, 63 };
						icon = new SpecialKeyDrawable(this, typeface, "र", "?",
								width, height);
						break;
					case 79:

						label = null;
						codes = new int[] { 57, 2415 };
						icon = new SpecialKeyDrawable(this, typeface, "9",
								"९", width, height);
						break;
					case 80:

						label = null;
						codes = new int[] { 48, 2406 };
						icon = new SpecialKeyDrawable(this, typeface, "0",
								"०", width, height);
						break;
					case 81:

						label = null;
						codes = new int[] { 49, 2407 };
						icon = new SpecialKeyDrawable(this, typeface, "1",
								"१", width, height);
						break;
					case 82:

						label = null;
						codes = new int[] { 52, 2410 };
						icon = new SpecialKeyDrawable(this, typeface, "4",
								"४", width, height);
						break;
					case 83:

						label = null;
						codes = new int[] { 2332 };
						icon = new SpecialKeyDrawable(this, typeface, "ज", "",
								width, height);
						break;
					case 84:

						label = null;
						codes = new int[] { 53, 2411 };
						icon = new SpecialKeyDrawable(this, typeface, "5",
								"५", width, height);
						break;
					case 85:

						label = null;
						codes = new int[] { 55, 2413 };
						icon = new SpecialKeyDrawable(this, typeface, "7",
								"७", width, height);
						break;
					case 86:

						label = null;
						codes = new int[] { 2354, 2306 };
						icon = new SpecialKeyDrawable(this, typeface, "ल",
								"ं", width, height);
						break;
					case 87:

						label = null;
						codes = new int[] { 50, 2408 };
						icon = new SpecialKeyDrawable(this, typeface, "2",
								"२", width, height);
						break;
					case 88:

						label = null;
						codes = new int[] { 2326 };
						icon = new SpecialKeyDrawable(this, typeface, "ख", "",
								width, height);
						break;
					case 89:

						label = null;
						codes = new int[] { 54, 2412 };
						icon = new SpecialKeyDrawable(this, typeface, "6",
								"६", width, height);
						break;
					case 90:

						label = null;
						codes = new int[] { 2309, 2315 };
						icon = new SpecialKeyDrawable(this, typeface, "अ",
								"ऋ", width, height);
						break;
					// The period key becomes a comma with the danda as its second code.
					case 46:
						label = null;
						codes = new int[] { 44, 2404 };
						icon = new SpecialKeyDrawable(this, typeface, ",", "।",
								width, height);

						break;
					case 97: // a
						label = null;
						codes = new int[] { 2343, 2379 };
						icon = new SpecialKeyDrawable(this, typeface, "ध", "ो",
								width, height);
						break;
					case 98: // b
						label = null;
						codes = new int[] { 2325 };
						icon = new SpecialKeyDrawable(this, typeface, "क", "",
								width, height);
						break;
					case 99: // c
						label = null;
						codes = new int[] { 2381 };
						icon = new SpecialKeyDrawable(this, typeface, "्", "",
								width, height);
						break;
					case 100: // d
						label = null;
						codes = new int[] { 2330 };
						icon = new SpecialKeyDrawable(this, typeface, "च", "",
								width, height);
						break;
					case 101: // e
						label = null;
						codes = new int[] { 51, 2329 };
						icon = new SpecialKeyDrawable(this, typeface, "3",
								"ङ", width, height);
						break;
					case 102: // f
						label = null;
						codes = new int[] { 2340 };
						icon = new SpecialKeyDrawable(this, typeface, "त", "",
								width, height);
						break;
					case 103: // g
						label = null;
						codes = new int[] { 2341 };
						icon = new SpecialKeyDrawable(this, typeface, "थ", "",
								width, height);
						break;
					case 104: // h
						label = null;
						codes = new int[] { 2327 };
						icon = new SpecialKeyDrawable(this, typeface, "ग", "",
								width, height);
						break;
					case 105: // i
						label = null;
						codes = new int[] { 56, 2337 };
						icon = new SpecialKeyDrawable(this, typeface, "8",
								"ड", width, height);
						break;
					case 106: // j
						label = null;
						codes = new int[] { 2359 };
						icon = new SpecialKeyDrawable(this, typeface, "ष", "",
								width, height);
						break;
					case 107: // k
						label = null;
						codes = new int[] { 2351, 2311 };
						icon = new SpecialKeyDrawable(this, typeface, "य", "इ",
								width, height);
						break;
					case 108: // l
						label = null;
						codes = new int[] { 2313, 2319 };
						icon = new SpecialKeyDrawable(this, typeface, "उ", "ए",
								width, height);
						break;
					case 109: // m
						label = null;
						codes = new int[] { 2366, 2305 };
						icon = new SpecialKeyDrawable(this, typeface, "ा", "ँ",
								width, height);
						break;
					case 110: // n
						label = null;
						codes = new int[] { 2350 };
						icon = new SpecialKeyDrawable(this, typeface, "म", "",
								width, height);
						break;
					case 111: // o
						label = null;
						codes = new int[] { 57, 2338 };
						icon = new SpecialKeyDrawable(this, typeface, "9",
								"ढ", width, height);
						break;
					case 112: // p
						label = null;
						codes = new int[] { 48, 2339 };
						icon = new SpecialKeyDrawable(this, typeface, "0",
								"ण", width, height);
						break;
					case 113: // q
						label = null;
						codes = new int[] { 49, 2334 };
						icon = new SpecialKeyDrawable(this, typeface, "1",
								"ञ", width, height);
						break;
					case 114: // r
						label = null;
						codes = new int[] { 52, 2333 };
						icon = new SpecialKeyDrawable(this, typeface, "4",
								"झ", width, height);
						break;
					case 115: // s
						label = null;
						codes = new int[] { 2349 };
						icon = new SpecialKeyDrawable(this, typeface, "भ", "",
								width, height);
						break;
					case 116: // t
						label = null;
						codes = new int[] { 53, 2331 };
						icon = new SpecialKeyDrawable(this, typeface, "5",
								"छ", width, height);
						break;
					case 117: // u
						label = null;
						codes = new int[] { 55, 2336 };
						icon = new SpecialKeyDrawable(this, typeface, "7",
								"ठ", width, height);
						break;
					case 118: // v
						label = null;
						codes = new int[] { 2348 };
						icon = new SpecialKeyDrawable(this, typeface, "ब", "",
								width, height);
						break;
					case 119: // w
						label = null;
						codes = new int[] { 50, 2328 };
						icon = new SpecialKeyDrawable(this, typeface, "2",
								"घ", width, height);
						break;
					case 120: // x
						label = null;
						codes = new int[] { 2375, 2376 };
						icon = new SpecialKeyDrawable(this, typeface, "े",
								"ै", width, height);
						break;
					case 121: // y
						label = null;
						codes = new int[] { 54, 2335 };
						icon = new SpecialKeyDrawable(this, typeface, "6",
								"ट", width, height);
						break;
					case 122: // z
						label = null;
						codes = new int[] { 2371 };
						icon = new SpecialKeyDrawable(this, typeface, "ृ", "",
								width, height);
						break;
					// Keys not listed above keep their codes. Keys with no icon get their label
					// drawn as text; keys with an icon get it wrapped so every key's icon is one
					// of this file's drawables.
					default:
						// other keys keep their own label or icon
						if (icon == null) {
							// The label is copied into a local string before the field is cleared,
							// because DefaultKeyDrawable keeps the text it is given.
							String label = codes.length > 0 ? this.label
									.toString() : "";
							this.icon = new DefaultKeyDrawable(this, label, width,
									height);
							this.label = null;
						} else {
							this.icon = new IconDrawable(this, this.icon, width,
									height);
							this.label = null;
						}
						break;
					}
				}
			}

		}

		public boolean isInside(int x, int y) {
			// For the cancel key the touch is tested as if it were 10 px higher. With the key
			// spanning y 100–150, a touch at 155 is tested as 145 and counts, while one at 105 is
			// tested as 95 and does not.
			return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10 : y);
		}

		public void onReleased(boolean inside) {
			super.onReleased(inside);
		}
	}

	/**
	 * Draws a key's label as centred text in the system default font, black normally and white
	 * while its key is pressed.
	 */
	public class DefaultKeyDrawable extends Drawable {
		public final Paint paintMain;
		public final Paint.FontMetrics fmMain;
		public final String textMain;
		public final LatinKey latinKey;

		public DefaultKeyDrawable(final LatinKey latinKey, String label,
				int width, int height) {
			this.latinKey = latinKey;
			textMain = label;
			paintMain = new Paint();
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Paint.Style.FILL);
			paintMain.setTextAlign(Paint.Align.CENTER);
			paintMain.setTypeface(Typeface.DEFAULT);
			// Longer labels get smaller text. For a key 80 wide and 120 high, "abc" is drawn at
			// 0.3 × 80 = 24 and "a" at 0.35 × 120 = 42.
			if (label.length() > 1) {
				paintMain.setTextSize(Math.min(width, height) * .3f);
			} else {
				paintMain.setTextSize(height * .35f);
			}
			// Bounds start at the key's size at the origin; the intrinsic size methods report
			// these bounds, so they match the key until something calls setBounds.
			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			setBounds(bounds);
			// Metrics are read once, after the text size is final; changing the size later would
			// leave draw centring with stale values.
			fmMain = paintMain.getFontMetrics();
		}

		public void draw(Canvas canvas) {
			// The colour is chosen on each draw from the key's pressed flag, so no state needs
			// updating when the key is pressed or released.
			paintMain.setColor(this.latinKey.pressed ? Color.WHITE
					: Color.BLACK);
			Rect bounds = getBounds();
			// Ascent is negative, so subtracting half of ascent plus descent moves the baseline
			// down to centre the glyphs: with height 120, ascent −40 and descent 10, y = 60 + 15 =
			// 75.
			float y = (bounds.height() / 2) - (fmMain.ascent + fmMain.descent)
					/ 2;
			canvas.drawText(textMain, bounds.width() / 2, y, paintMain);

		}

		public int getIntrinsicHeight() {
			return getBounds().height();
		}

		public int getIntrinsicWidth() {
			return getBounds().width();
		}

		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		public void setAlpha(int alpha) {
			paintMain.setAlpha(alpha);
		}

		public void setColorFilter(ColorFilter cf) {
			paintMain.setColorFilter(cf);
		}
	}

	/**
	 * Draws two strings in the bundled font: a large main glyph low in the centre and a small
	 * coloured glyph in the upper right.
	 */
	public class SpecialKeyDrawable extends Drawable {
		public final Paint paintMain;
		public final Paint paintUpper;
		public final Paint.FontMetrics fmMain;
		public final Paint.FontMetrics fmUpper;
		public final String textMain;
		public final String textUpper;

		public final LatinKey latinKey;

		public SpecialKeyDrawable(final LatinKey latinKey, Typeface typeface,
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
			// The copy is taken before any size is set, so both paints share anti-alias, bold,
			// fill, centre alignment and typeface but get their own sizes.
			paintUpper = new Paint(paintMain);
			// With height 140 the main text is 70 and the upper text 42.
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

		/**
		 * While pressed, the main text turns white and the upper text blue; otherwise black and a
		 * fixed light blue.
		 */
		public void draw(Canvas canvas) {
			if (this.latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
				paintUpper.setColor(Color.BLUE);
			} else {
				paintMain.setColor(Color.BLACK);
				paintUpper.setColor(0xFF06A8E1);
			}
			Rect bounds = getBounds();

			// Drawing the main text
			float yMain = ((bounds.height() * 5) / 7)
					- (fmMain.ascent + fmMain.descent) / 2;
			// The main glyph is centred at five sevenths of the height: for height 140, 140 × 5 /
			// 7 = 100, with the same ascent and descent correction as DefaultKeyDrawable.
			canvas.drawText(textMain, bounds.width() / 2, yMain, paintMain);

			// Drawing the upper text
			float yUpper = (bounds.height() / 4)
					- (fmUpper.ascent + fmUpper.descent) / 2;
			// The upper glyph is centred a quarter of the way down and three quarters across: for
			// a 100 × 140 key, at x 75 and y 35 before correction. An empty upper text draws
			// nothing.
			canvas.drawText(textUpper, (bounds.width() * 3) / 4, yUpper,
					paintUpper);

		}

		public int getIntrinsicHeight() {
			return getBounds().height();
		}

		public int getIntrinsicWidth() {
			return getBounds().width();
		}

		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		/**
		 * Alpha and colour filters reach only the main paint; the upper text keeps its own colour
		 * and full opacity.
		 */
		public void setAlpha(int alpha) {
			paintMain.setAlpha(alpha);
		}

		public void setColorFilter(ColorFilter cf) {
			paintMain.setColorFilter(cf);
		}
	}

	/**
	 * Wraps a key's existing icon, delegating drawing, sizing, alpha and colour filter to it.
	 */
	public class IconDrawable extends Drawable {
		public final LatinKey latinKey;
		public final Drawable drawable;

		public IconDrawable(final LatinKey latinKey, Drawable drawable,
				int width, int height) {
			this.latinKey = latinKey;
			// Must be assigned before setBounds, because if the bounds change setBounds calls
			// onBoundsChange, which uses this field.
			this.drawable = drawable;
			// Taking the icon's own bounds keeps its current size and position as the starting
			// point instead of resetting it to the key size.
			setBounds(drawable.getBounds());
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

		@Override
		public int getIntrinsicHeight() {
			return drawable.getIntrinsicHeight();
		}

		@Override
		public int getIntrinsicWidth() {
			return drawable.getIntrinsicWidth();
		}

		@Override
		public int getOpacity() {
			// Reports opaque whatever the wrapped icon's own opacity is.
			return PixelFormat.OPAQUE;
		}

		@Override
		public void setAlpha(int alpha) {
			drawable.setAlpha(alpha);

		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			drawable.setColorFilter(cf);

		}

	}
}
