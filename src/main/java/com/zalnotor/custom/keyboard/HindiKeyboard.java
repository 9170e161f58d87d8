/*
 * Builds an Android soft keyboard whose keys show Devanagari characters through custom drawables.
 * The constructor first stores the context and loads a typeface from assets. The base Keyboard
 * then parses the layout and calls createKeyFromXml for each key, which builds a LatinKey and
 * remembers the key with code 10. LatinKey looks up its first code in a fixed table, rewrites its
 * codes from the matched main and upper characters, and replaces its label with a drawable:
 * SpecialKeyDrawable for table matches, DefaultKeyDrawable or IconDrawable otherwise. Each
 * drawable reads its key's pressed flag on every draw to choose colours.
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

public class HindiKeyboard extends Keyboard {

	/**
	 * Shared by every instance, and each new keyboard overwrites both; LatinKey reads typeface
	 * while the base constructor is still parsing keys.
	 */
	public static Context mContext;
	public static Typeface typeface;
	public Key mEnterKey; // エンターキーを記憶しておく

	public HindiKeyboard(Context context, int layoutTemplateResId) {
		// initilize runs inside the super call because the base constructor parses the layout and
		// builds keys, and those keys need typeface to be set already.
		super(initilize(context), layoutTemplateResId);
	}

	// コンテキストを保持し、アセットからフォントを読み込みます
	public static Context initilize(final Context context) {
		mContext = context;
		typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
		return context;
	}

	@Override
	public Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		final Key key = new LatinKey(res, parent, x, y, parser);
		// Checked after LatinKey is built, because the table can replace codes; 10 has no table
		// entry, so the enter key keeps it. This assignment happens during the super constructor's
		// parsing.
		if (key.codes[0] == 10) {
			mEnterKey = key;
		}

		return key;
	}

	/**
	 * Inner class, so it can call the outer keyboard's isShifted and use the static typeface.
	 */
	public class LatinKey extends Key {
		public LatinKey(Resources res, Row parent, int x, int y,
				XmlResourceParser parser) {
			super(res, parent, x, y, parser);

			// Only keys with at least one code are remapped, and only while the keyboard is not
			// shifted; any other key keeps its XML label and icon.
			if (codes != null && codes.length > 0 && !isShifted()) {
				String letter = null;

				// キーコードをヒンディー文字に置き換える（一文字目がメイン、二文字目が上付き）
				if (codes[0] == 46)
					letter = ",|\u0964";
				else if (codes[0] == 65)
					letter = "\u093F|\u0907";
				else if (codes[0] == 66)
					letter = "\u0938|\u0936";
				else if (codes[0] == 67)
					letter = "\u0928|\u0935";
				else if (codes[0] == 68)
					letter = "\u092A|\u092B";
				else if (codes[0] == 69)
					letter = "3|\u090B";
				else if (codes[0] == 70)
					letter = "\u0930|\u0931";
				else if (codes[0] == 71)
					letter = "\u0915|\u0916";
				else if (codes[0] == 72)
					letter = "\u0924|\u0925";
				else if (codes[0] == 73)
					letter = "8";
				else if (codes[0] == 74)
					letter = "\u091A|\u091B";
				else if (codes[0] == 75)
					letter = "\u091F|\u0920";
				else if (codes[0] == 76)
					letter = "\u0949|\u0911";
				else if (codes[0] == 77)
					letter = "\u092F|\u095F";
				else if (codes[0] == 78)
					letter = "\u0937";
				else if (codes[0] == 79)
					letter = "9|(";
				else if (codes[0] == 80)
					letter = "0|)";
				else if (codes[0] == 81)
					letter = "1|\u090D";
				else if (codes[0] == 82)
					letter = "4|\u0943";
				else if (codes[0] == 83)
					letter = "\u0941|\u0909";
				else if (codes[0] == 84)
					letter = "5|\u0903";
				else if (codes[0] == 85)
					letter = "7";
				else if (codes[0] == 86)
					letter = "\u0932|\u0933";
				else if (codes[0] == 87)
					letter = "2|\u0945";
				else if (codes[0] == 88)
					letter = "\u092E|\u0923";
				else if (codes[0] == 89)
					letter = "6|-";
				else if (codes[0] == 90)
					letter = "\u0902|\u0901";

				else if (codes[0] == 100)
					letter = "\u093E|\u0906";
				else if (codes[0] == 97)
					letter = "\u094C|\u0914";
				else if (codes[0] == 98)
					letter = "\u094B|\u0913";
				else if (codes[0] == 99)
					letter = "\u093C|\u091E";
				else if (codes[0] == 101)
					letter = "3|\u090B";
				else if (codes[0] == 103)
					letter = "\u0942|\u090A";
				else if (codes[0] == 102)
					letter = "\u0940|\u0908";
				else if (codes[0] == 104)
					letter = "\u092C|\u092D";
				else if (codes[0] == 105)
					letter = "8";
				else if (codes[0] == 106)
					letter = "\u0939|\u0919";
				else if (codes[0] == 107)
					letter = "\u0917|\u0918";
				else if (codes[0] == 108)
					letter = "\u0926|\u0927";
				else if (codes[0] == 109)
					letter = "\u094D|\u0905";
				else if (codes[0] == 110)
					letter = "\u0947|\u090F";
				else if (codes[0] == 111)
					letter = "9|(";
				else if (codes[0] == 112)
					letter = "0|)";
				else if (codes[0] == 113)
					letter = "1|\u090D";
				else if (codes[0] == 114)
					letter = "4|\u0943";
				else if (codes[0] == 115)
					letter = "\u0948|\u0910";
				else if (codes[0] == 116)
					letter = "5|\u0903";
				else if (codes[0] == 117)
					letter = "7";
				else if (codes[0] == 119)
					letter = "2|\u0945";
				else if (codes[0] == 118)
					letter = "\u0949|\u0911";
				else if (codes[0] == 120)
					letter = "\u0921|\u0922";
				else if (codes[0] == 121)
					letter = "6|-";
				else if (codes[0] == 122)
					letter = "\u091C|\u091D";

				// With no table entry, the label's text is moved into a drawn icon via
				// DefaultKeyDrawable, or an existing icon is wrapped, so the view always paints an
				// icon rather than a label.
				if (letter == null) {
					if (icon == null) {
						final String text = (codes.length < 1) ? "" : this.label
								.toString();
						this.label = null;
						icon = new DefaultKeyDrawable(this, text, width, height);
					} else {
						this.label = null;
						icon = new IconDrawable(this, icon, width, height);
					}
				} else {
					this.label = null;
					// Removing the separator leaves the main character followed by the upper one;
					// e.g. code 65 gives two characters, so codes become {0x093F, 0x0907} and the
					// icon draws the first large and the second small. A one-character entry such
					// as "8" gives codes {'8'} and empty upper text.
					letter = letter.replace("|", "");
					if (letter.length() == 1) {
						codes = new int[] { letter.charAt(0) };
						icon = new SpecialKeyDrawable(this, typeface,
								letter.substring(0, 1), "", width, height);
					} else if (letter.length() >= 2) {
						codes = new int[] { letter.charAt(0), letter.charAt(1) };
						icon = new SpecialKeyDrawable(this, typeface,
								letter.substring(0, 1), letter.substring(1, 2),
								width, height);
					} else {
						codes = new int[] {};
						icon = new SpecialKeyDrawable(this, typeface, "", "", width,
								height);
					}
				}
			}
		}

		/**
		 * The touch y is moved up by 10 pixels before the base test, so the cancel key accepts
		 * touches from 10 pixels below its top to 10 pixels below its bottom.
		 */
		@Override
		public boolean isInside(int x, int y) {

			// コード -3 のキーは当たり判定を 10 ずらす
			return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10 : y);
		}

		@Override
		public void onReleased(boolean inside) {

			super.onReleased(inside);
		}
	}

	/** 通常のアイコン */
	public class IconDrawable extends Drawable {

		public final Drawable drawable;
		public final LatinKey latinKey;

		public IconDrawable(LatinKey latinKey, Drawable drawable, int width,
				int height) {
			this.latinKey = latinKey;
			this.drawable = drawable;
			// Setting bounds here triggers onBoundsChange, which hands the same bounds back to the
			// wrapped icon.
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
			// Reported as opaque whatever the wrapped icon reports.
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

	/** メインと上付きの文字を描くアイコン */
	public class SpecialKeyDrawable extends Drawable {

		public final Paint paintMain;
		public final Paint paintUpper;
		public final String textMain;
		/**
		 * Empty when the table entry has one character, so nothing appears in the corner.
		 */
		public final String textUpper;
		public final Paint.FontMetrics fmMain;
		public final Paint.FontMetrics fmUpper;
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
			// Copied after the shared settings, so both paints have the same typeface, alignment
			// and bold; only the sizes differ afterwards.
			paintUpper = new Paint(paintMain);
			{
				// Sizes follow the key height: a 140-pixel key gets main text of 70 and upper text
				// of 42.
				paintMain.setTextSize(height * 0.5f);
				paintUpper.setTextSize(height * 0.3f);
			}

			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			setBounds(bounds);

			// Measured once, after the sizes are set, and reused by every draw.
			fmMain = paintMain.getFontMetrics();
			fmUpper = paintUpper.getFontMetrics();
		}

		@Override
		public void draw(Canvas canvas) {
			// Colours are chosen on each draw from the key's pressed flag, so no state callback is
			// needed to repaint pressed keys.
			if (latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
				paintUpper.setColor(Color.BLUE);
			} else {
				paintMain.setColor(Color.BLACK);
				paintUpper.setColor(0xff06a8e1);
			}
			Rect bounds = getBounds();

			{
				// Integer arithmetic: for height 140 the target line is 100; subtracting half of
				// ascent plus descent (ascent is negative) centres the glyphs vertically on that
				// line, and CENTER alignment centres them on the x given.
				float y = bounds.height() * 5 / 7;
				y -= (fmMain.ascent + fmMain.descent) / 2;
				canvas.drawText(textMain, bounds.width() / 2, y, paintMain);
			}
			{
				// Upper text is centred on a quarter of the height, 35 for a 140-pixel key, and at
				// three quarters of the width, placing it in the top right.
				float y = bounds.height() / 4;
				y -= (fmUpper.ascent + fmUpper.descent) / 2;
				canvas.drawText(textUpper, bounds.width() * 3 / 4, y, paintUpper);
			}
		}

		@Override
		public int getIntrinsicHeight() {
			// Intrinsic size is the key size set in the constructor, or whatever bounds the view
			// assigns later.
			return getBounds().height();
		}

		@Override
		public int getIntrinsicWidth() {
			return getBounds().width();
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		@Override
		public void setAlpha(int alpha) {
			paintMain.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paintMain.setColorFilter(cf);
		}
	}

	/** 普通のキーのアイコン */
	public class DefaultKeyDrawable extends Drawable {

		public final Paint paintMain;
		public final String textMain;
		public final Paint.FontMetrics fmMain;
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
			{
				float textSize;
				// Multi-character labels scale with the smaller side, e.g. 200 by 120 gives 36;
				// single characters use 7/20 of the height, 42 for a 120-pixel key.
				if (textMain.length() > 1) {
					textSize = Math.min(width, height);
					textSize *= 3f / 10;
				} else {
					textSize = height;
					textSize *= 7f / 20;
				}
				paintMain.setTextSize(textSize);
			}

			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			setBounds(bounds);

			fmMain = paintMain.getFontMetrics();
		}

		@Override
		public void draw(Canvas canvas) {
			// White on press and black otherwise, read on every draw like SpecialKeyDrawable.
			paintMain.setColor(latinKey.pressed ? Color.WHITE : Color.BLACK);

			Rect bounds = getBounds();

			{
				// Centred both ways: half the height, corrected by the font metrics as in
				// SpecialKeyDrawable, and half the width with CENTER alignment.
				float y = bounds.height() / 2;
				y -= (fmMain.ascent + fmMain.descent) / 2;
				canvas.drawText(textMain, bounds.width() / 2, y, paintMain);
			}
		}

		@Override
		public int getIntrinsicHeight() {
			return getBounds().height();
		}

		@Override
		public int getIntrinsicWidth() {
			return getBounds().width();
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		@Override
		public void setAlpha(int alpha) {
			paintMain.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paintMain.setColorFilter(cf);
		}
	}
}
