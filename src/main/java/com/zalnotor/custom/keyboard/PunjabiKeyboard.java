/*
 * Builds an Android keyboard whose keys, as they are parsed from an XML layout, are replaced by
 * keys that draw their own faces. The constructor first runs initilize to store the context and
 * load the shared typeface from assets. The base Keyboard then parses the layout and calls
 * createKeyFromXml for each key. Each LatinKey maps its first code to one or two characters,
 * rewrites its codes and installs one of three drawables, which read the key's pressed flag at
 * draw time to pick text colours. The context and typeface are static, so all instances share them
 * and the most recently constructed keyboard's values win.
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

/**
 * A custom keyboard for Punjabi.
 */
public class PunjabiKeyboard extends Keyboard {
    /**
     * Static, so it can be filled in before the superclass constructor runs; each new keyboard
     * overwrites it.
     */
    public static Context mContext;
    /**
     * Read by LatinKey constructors while the layout is being parsed, so it must be loaded before
     * super starts parsing, which is why initilize fills it in.
     */
    public static Typeface typeface;

    public PunjabiKeyboard(Context context, int xmlLayoutResId) {
        // initilize runs as the argument to super, the only place code can run before the base
        // constructor, which parses the layout and builds every key.
        super(initilize(context), xmlLayoutResId);
    }

    /**
     * Returns its argument unchanged so it can sit inside the super call; on the way it stores the
     * context and loads the font file from the app's assets.
     */
    public static Context initilize(Context context) {
        mContext = context;
        typeface = Typeface.createFromAsset(mContext.getAssets(), "typeface.ttf");
        return context;
    }

    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        // Every key in the layout is built as a LatinKey, whose constructor swaps in the custom
        // drawables.
        Key key = new LatinKey(res, parent, x, y, parser);
        // Code 10 is the line-feed character. The test runs on the codes after LatinKey rewrote
        // them; 10 is not among the mapped codes, so it is unchanged. If several keys carry it,
        // the last one parsed is kept.
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }

    /**
     * Assigned from inside the superclass constructor through createKeyFromXml. It has no
     * initializer, so nothing resets it after super returns; an initializer here would run
     * afterwards and erase the stored key.
     */
    public Key mEnterKey;

    /**
     * Wraps a key's layout icon so it can be installed as the key's icon, handing drawing,
     * intrinsic size, alpha and colour filter to the wrapped drawable.
     */
    public class IconDrawable extends Drawable
    {
        public final Drawable drawable;
        public final LatinKey latinKey;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int w, int h)
        {
            this.latinKey = latinKey;
            this.drawable = drawable;
            // The bounds start as the wrapped drawable's; onBoundsChange passes later ones on.
            setBounds(drawable.getBounds());
        }

        public void draw(Canvas canvas)
        {
            drawable.draw(canvas);
        }

        // The keyboard view sets the wrapper's bounds before it draws, so they are passed on to the
        // wrapped icon, which is what draw paints.
        @Override
        protected void onBoundsChange(Rect bounds)
        {
            drawable.setBounds(bounds);
        }

        public int getIntrinsicHeight()
        {
            return drawable.getIntrinsicHeight();
        }

        public int getIntrinsicWidth()
        {
            return drawable.getIntrinsicWidth();
        }

        public int getOpacity()
        {
            return PixelFormat.OPAQUE;
        }

        public void setAlpha(int alpha)
        {
            drawable.setAlpha(alpha);
        }

        public void setColorFilter(ColorFilter colorfilter)
        {
            drawable.setColorFilter(colorfilter);
        }
    }

    /**
     * Draws a key's label text centred in a w by h box in the default typeface; used for keys with
     * no mapping and no layout icon.
     */
    public class DefaultKeyDrawable extends Drawable
    {
        public final LatinKey latinKey;
        public final String textMain;
        public final Paint paintMain;
        public final Paint.FontMetrics fmMain;

        public DefaultKeyDrawable(LatinKey latinKey, String textMain, int w, int h)
        {
            this.latinKey = latinKey;
            this.textMain = textMain;
            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(android.graphics.Paint.Style.FILL);
            paintMain.setTextAlign(android.graphics.Paint.Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);
            float size;
            float factor;
            // Longer labels are sized from the smaller side and single characters from the height.
            // For w=100, h=60 a three-letter label gets 60 × 0.3 = 18, and a one-character label
            // gets 60 × 0.35 = 21.
            if(textMain.length() > 1)
            {
                size = Math.min(w, h);
                factor = 0.3F;
            } else
            {
                size = h;
                factor = 0.35F;
            }
            paintMain.setTextSize(size * factor);
            // These bounds set the drawable's size, which getIntrinsicWidth and getIntrinsicHeight
            // report back.
            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = w;
            rect.bottom = h;
            setBounds(rect);
            // Metrics are read once, after the text size is set, and reused on every draw.
            fmMain = paintMain.getFontMetrics();
        }

        public void draw(Canvas canvas)
        {
            Paint paint = paintMain;
            int color;
            // The text colour is white while the key is pressed and black otherwise.
            if(latinKey.pressed)
                color = Color.WHITE;
            else
                color = Color.BLACK;
            paint.setColor(color);
            Rect rect = getBounds();
            // The baseline is moved by half of ascent plus descent so the glyphs sit centred
            // vertically. Ascent is negative, so with height 60, ascent -16 and descent 4 the
            // baseline is 30 + 6 = 36. The halves of width and height use integer division.
            canvas.drawText(textMain, rect.width() / 2, (rect.height() / 2) - ((fmMain.ascent + fmMain.descent) / 2F), paintMain);
        }

        /**
         * Reports the current bounds rather than a fixed size, so the value follows any later
         * setBounds.
         */
        public int getIntrinsicHeight()
        {
            return getBounds().height();
        }

        public int getIntrinsicWidth()
        {
            return getBounds().width();
        }

        public int getOpacity()
        {
            return PixelFormat.OPAQUE;
        }

        public void setAlpha(int alpha)
        {
            paintMain.setAlpha(alpha);
        }

        public void setColorFilter(ColorFilter colorfilter)
        {
            paintMain.setColorFilter(colorfilter);
        }
    }

    /**
     * Draws a mapped key: the first character large in the lower middle and the second small in
     * the upper right, both in the typeface passed in.
     */
    public class SpecialKeyDrawable extends Drawable
    {
        public final LatinKey latinKey;
        public final String textMain;
        public final String textUpper;
        public final Paint paintMain;
        public final Paint paintUpper;
        public final Paint.FontMetrics fmMain;
        public final Paint.FontMetrics fmUpper;

        public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String textUpper, int w, int h) {
            super();
            this.latinKey = latinKey;
            this.textMain = textMain;
            this.textUpper = textUpper;
            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(android.graphics.Paint.Style.FILL);
            paintMain.setTextAlign(android.graphics.Paint.Align.CENTER);
            paintMain.setTypeface(typeface);
            // The copy is made before any size is set, so the upper paint inherits antialiasing,
            // fake bold, fill style, centre alignment and typeface, then gets its own smaller
            // size.
            paintUpper = new Paint(paintMain);
            // Sizes scale with the key height: with h = 70 the main text is 35 and the upper text
            // 21.
            paintMain.setTextSize(h * 0.5F);
            paintUpper.setTextSize(h * 0.3F);
            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = w;
            rect.bottom = h;
            setBounds(rect);
            fmMain = paintMain.getFontMetrics();
            fmUpper = paintUpper.getFontMetrics();
        }

        public void draw(Canvas canvas)
        {
            Paint paint;
            int color;
            // Pressed keys draw the main text in white and the upper text in blue. Unpressed keys
            // draw the main text in black and the upper text in -16340767. Both branches recolour
            // paintUpper through paint.
            if(latinKey.pressed)
            {
                paintMain.setColor(Color.WHITE);
                paint = paintUpper;
                color = Color.BLUE;
            } else
            {
                paintMain.setColor(Color.BLACK);
                paint = paintUpper;
                color = -16340767;
            }
            paint.setColor(color);
            Rect rect = getBounds();
            // The main text is centred across at five sevenths of the height, the upper text at
            // three quarters across and a quarter down. For a 100 by 70 box the main centre is
            // (50, 50) and the upper centre is (75, 17), using integer division.
            canvas.drawText(textMain, rect.width() / 2, (rect.height() * 5 / 7) - ((fmMain.ascent + fmMain.descent) / 2F), paintMain);
            // For one-character keys textUpper is empty, so this call draws nothing visible.
            canvas.drawText(textUpper, rect.width() * 3 / 4, (rect.height() / 4) - ((fmUpper.ascent + fmUpper.descent) / 2F), paintUpper);
        }

        public int getIntrinsicHeight()
        {
            return getBounds().height();
        }

        public int getIntrinsicWidth()
        {
            return getBounds().width();
        }

        public int getOpacity()
        {
            return PixelFormat.OPAQUE;
        }

        public void setAlpha(int alpha)
        {
            paintMain.setAlpha(alpha);
        }

        public void setColorFilter(ColorFilter colorfilter)
        {
            paintMain.setColorFilter(colorfilter);
        }
    }

    /**
     * A Keyboard.Key that, in its constructor, rewrites its codes and replaces its label and icon
     * with a self-drawn face; the drawables read its pressed flag when they paint.
     */
    public class LatinKey extends Key
    {
        public LatinKey(Resources res, Row parent, int x, int y, XmlResourceParser parser)
        {
            super(res, parent, x, y, parser);
            // The rewrite is skipped when the key has no codes or the keyboard reports shifted,
            // and the key then keeps its XML label and icon. This runs while the enclosing
            // keyboard is still parsing its layout.
            if (codes != null && codes.length > 0 && !PunjabiKeyboard.this.isShifted())
            {
                String keyChars = null;
                // Each case maps the first code to a one- or two-character string: the first
                // character becomes the primary code and the main text, the second the extra code
                // and the upper text. Some upper- and lower-case letters share a string, such as
                // 'E' and 'e' both giving "3-", while others such as 'A' and 'a' differ. Codes not
                // listed leave keyChars null.
                switch (codes[0])
                {
                    case '.':
                        keyChars = ",\u0964";
                        break;
                    case 'A':
                        keyChars = "\u0a41\u0a09";
                        break;
                    case 'B':
                        keyChars = ".";
                        break;
                    case 'C':
                        keyChars = "\u0a32\u0a33";
                        break;
                    case 'D':
                        keyChars = "\u0a30";
                        break;
                    case 'E':
                        keyChars = "3-";
                        break;
                    case 'F':
                        keyChars = "\u0a15\u0a16";
                        break;
                    case 'G':
                        keyChars = "\u0a24\u0a25";
                        break;
                    case 'H':
                        keyChars = "\u0a1a\u0a1b";
                        break;
                    case 'I':
                        keyChars = "8";
                        break;
                    case 'J':
                        keyChars = "\u0a1f\u0a20";
                        break;
                    case 'K':
                        keyChars = "\u0a70\u0a02";
                        break;
                    case 'L':
                        keyChars = "\u0a2e\u0a23";
                        break;
                    case 'M':
                        keyChars = "\\";
                        break;
                    case 'N':
                        keyChars = "\u0a2f";
                        break;
                    case 'O':
                        keyChars = "9(";
                        break;
                    case 'P':
                        keyChars = "0)";
                        break;
                    case 'Q':
                        keyChars = "1`";
                        break;
                    case 'R':
                        keyChars = "4\u0a71";
                        break;
                    case 'S':
                        keyChars = "\u0a2a\u0a2b";
                        break;
                    case 'T':
                        keyChars = "5=";
                        break;
                    case 'U':
                        keyChars = "7";
                        break;
                    case 'V':
                        keyChars = "\u0a38\u0a36";
                        break;
                    case 'W':
                        keyChars = "2";
                        break;
                    case 'X':
                        keyChars = "\u0a35\u0a72";
                        break;
                    case 'Y':
                        keyChars = "6";
                        break;
                    case 'Z':
                        keyChars = "\u0a5c\u0a28";
                        break;
                    case 'a':
                        keyChars = "\u0a4c\u0a14";
                        break;
                    case 'b':
                        keyChars = "\u0a47\u0a0f";
                        break;
                    case 'c':
                        keyChars = "\u0a3c\u0a1e";
                        break;
                    case 'd':
                        keyChars = "\u0a3e\u0a06";
                        break;
                    case 'e':
                        keyChars = "3-";
                        break;
                    case 'f':
                        keyChars = "\u0a40\u0a08";
                        break;
                    case 'g':
                        keyChars = "\u0a42\u0a0a";
                        break;
                    case 'h':
                        keyChars = "\u0a2c\u0a2d";
                        break;
                    case 'i':
                        keyChars = "8";
                        break;
                    case 'j':
                        keyChars = "\u0a39\u0a19";
                        break;
                    case 'k':
                        keyChars = "\u0a17\u0a18";
                        break;
                    case 'l':
                        keyChars = "\u0a26\u0a27";
                        break;
                    case 'm':
                        keyChars = "\u0a3f\u0a07";
                        break;
                    case 'n':
                        keyChars = "\u0a4d\u0a05";
                        break;
                    case 'o':
                        keyChars = "9(";
                        break;
                    case 'p':
                        keyChars = "0)";
                        break;
                    case 'q':
                        keyChars = "1`";
                        break;
                    case 'r':
                        keyChars = "4\u0a71";
                        break;
                    case 's':
                        keyChars = "\u0a48\u0a10";
                        break;
                    case 't':
                        keyChars = "5=";
                        break;
                    case 'u':
                        keyChars = "7";
                        break;
                    case 'v':
                        keyChars = "\u0a4b\u0a13";
                        break;
                    case 'w':
                        keyChars = "2";
                        break;
                    case 'x':
                        keyChars = "\u0a21\u0a22";
                        break;
                    case 'y':
                        keyChars = "6";
                        break;
                    case 'z':
                        keyChars = "\u0a1c\u0a1d";
                        break;
                }
                if (keyChars != null)
                {
                    // Clearing the label leaves only the icon drawable showing on the key.
                    label = null;
                    if (keyChars.length() == 1)
                    {
                        // For "8" the key ends with codes {'8'} and an empty upper text.
                        codes = new int[]{keyChars.charAt(0)};
                        icon = new SpecialKeyDrawable(LatinKey.this, typeface, keyChars.substring(0, 1), "", width, height);
                    }
                    else if (keyChars.length() >= 2)
                    {
                        // For "3-" the key ends with codes {'3', '-'}, drawing 3 large and - small
                        // in the corner; any characters past the second are ignored.
                        codes = new int[]{keyChars.charAt(0), keyChars.charAt(1)};
                        icon = new SpecialKeyDrawable(LatinKey.this, typeface, keyChars.substring(0, 1), keyChars.substring(1, 2), width, height);
                    }
                    else
                    {
                        codes = new int[0];
                        icon = new SpecialKeyDrawable(LatinKey.this, typeface, "", "", width, height);
                    }
                } else
                {
                    // Unmapped keys keep the codes from the layout; only their face is replaced.
                    Drawable drawable;
                    if (icon == null) {
                        // The label of an unmapped key with no icon is copied out as text before
                        // it is cleared.
                        String text = codes.length > 0 ? label.toString() : "";
                        label = null;
                        drawable = new DefaultKeyDrawable(LatinKey.this, text, width, height);
                    }
                    else {
                        label = null;
                        // The layout icon is wrapped rather than used directly, so the key always
                        // ends with one of this class's drawables.
                        drawable = new IconDrawable(LatinKey.this, icon, width, height);
                    }
                    icon = drawable;
                }
            }
        }

        public boolean isInside(int x, int y)
        {
            // For the cancel key the touch point is moved 10 pixels up before the base test. The
            // key then answers touches up to 10 pixels below its bottom edge and ignores the top
            // 10 pixels of its own area.
            if (codes[0] == KEYCODE_CANCEL)
                y -= 10;
            return super.isInside(x, y);
        }

        public void onReleased(boolean inside)
        {
            // The base Key updates the pressed flag here, and the drawables read that flag on
            // their next draw.
            super.onReleased(inside);
        }
    }
}
