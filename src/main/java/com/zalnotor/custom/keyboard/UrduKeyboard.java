/*
 * Loads a keyboard layout through the framework Keyboard class and swaps each parsed key for a
 * LatinKey. When the keyboard is not shifted, LatinKey remaps most letter keys and the period to
 * new character codes and clears every key's label so that a custom drawable paints it. The static
 * typeface is loaded in initilize before the superclass constructor parses the layout, because
 * that parse calls createKeyFromXml and each LatinKey needs the typeface at once. Remapped keys
 * draw a large main character and a small upper one with SpecialKeyDrawable. Other keys draw their
 * label text with DefaultKeyDrawable or wrap their existing icon with IconDrawable, and all three
 * read the key's pressed flag at draw time to pick colors.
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

public class UrduKeyboard extends Keyboard {

	/**
	 * Assigned while the superclass constructor parses the layout; because the field has no
	 * initializer, Java does not reset it after super returns. It holds the last key whose first
	 * code is 10, or null if there is none.
	 */
	public Key mEnterKey;
	/**
	 * Static, so every UrduKeyboard shares one context and one typeface, and building a new
	 * keyboard replaces both.
	 */
	public static Context mContext;
	public static Typeface typeface;

	public UrduKeyboard(Context context, int xmlLayoutResId) {
		super(initilize(context), xmlLayoutResId);
	}

	/**
	 * Returns its argument unchanged so it can sit inside the super call; it must be static
	 * because instance fields cannot be written before super runs.
	 */
	public static Context initilize(Context context) {
		mContext = context;
		typeface = Typeface.createFromAsset(mContext.getAssets(),
				"typeface.ttf");
		return context;
	}

	/**
	 * Called by the framework parser once per key element. The enter check runs after LatinKey's
	 * constructor, so it sees the remapped codes; 10 is not among the remapped cases, so an enter
	 * key keeps that code.
	 */
	@Override
	public Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		Key key = new LatinKey(res, parent, x, y, parser);
		if (key.codes[0] == 10) { // Enter Key
			mEnterKey = key;
		}
		return key;
	}

	/**
	 * Non-static inner class: Key has no isShifted method, so the call below resolves to the
	 * enclosing keyboard's shift state at the time the key is built.
	 */
	public class LatinKey extends Key {
		public LatinKey(Resources res, Row parent, int x, int y,
				XmlResourceParser parser) {
			super(res, parent, x, y, parser);

			// Keys with no codes, and keys built while the keyboard is shifted, keep the label,
			// codes and icon that the XML gave them.
			if (this.codes == null || this.codes.length < 1 || isShifted()) {
				return;
			}

			// Each Latin key code is remapped to a main and an upper (long-press) character
			switch (this.codes[0]) {
			case 46: // '.'
				// The label is nulled in each branch because the text is painted by the icon
				// drawable instead.
				this.label = null;
				this.codes = new int[] { 1548, 1748 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u060c", "\u06d4", this.width, this.height);
				break;

			case 65: // 'A'
				this.label = null;
				this.codes = new int[] { 1575, 1570 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u0627", "\u0622", this.width, this.height);
				break;

			case 66: // 'B'
				this.label = null;
				// Here the codes are ASCII values: 93 is ']' and 123 is '{', again matching the
				// drawn strings.
				this.codes = new int[] { 93, 123 };
				this.icon = new SpecialKeyDrawable(this, typeface, "]", "{", this.width, this.height);
				break;

			case 67: // 'C'
				this.label = null;
				this.codes = new int[] { 1567 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u061f", "", this.width, this.height);
				break;

			case 68: // 'D'
				this.label = null;
				this.codes = new int[] { 1740, 1610 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u06cc", "\u064a", this.width, this.height);
				break;

			case 69: // 'E'
				this.label = null;
				// The upper- and lowercase forms of Q W E R T Y U I O P share one mapping each,
				// the digits 1 to 0 in that order with a symbol above, while the other letter
				// pairs map to different characters.
				this.codes = new int[] { 51, 35 };
				this.icon = new SpecialKeyDrawable(this, typeface, "3", "#", this.width, this.height);
				break;

			case 70: // 'F'
				this.label = null;
				this.codes = new int[] { 1563 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u061b", "", this.width, this.height);
				break;

			case 71: // 'G'
				this.label = null;
				this.codes = new int[] { 1602 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u0642", "", this.width, this.height);
				break;

			case 72: // 'H'
				this.label = null;
				this.codes = new int[] { 1601 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u0641", "", this.width, this.height);
				break;

			case 73: // 'I'
				this.label = null;
				this.codes = new int[] { 56, 40 };
				this.icon = new SpecialKeyDrawable(this, typeface, "8", "(", this.width, this.height);
				break;

			case 74: // 'J'
				this.label = null;
				this.codes = new int[] { 1746, 1747 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u06d2", "\u06d3", this.width, this.height);
				break;

			case 75: // 'K'
				this.label = null;
				this.codes = new int[] { 1587 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u0633", "", this.width, this.height);
				break;

			case 76: // 'L'
				this.label = null;
				this.codes = new int[] { 1588, 1572 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u0634", "\u0624", this.width, this.height);
				break;

			case 77: // 'M'
				this.label = null;
				this.codes = new int[] { 96 };
				this.icon = new SpecialKeyDrawable(this, typeface, "`", "", this.width, this.height);
				break;

			case 78: // 'N'
				this.label = null;
				this.codes = new int[] { 39, 34 };
				this.icon = new SpecialKeyDrawable(this, typeface, "'", "\"", this.width, this.height);
				break;

			case 79: // 'O'
				this.label = null;
				this.codes = new int[] { 57, 41 };
				this.icon = new SpecialKeyDrawable(this, typeface, "9", ")", this.width, this.height);
				break;

			case 80: // 'P'
				this.label = null;
				this.codes = new int[] { 48, 126 };
				this.icon = new SpecialKeyDrawable(this, typeface, "0", "~", this.width, this.height);
				break;

			case 81: // 'Q'
				this.label = null;
				this.codes = new int[] { 49, 33 };
				this.icon = new SpecialKeyDrawable(this, typeface, "1", "!", this.width, this.height);
				break;

			case 82: // 'R'
				this.label = null;
				this.codes = new int[] { 52, 1642 };
				this.icon = new SpecialKeyDrawable(this, typeface, "4", "\u066a", this.width, this.height);
				break;

			case 83: // 'S'
				this.label = null;
				this.codes = new int[] { 1705, 1711 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u06a9", "\u06af", this.width, this.height);
				break;

			case 84: // 'T'
				this.label = null;
				this.codes = new int[] { 53, 94 };
				this.icon = new SpecialKeyDrawable(this, typeface, "5", "^", this.width, this.height);
				break;

			case 85: // 'U'
				this.label = null;
				this.codes = new int[] { 55, 1645 };
				this.icon = new SpecialKeyDrawable(this, typeface, "7", "\u066d", this.width, this.height);
				break;

			case 86: // 'V'
				this.label = null;
				this.codes = new int[] { 91, 125 };
				this.icon = new SpecialKeyDrawable(this, typeface, "[", "}", this.width, this.height);
				break;

			case 87: // 'W'
				this.label = null;
				this.codes = new int[] { 50, 64 };
				this.icon = new SpecialKeyDrawable(this, typeface, "2", "@", this.width, this.height);
				break;

			case 88: // 'X'
				this.label = null;
				this.codes = new int[] { 1593 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u0639", "", this.width, this.height);
				break;

			case 89: // 'Y'
				this.label = null;
				this.codes = new int[] { 54, 1750 };
				this.icon = new SpecialKeyDrawable(this, typeface, "6", "\u06d6", this.width, this.height);
				break;

			case 90: // 'Z'
				this.label = null;
				this.codes = new int[] { 1594, 1574 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u063a", "\u0626", this.width, this.height);
				break;

			case 97: // 'a'
				this.label = null;
				this.codes = new int[] { 1591, 1592 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u0637", "\u0638", this.width, this.height);
				break;

			case 98: // 'b'
				this.label = null;
				this.codes = new int[] { 1606, 1722 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u0646", "\u06ba", this.width, this.height);
				break;

			case 99: // 'c'
				this.label = null;
				this.codes = new int[] { 1608, 1586 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u0648", "\u0632", this.width, this.height);
				break;

			case 100: // 'd'
				this.label = null;
				this.codes = new int[] { 1726, 1584 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u06be", "\u0630", this.width, this.height);
				break;

			case 101: // 'e'
				this.label = null;
				this.codes = new int[] { 51, 35 };
				this.icon = new SpecialKeyDrawable(this, typeface, "3", "#", this.width, this.height);
				break;

			case 102: // 'f'
				this.label = null;
				this.codes = new int[] { 1583, 1672 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u062f", "\u0688", this.width, this.height);
				break;

			case 103: // 'g'
				this.label = null;
				this.codes = new int[] { 1657, 1579 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u0679", "\u062b", this.width, this.height);
				break;

			case 104: // 'h'
				this.label = null;
				this.codes = new int[] { 1662, 1617 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u067e", "\u0651", this.width, this.height);
				break;

			case 105: // 'i'
				this.label = null;
				this.codes = new int[] { 56, 40 };
				this.icon = new SpecialKeyDrawable(this, typeface, "8", "(", this.width, this.height);
				break;

			case 106: // 'j'
				this.label = null;
				this.codes = new int[] { 1578, 1731 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u062a", "\u06c3", this.width, this.height);
				break;

			case 107: // 'k'
				this.label = null;
				this.codes = new int[] { 1576, 1600 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u0628", "\u0640", this.width, this.height);
				break;

			case 108: // 'l'
				this.label = null;
				this.codes = new int[] { 1580, 1670 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u062c", "\u0686", this.width, this.height);
				break;

			case 109: // 'm'
				this.label = null;
				this.codes = new int[] { 1729, 1569 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u06c1", "\u0621", this.width, this.height);
				break;

			case 110: // 'n'
				this.label = null;
				this.codes = new int[] { 1604, 1730 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u0644", "\u06c2", this.width, this.height);
				break;

			case 111: // 'o'
				this.label = null;
				this.codes = new int[] { 57, 41 };
				this.icon = new SpecialKeyDrawable(this, typeface, "9", ")", this.width, this.height);
				break;

			case 112: // 'p'
				this.label = null;
				this.codes = new int[] { 48, 126 };
				this.icon = new SpecialKeyDrawable(this, typeface, "0", "~", this.width, this.height);
				break;

			case 113: // 'q'
				this.label = null;
				this.codes = new int[] { 49, 33 };
				this.icon = new SpecialKeyDrawable(this, typeface, "1", "!", this.width, this.height);
				break;

			case 114: // 'r'
				this.label = null;
				this.codes = new int[] { 52, 1642 };
				this.icon = new SpecialKeyDrawable(this, typeface, "4", "\u066a", this.width, this.height);
				break;

			case 115: // 's'
				this.label = null;
				this.codes = new int[] { 1589, 1590 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u0635", "\u0636", this.width, this.height);
				break;

			case 116: // 't'
				this.label = null;
				this.codes = new int[] { 53, 94 };
				this.icon = new SpecialKeyDrawable(this, typeface, "5", "^", this.width, this.height);
				break;

			case 117: // 'u'
				this.label = null;
				this.codes = new int[] { 55, 1645 };
				this.icon = new SpecialKeyDrawable(this, typeface, "7", "\u066d", this.width, this.height);
				break;

			case 118: // 'v'
				this.label = null;
				this.codes = new int[] { 1585, 1681 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u0631", "\u0691", this.width, this.height);
				break;

			case 119: // 'w'
				this.label = null;
				this.codes = new int[] { 50, 64 };
				this.icon = new SpecialKeyDrawable(this, typeface, "2", "@", this.width, this.height);
				break;

			case 120: // 'x'
				this.label = null;
				this.codes = new int[] { 1605, 1688 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u0645", "\u0698", this.width, this.height);
				break;

			case 121: // 'y'
				this.label = null;
				this.codes = new int[] { 54, 1750 };
				this.icon = new SpecialKeyDrawable(this, typeface, "6", "\u06d6", this.width, this.height);
				break;

			case 122: // 'z'
				this.label = null;
				this.codes = new int[] { 1581, 1582 };
				this.icon = new SpecialKeyDrawable(this, typeface, "\u062d", "\u062e", this.width, this.height);
				break;

			default:
				Drawable drawable = null;
				if (icon == null) {
					// The early return guarantees at least one code, so keylabel always takes the
					// label's text here.
					final String keylabel = codes.length > 0 ? label
							.toString() : "";
					this.label = null;
					drawable = new DefaultKeyDrawable(this, keylabel, this.width,
							this.height);
				} else {
					this.label = null;
					// A key that came with an icon is wrapped rather than replaced, so its own
					// artwork is still what gets drawn.
					drawable = new IconDrawable(this, icon, this.width,
							this.height);
				}
				this.icon = drawable;
			}
		}

		@Override
		public boolean isInside(int x, int y) {
			// Subtracting 10 from y moves this key's hit area 10 pixels down: a touch at key.y +
			// height + 5 is tested as key.y + height - 5 and counts as inside, while one at key.y
			// + 5 is tested as key.y - 5 and falls outside.
			if(this.codes[0]==Keyboard.KEYCODE_CANCEL){
				y =y-10;
			}
			return super.isInside(x, y);
		}

		@Override
		public void onReleased(boolean inside) {
			super.onReleased(inside);
		}
	}
	
	/**
	 * Paints the key's former label text centered in a width-by-height box with the default
	 * typeface. The font metrics are read once, after the text size is set, because the centering
	 * in draw depends on them.
	 */
	public class DefaultKeyDrawable extends Drawable {
		public final LatinKey latinKey;
		public final String textMain;
		public final Paint paintMain;
		public final Paint.FontMetrics fmMain;

		public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width,
				int height) {
			super();
			this.latinKey = latinKey;
			this.textMain = textMain;
			paintMain = new Paint();

			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Paint.Style.FILL);
			paintMain.setTextAlign(Paint.Align.CENTER);
			paintMain.setTypeface(Typeface.DEFAULT);
			// A single character is sized from the height, longer labels from the smaller side.
			// For a 100 by 150 key, "x" gets 150 * 0.35 = 52.5 and "Del" gets 100 * 0.3 = 30.
			float baseTextSize=0.35f;
			float baseSize=height;
			if(textMain.length()>1){
				baseTextSize=0.3f;
				baseSize=Math.min(width, height);
			}

			paintMain.setTextSize(baseSize * baseTextSize);

			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			// Bounds start at the key's size, so the intrinsic width and height below report the
			// key's dimensions.
			setBounds(bounds);

			fmMain = paintMain.getFontMetrics();
		}

		@Override
		public void draw(Canvas canvas) {
			paintMain.setColor(latinKey.pressed ? Color.WHITE : Color.BLACK);

			final Rect bounds = getBounds();
			// Subtracting half of ascent plus descent centers the glyphs vertically. With height
			// 150, ascent -40 and descent 10, textY is 75 + 15 = 90. The height is halved in
			// integer arithmetic.
			float textY = (bounds.height() / 2)
					- (fmMain.ascent + fmMain.descent) / 2;
			canvas.drawText(textMain, bounds.width() / 2, textY, paintMain);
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

	/**
	 * Delegates drawing, intrinsic size, alpha and color filter to the key's original icon, so the
	 * icon slot always holds one of this file's drawable types.
	 */
	public class IconDrawable extends Drawable {
		public final LatinKey latinKey;
		public final Drawable drawable;

		public IconDrawable(LatinKey latinKey, Drawable drawable, int width,
				int height) {
			super();
			this.latinKey = latinKey;
			// The wrapped drawable must be stored before setBounds, because a change from the
			// initial empty bounds calls onBoundsChange, which forwards the bounds to it.
			this.drawable = drawable;		
			setBounds(this.drawable.getBounds());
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

	/**
	 * Paints two strings in one key: the main character large and centered in the lower part, and
	 * the upper character smaller toward the upper right.
	 */
	public class SpecialKeyDrawable extends Drawable {
		public final LatinKey latinKey;
		public final String textMain;
		public final String textUpper;
		public final Paint paintMain;
		public final Paint paintUpper;
		public final Paint.FontMetrics fmMain;
		public final Paint.FontMetrics fmUpper;

		public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface,
				String textMain, String textUpper, int width, int height) {
			super();
			this.latinKey = latinKey;
			this.textMain = textMain;
			this.textUpper = textUpper;
			paintMain = new Paint();

			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Paint.Style.FILL);
			paintMain.setTextAlign(Paint.Align.CENTER);
			paintMain.setTypeface(typeface);

			// The copy takes anti-aliasing, fake bold, fill style, center alignment and typeface
			// from paintMain, so only the text sizes set next differ between the two paints.
			paintUpper = new Paint(paintMain);

			// For a key 140 pixels high, the main text is 70 and the upper text 42.
			paintMain.setTextSize(height * 0.5f);
			paintUpper.setTextSize(height * 0.3f);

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
		public void draw(Canvas canvas) {
			if (latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
				paintUpper.setColor(Color.BLUE);
			} else {
				paintMain.setColor(Color.BLACK);
				// The leading ff byte of this ARGB value makes the upper text fully opaque.
				paintUpper.setColor(0xff06a8e1);
			}

			final Rect bounds = getBounds();
			
			// Both baselines use integer arithmetic before the metric correction. For height 140
			// the main text centers on 140 * 5 / 7 = 100 and the upper text on 140 / 4 = 35; the
			// shadda case below uses 70.
			float textY_main = bounds.height() * 5/ 7
					- (fmMain.ascent + fmMain.descent) / 2;
			
			float textY_upper = bounds.height() / 4
					- (fmUpper.ascent + fmUpper.descent) / 2;

			// The shadda mark is drawn lower than other upper characters
			if("\u0651".equals(textUpper))
			{textY_upper = bounds.height() / 2
					- (fmUpper.ascent + fmUpper.descent) / 2;
				
			}
			
				canvas.drawText(textMain, bounds.width() / 2, textY_main,
						paintMain);
			
				// With center alignment the upper text is centered at three quarters of the width,
				// 75 for a 100-pixel key. An empty upper string draws nothing.
				canvas.drawText(textUpper, bounds.width() * 3 / 4, textY_upper,
						paintUpper);
			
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

		/**
		 * Alpha and the color filter reach only paintMain, so the upper text keeps the color
		 * chosen in draw.
		 */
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
