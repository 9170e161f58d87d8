/*
 * Builds an Android soft keyboard whose Latin letter keys are remapped, when each key is created,
 * to Devanagari characters and digits, each drawn by a custom Drawable. The constructor first runs
 * initilize, which stores the context and the asset typeface in static fields, and only then lets
 * the base Keyboard parse the XML layout. For every key in the layout the parser calls
 * createKeyFromXml, which builds a LatinKey. The LatinKey constructor swaps the key's codes and
 * replaces its label with an icon: SpecialKeyDrawable for remapped keys, DefaultKeyDrawable for
 * text-only keys, or IconDrawable wrapping an existing icon.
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

public class MarathiKeyboard extends Keyboard {

	/**
	 * Static, so every instance shares it, and each new keyboard overwrites it in initilize.
	 */
	public static Context mContext;

	/**
	 * Loaded by initilize before any key is built, because LatinKey passes it to each
	 * SpecialKeyDrawable during XML parsing.
	 */
	public static Typeface typeface ;

	/**
	 * Holds the last key parsed whose first code is 10, the newline character, so other code can
	 * reach the enter key.
	 */
	public Key mEnterKey;

	public MarathiKeyboard(Context context, int xmlLayoutResId) {
		// initilize runs as the argument to super, so the static context and typeface are set
		// before the base constructor starts parsing keys that need the typeface.
		super(initilize(context), xmlLayoutResId);
	}

	/**
	 * Reloads the typeface from the asset file on each call and returns the same context, so it
	 * can be used inline in the super call.
	 */
	public static Context initilize(Context context){
		mContext = context;
		typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf") ;
		return context;
	}

	@Override
	public Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		// The check runs on the codes left after LatinKey's remapping; no switch case produces 10,
		// so the enter key keeps its code only if it already had it.
		Key key = new LatinKey(res, parent, x, y, parser);
		if (key.codes[0] == 10) {
			mEnterKey = key;
		}
		return key;
	}

	/**
	 * Inner class, so isShifted below is the enclosing keyboard's method, and the remapping
	 * depends on the shift state at the moment the key is built, not when it is drawn.
	 */
	public class LatinKey extends Key{

		public LatinKey(Resources res, Row parent, int x, int y,
				XmlResourceParser parser) {
			super(res, parent, x, y, parser);
			/* remap keys to Devanagari while the keyboard is not shifted */
			if (codes != null && codes.length > 0 && !isShifted()) {
				// Cases match the ASCII code of the layout's Latin character. For example 'Q' (81)
				// becomes codes {'1','ऍ'}, and its icon draws "1" large and "ऍ" small. The first
				// code is the key's main output, and any second code is shown as the small upper
				// label. Clearing label makes the keyboard view draw the icon instead of text.
				switch (codes[0]) {
				
				case 81:
					label = null;
					codes=new int[]{'1','ऍ'};
					icon = new SpecialKeyDrawable(this, typeface, "1", "ऍ", width, height);
					break;
					
				case 88:
					label = null;
					codes=new int[]{'न'};
					icon = new SpecialKeyDrawable(this, typeface, "न", "", width, height);
					break;
					
				case 87:
					label = null;
					codes=new int[]{'2','ॅ'};
					icon = new SpecialKeyDrawable(this, typeface, "2", "ॅ", width, height);
					break;
					
				case 69:
					label = null;
					codes=new int[]{'3','ृ'};
					icon = new SpecialKeyDrawable(this, typeface, "3", "ृ", width, height);
					break;
					
				case 82:
					label = null;
					codes=new int[]{'4'};
					icon = new SpecialKeyDrawable(this, typeface, "4", "", width, height);
					break;
					
				case 84:
					label = null;
					codes=new int[]{'5'};
					icon = new SpecialKeyDrawable(this, typeface, "5", "", width, height);
					break;
				
				case 89:
					label = null;
					codes=new int[]{'6'};
					icon = new SpecialKeyDrawable(this, typeface, "6", "", width, height);
					break;
					
				case 85:
					label = null;
					codes=new int[]{'7','ऋ'};
					icon = new SpecialKeyDrawable(this, typeface, "7", "ऋ", width, height);
					break;
					
				case 73:
					label = null;
					codes=new int[]{'8','('};
					icon = new SpecialKeyDrawable(this, typeface, "8", "(", width, height);
					break;
					
				case 79:
					label = null;
					codes=new int[]{'9',')'};
					icon = new SpecialKeyDrawable(this, typeface, "9", ")", width, height);
					break;
					
				case 80:
					label = null;
					codes=new int[]{'0','ः'};
					icon = new SpecialKeyDrawable(this, typeface, "0", "ः", width, height);
					break;
					
				// character
					
				case 65:
					label = null;
					codes=new int[]{'ि','इ'};
					icon = new SpecialKeyDrawable(this, typeface, "ि", "इ", width, height);
					break;
					
				case 83:
					label = null;
					codes=new int[]{'ु','उ'};
					icon = new SpecialKeyDrawable(this, typeface, "ु", "उ", width, height);
					break;
					
				case 68:
					label = null;
					codes=new int[]{'प','फ'};
					icon = new SpecialKeyDrawable(this, typeface, "प", "फ", width, height);
					break;
					
				case 70:
					label = null;
					codes=new int[]{'र','ऱ'};
					icon = new SpecialKeyDrawable(this, typeface, "र", "ऱ", width, height);
					break;
					
				case 71:
					label = null;
					codes=new int[]{'क','ख'};
					icon = new SpecialKeyDrawable(this, typeface, "क", "ख", width, height);
					break;
					
				case 72:
					label = null;
					codes=new int[]{'त','थ'};
					icon = new SpecialKeyDrawable(this, typeface, "त", "थ", width, height);
					break;
					
				case 74:
					label = null;
					codes=new int[]{'च','छ'};
					icon = new SpecialKeyDrawable(this, typeface, "च", "छ", width, height);
					break;
					
				case 75:
					label = null;
					codes=new int[]{'ट','ठ'};
					icon = new SpecialKeyDrawable(this, typeface, "ट", "ठ", width, height);
					break;
					
				case 76:
					label = null;
					codes=new int[]{'ं','ँ'};
					icon = new SpecialKeyDrawable(this, typeface, "ं", "ँ", width, height);
					break;
					
					
				// 3rd row
				
				case 90:
					label = null;
					codes=new int[]{'म','ण'};
					icon = new SpecialKeyDrawable(this, typeface, "म", "ण", width, height);
					break;
					
				case 86:
					label = null;
					codes=new int[]{'ल','ळ'};
					icon = new SpecialKeyDrawable(this, typeface, "ल", "ळ", width, height);
					break;
					
				case 67:
					label = null;
					codes=new int[]{'व'};
					icon = new SpecialKeyDrawable(this, typeface, "व", "", width, height);
					break;
					
				case 66:
					label = null;
					codes=new int[]{'स','श'};
					icon = new SpecialKeyDrawable(this, typeface, "स", "श", width, height);
					break;
					
				case 78:
					label = null;
					codes=new int[]{'ष'};
					icon = new SpecialKeyDrawable(this, typeface, "ष", "", width, height);
					break;
					
				case 77:
					label = null;
					codes=new int[]{'य','\u095f'};
					icon = new SpecialKeyDrawable(this, typeface, "य", "\u095f", width, height);
					break;
					
				// lowercase letters
					
				case 113:
					label = null;
					codes=new int[]{'1','१'};
					icon = new SpecialKeyDrawable(this, typeface, "1", "१", width, height);
					break;
					
				case 119:
					label = null;
					codes=new int[]{'2','२'};
					icon = new SpecialKeyDrawable(this, typeface, "2", "२", width, height);
					break;
					
				case 101:
					label = null;
					codes=new int[]{'3','३'};
					icon = new SpecialKeyDrawable(this, typeface, "3", "३", width, height);
					break;
					
				case 114:
					label = null;
					codes=new int[]{'4','४'};
					icon = new SpecialKeyDrawable(this, typeface, "4", "४", width, height);
					break;
					
				case 116:
					label = null;
					codes=new int[]{'5','५'};
					icon = new SpecialKeyDrawable(this, typeface, "5", "५", width, height);
					break;
				
				case 121:
					label = null;
					codes=new int[]{'6','६'};
					icon = new SpecialKeyDrawable(this, typeface, "6", "६", width, height);
					break;
					
				case 117:
					label = null;
					codes=new int[]{'7','७'};
					icon = new SpecialKeyDrawable(this, typeface, "7", "७", width, height);
					break;
					
				case 105:
					label = null;
					codes=new int[]{'8','८'};
					icon = new SpecialKeyDrawable(this, typeface, "8", "८", width, height);
					break;
					
				case 111:
					label = null;
					codes=new int[]{'9','९'};
					icon = new SpecialKeyDrawable(this, typeface, "9", "९", width, height);
					break;
					
				case 112:
					label = null;
					codes=new int[]{'0','०'};
					icon = new SpecialKeyDrawable(this, typeface, "0", "०", width, height);
					break;
					
				// character
					
				case 97:
					label = null;
					codes=new int[]{'ौ','औ'};
					icon = new SpecialKeyDrawable(this, typeface, "ौ", "औ", width, height);
					break;
					
				case 115:
					label = null;
					codes=new int[]{'ै','ऐ'};
					icon = new SpecialKeyDrawable(this, typeface, "ै", "ऐ", width, height);
					break;
					
				case 100:
					label = null;
					codes=new int[]{'ा','आ'};
					icon = new SpecialKeyDrawable(this, typeface, "ा", "आ", width, height);
					break;
					
				case 102:
					label = null;
					codes=new int[]{'ी','ई'};
					icon = new SpecialKeyDrawable(this, typeface, "ी", "ई" , width, height);
					break;
					
				case 103:
					label = null;
					codes=new int[]{'ू','ऊ'};
					icon = new SpecialKeyDrawable(this, typeface, "ू", "ऊ", width, height);
					break;
					
				case 104:
					label = null;
					codes=new int[]{'ब','भ'};
					icon = new SpecialKeyDrawable(this, typeface, "ब", "भ", width, height);
					break;
					
				case 106:
					label = null;
					codes=new int[]{'ह','ङ'};
					icon = new SpecialKeyDrawable(this, typeface, "ह", "ङ", width, height);
					break;
					
				case 107:
					label = null;
					codes=new int[]{'ग','घ'};
					icon = new SpecialKeyDrawable(this, typeface, "ग", "घ", width, height);
					break;
					
				case 108:
					label = null;
					codes=new int[]{'द','ध'};
					icon = new SpecialKeyDrawable(this, typeface, "द", "ध", width, height);
					break;
					
				case 109:
					label = null;
					codes=new int[]{'्','अ'};
					icon = new SpecialKeyDrawable(this, typeface, "्", "अ", width, height);
					break;
					
				case 110:
					label = null;
					codes=new int[]{'े','ए'};
					icon = new SpecialKeyDrawable(this, typeface, "े", "ए", width, height);
					break;
					
				case 118:
					label = null;
					codes=new int[]{'ॉ','ऑ'};
					icon = new SpecialKeyDrawable(this, typeface, "ॉ", "ऑ", width, height);
					break;
					
				// down row
					
				case 122:
					label = null;
					codes=new int[]{'ज','झ'};
					icon = new SpecialKeyDrawable(this, typeface, "ज", "झ", width, height);
					break;
					
				case 120:
					label = null;
					codes=new int[]{'ड','ढ'};
					icon = new SpecialKeyDrawable(this, typeface, "ड", "ढ", width, height);
					break;
					
				case 99:
					label = null;
					codes=new int[]{'\u093c','ञ'};
					icon = new SpecialKeyDrawable(this, typeface, "\u093c", "ञ", width, height);
					break;
					
				case 98:
					label = null;
					codes=new int[]{'ो','ओ'};
					icon = new SpecialKeyDrawable(this, typeface, "ो", "ओ", width, height);
					break;
					
				case 46:
					label = null;
					codes=new int[]{',','।'};
					icon = new SpecialKeyDrawable(this, typeface, ",", "।", width, height);
					break;
					
				default:
					// Keys not remapped keep their codes. A text key has its label moved into a
					// DefaultKeyDrawable, and a key that already has an icon gets it wrapped, so
					// every key built here ends up with a null label and a drawable icon.
					if (icon == null) {
						String main = codes.length > 0 ? label.toString() : "";
						label = null;
						icon = new DefaultKeyDrawable(this, main, width, height);
					} else {
						label = null;
						icon = new IconDrawable(this, icon, width, height);
					}
					break;
				}
			}
		}

		@Override
		public boolean isInside(int x, int y) {
			// For the cancel key, the touch is tested as if it were 10 pixels higher, which shifts
			// that key's hit area down by 10 pixels.
			if (codes[0] == Keyboard.KEYCODE_CANCEL)
				y -= 10;
			return super.isInside(x, y);
		}

		@Override
		public void onReleased(boolean inside) {
			// Adds nothing to the base behaviour; the base method clears the pressed state that
			// the drawables read in draw.
			super.onReleased(inside);
		}
	}

	/**
	 * Draws a large main glyph in the lower centre of the key and a smaller glyph in the upper
	 * right, both in the typeface passed in, with colours chosen by the key's pressed state.
	 */
	public class SpecialKeyDrawable extends Drawable {
		public final String textMain;
		public final String textUpper;
		public final Paint paintMain;
		public final Paint paintUpper;
		public final Paint.FontMetrics fmMain;
		public final Paint.FontMetrics fmUpper;
		public final LatinKey latinKey;

		public SpecialKeyDrawable(LatinKey latinKey, Typeface typeFace, String main,
				String upper, int width, int height) {
			this.latinKey = latinKey;
			textMain = main;
			textUpper = upper;
			paintMain = new Paint();
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Paint.Style.FILL);
			paintMain.setTextAlign(Paint.Align.CENTER);
			paintMain.setTypeface(typeFace);

			// The copy is made before any text size is set, so both paints share anti-aliasing,
			// fake bold, fill, centre alignment and typeface, and differ only in size and colour.
			paintUpper = new Paint(paintMain);

			// Main text is 50% of the key height and upper text 30%; for a key 70 high that gives
			// 35 and 21.
			paintMain.setTextSize(height * 0.5f);
			paintUpper.setTextSize(height * 0.3f);

			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			// Bounds are fixed at the key's size with origin 0,0, and getIntrinsicWidth and
			// getIntrinsicHeight report them.
			setBounds(bounds);

			// Metrics must be read after setTextSize, because draw uses them to centre glyphs
			// vertically.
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
				paintUpper.setColor(0xff06a8e1);
			}
			
			Rect bounds = getBounds();

			// Integer arithmetic: for a 70 by 60 box, 70*5/7 is 50, and subtracting the half-sum
			// of ascent and descent (ascent is negative) centres the main glyph vertically on y
			// 50. x is 60/2, so 30.
			float y = bounds.height() * 5 / 7 - (fmMain.ascent + fmMain.descent) / 2;
			float x = bounds.width() / 2;

			canvas.drawText(textMain, x, y, paintMain);

			// Same box: the upper glyph is centred on y 70/4, which is 17 after integer division,
			// at x 60*3/4, which is 45. An empty upper string draws nothing.
			y = bounds.height() / 4 - (fmUpper.ascent + fmUpper.descent) / 2;
			x = bounds.width() * 3 /4;

			canvas.drawText(textUpper, x, y, paintUpper);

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
	 * Draws a key's original label centred in the key using the default system typeface, so keys
	 * that are not remapped do not use the asset font.
	 */
	public class DefaultKeyDrawable extends Drawable {
		public final String textMain;
		public final Paint paintMain;
		public final Paint.FontMetrics fmMain;
		public final LatinKey latinKey;

		public DefaultKeyDrawable(LatinKey latinKey, String main, int width, int height) {
			this.latinKey = latinKey;
			textMain = main;
			paintMain = new Paint();
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Paint.Style.FILL);
			paintMain.setTextAlign(Paint.Align.CENTER);
			paintMain.setTypeface(Typeface.DEFAULT);

			// Labels longer than one character use 30% of the smaller side, and single characters
			// use 35% of the height. For a 100 by 60 key, "abc" gets 18 and "a" gets 21.
			paintMain
					.setTextSize(textMain.length() > 1 ? Math.min(width, height) * 0.3f
							: height * 0.35f);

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
			if (latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
			} else {
				paintMain.setColor(Color.BLACK);
			}

			Rect bounds = getBounds();

			// Centres the text both ways: the baseline is half the height minus the half-sum of
			// ascent and descent.
			float y = bounds.height() / 2 - (fmMain.ascent + fmMain.descent)
					/ 2;
			float x = bounds.width() / 2;

			canvas.drawText(textMain, x, y, paintMain);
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
	 * Wraps an icon the key already had, so every key carries a Drawable of one of this file's
	 * types. Drawing, alpha, filter and intrinsic size all go to the wrapped icon.
	 */
	public class IconDrawable extends Drawable {
		public final Drawable drawable;
		public final LatinKey latinKey;

		public IconDrawable(LatinKey latinKey, Drawable drawable, int width,
				int height) {
			this.latinKey = latinKey;
			this.drawable = drawable;
			// Starts from the wrapped icon's own bounds; setBounds calls onBoundsChange, which
			// hands the same rectangle back to the icon. The width and height arguments are not
			// used.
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
			// Reports opaque regardless of the wrapped icon's own opacity.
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
