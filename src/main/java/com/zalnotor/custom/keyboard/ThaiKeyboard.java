/*
 * Builds an Android soft keyboard from an XML layout, in which keys whose XML code appears in a
 * fixed table show a pair of Thai characters or symbols drawn in a font loaded from the app's
 * assets. The constructor first stores the context and font in static fields. It has to, because
 * the base class parses the layout inside its own constructor and calls createKeyFromXml for each
 * key before any instance state exists. Each key becomes a LatinKey. A table key has its codes,
 * label and icon replaced by a two-character drawable. Any other key has its label moved into a
 * text drawable that recolours when pressed, or its icon wrapped in a pass-through drawable.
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

public class ThaiKeyboard extends Keyboard {

    /**
     * Static so that initilize can fill it before the base constructor runs; each new keyboard
     * overwrites it, so all instances share the most recently stored context.
     */
    public static Context mContext;
    /**
     * Set during the base constructor's layout parsing to the last key whose first code is 10
     * (line feed). It has no field initializer, and adding one would reset it to null after
     * parsing, because Java runs initializers after the super constructor returns.
     */
    public Key mEnterKey;
    /**
     * Static for the same reason as mContext: key drawables are built inside the base constructor
     * and need this font already loaded.
     */
    public static Typeface typeface;
    public ThaiKeyboard(Context context, int xmlLayoutRestId) {
        // initilize runs as the argument expression, which Java evaluates before the base
        // constructor starts parsing the layout and building keys that need the typeface.
        super(initilize(context), xmlLayoutRestId);
    }

    public static Context initilize(Context context){
        mContext = context;
        // Loaded anew from the asset file each time a keyboard is built, replacing the font used
        // by keys created afterwards.
        typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");

        return mContext;
    }

    /**
     * Called by the base class once per key while it parses the layout, so only the static fields
     * are usable at this point.
     */
    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        Key key = new LatinKey(res, parent, x, y, parser);
        // Reads the first code after LatinKey may have rewritten it. A key keeps a code of 10 only
        // when it is outside LatinKey's table, since table entries replace codes with their
        // character pair.
        if(key.codes[0]==10) {
            mEnterKey = key;
        }
        return key;
    }

    /**
     * Non-static inner class, so it reaches the enclosing keyboard's isShifted and the static
     * font; it reworks a key right after the base class has read the key's attributes from the
     * XML.
     */
    public class LatinKey extends Key {

        public LatinKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);

            // Keys without codes, or keys built while the enclosing keyboard reports shifted, keep
            // exactly what the XML gave them.
            if (codes == null || codes.length <= 0 || isShifted()) {
                return;
            }
            // Each Latin key is mapped to a pair of Thai characters: main and upper
            String keyChars = null;
            // Only the first XML code selects the entry. For example, a key coded 'a' ends with
            // its codes set to both characters of its pair and a null label.
            switch (codes[0]) {
                case '.':
                    keyChars = ",.";
                    break;
                case 'A':
                    keyChars = "\u0e2d\u0e2e";
                    break;
                case 'B':
                    keyChars = "\u0e33\u0e0e";
                    break;
                case 'C':
                    keyChars = "\u0e46\u0e50";
                    break;
                case 'D':
                    keyChars = "\u0e37\u0e4c";
                    break;
                case 'E':
                    keyChars = "\u0e20\u0e53";
                    break;
                case 'F':
                    keyChars = "\u0e17?";
                    break;
                case 'G':
                    keyChars = "\u0e21\u0e12";
                    break;
                case 'H':
                    keyChars = "\u0e43\u0e2c";
                    break;
                case 'I':
                    keyChars = "\u0e15\u0e56";
                    break;
                case 'J':
                    keyChars = "\u0e1d\u0e26";
                    break;
                case 'K':
                    keyChars = "_%";
                    break;
                case 'L':
                    keyChars = "\u0e45+";
                    break;
                case 'M':
                    keyChars = "\u0e30\u0e18";
                    break;
                case 'N':
                    keyChars = "\u0e1e\u0e11";
                    break;
                case 'O':
                    keyChars = "\u0e08\u0e57";
                    break;
                case 'P':
                    keyChars = "\u0e02\u0e58";
                    break;
                case 'Q':
                    keyChars = "/\u0e51";
                    break;
                case 'R':
                    keyChars = "\u0e16\u0e54";
                    break;
                case 'S':
                    keyChars = "\u0e34\u0e3a";
                    break;
                case 'T':
                    keyChars = "\u0e38\u0e39";
                    break;
                case 'U':
                    keyChars = "\u0e04\u0e55";
                    break;
                case 'V':
                    keyChars = "\u0e44\"";
                    break;
                case 'W':
                    keyChars = "-\u0e52";
                    break;
                case 'X':
                    keyChars = "\u0e03\u0e05";
                    break;
                case 'Y':
                    keyChars = "\u0e36\u0e3f";
                    break;
                case 'Z':
                    keyChars = "\u0e0a\u0e59";
                    break;
                case 'a':
                    keyChars = "\u0e1a\u0e10";
                    break;
                case 'b':
                    keyChars = "\u0e1c(";
                    break;
                case 'c':
                    keyChars = "\u0e27\u0e0b";
                    break;
                case 'd':
                    keyChars = "\u0e1f\u0e24";
                    break;
                case 'e':
                    keyChars = "\u0e33\u0e0e";
                    break;
                case 'f':
                    keyChars = "\u0e2b\u0e06";
                    break;
                case 'g':
                    keyChars = "\u0e01\u0e0f";
                    break;
                case 'h':
                    keyChars = "\u0e14\u0e42";
                    break;
                case 'i':
                    keyChars = "\u0e23\u0e13";
                    break;
                case 'j':
                    keyChars = "\u0e40\u0e0c";
                    break;
                case 'k':
                    keyChars = "\u0e49\u0e47";
                    break;
                case 'l':
                    keyChars = "\u0e48\u0e4b";
                    break;
                case 'm':
                    keyChars = "\u0e41\u0e09";
                    break;
                case 'n':
                    keyChars = "\u0e1b)";
                    break;
                case 'o':
                    keyChars = "\u0e19\u0e2f";
                    break;
                case 'p':
                    keyChars = "\u0e22\u0e0d";
                    break;
                case 'q':
                    keyChars = "\u0e46\u0e50";
                    break;
                case 'r':
                    keyChars = "\u0e1e\u0e11";
                    break;
                case 's':
                    keyChars = "\u0e25\u0e21";
                    break;
                case 't':
                    keyChars = "\u0e30\u0e18";
                    break;
                case 'u':
                    keyChars = "\u0e35\u0e4a";
                    break;
                case 'v':
                    keyChars = "\u0e07\u0e43";
                    break;
                case 'w':
                    keyChars = "\u0e44\"";
                    break;
                case 'x':
                    keyChars = "\u0e2a\u0e28";
                    break;
                case 'y':
                    keyChars = "\u0e31\u0e4d";
                    break;
                case 'z':
                    keyChars = "\u0e32\u0e29";
                    break;

                // Keys not in the table keep their codes; the label is cleared in both branches,
                // so only the new icon is left to draw.
                default:
                    if(icon == null) {
                        // Copies the label text before the field is cleared, since
                        // DefaultKeyDrawable keeps only this string.
                        String label = codes.length <= 0 ? "" : this.label.toString();
                        this.label = null;
                        icon = new DefaultKeyDrawable(this, label, width, height) ;
                    }else{
                        this.label = null;
                        // The XML icon is wrapped rather than replaced, so it is still what gets
                        // painted.
                        icon = new IconDrawable(this, icon, width, height);
                    }
                    break;
            }
            // Table keys lose their label, get codes rewritten to the pair's characters, and are
            // drawn by SpecialKeyDrawable in the shared font.
            if (keyChars != null) {
                label = null;
                String main;
                String sub;
                // Every entry in the table above is exactly two characters long, so the
                // two-character branch is the one taken; the others give an empty upper text, or
                // empty codes for an empty string.
                if (keyChars.length() == 1) {
                    main = keyChars.substring(0, 1);
                    sub = "";
                    codes = new int[]{keyChars.charAt(0)};
                    icon = new SpecialKeyDrawable(this, typeface, main, sub, width, height);
                } else if (keyChars.length() >= 2) {
                    main = keyChars.substring(0, 1);
                    sub = keyChars.substring(1, 2);
                    // The first code is the main character and the second the upper one; any
                    // characters beyond the second would be ignored.
                    codes = new int[]{keyChars.charAt(0), keyChars.charAt(1)};
                    icon = new SpecialKeyDrawable(this, typeface, main, sub, width, height);
                } else {
                    main = "";
                    sub = "";
                    codes = new int[0];
                    icon = new SpecialKeyDrawable(this, typeface, main, sub, width, height);
                }
            }
        }

        /**
         * For a key whose first code is KEYCODE_CANCEL, the touch is tested 10 pixels higher,
         * shifting the hit area down. Barring edge flags, a key at y=100 with height 50 accepts a
         * touch at 155 (tested as 145) but misses one at 105 (tested as 95).
         */
        public boolean isInside(int x, int y) {
            if (codes[0] == Keyboard.KEYCODE_CANCEL) {
                y -= 10;
            }
            return super.isInside(x, y);

        }

        /**
         * Delegates unchanged; the pressed flag that the drawables read to pick colours is kept by
         * the base key's press and release handling.
         */
        public void onReleased(boolean inside) {
            super.onReleased(inside);

        }

    }

    /**
     * Draws a key's main character large, centred below the middle, and its upper character
     * smaller near the top, both in the passed font; its bounds are fixed to the key's size at
     * construction.
     */
    public class SpecialKeyDrawable extends Drawable {

        public final Paint paintMain;

        public final Paint paintUpper;
        public final String textMain;

        public final String textUpper;
        public final Paint.FontMetrics fmMain;
        public final Paint.FontMetrics fmUpper;
        public final LatinKey latinKey;

        /**
         * Text sizes as fractions of key height: for a 120-pixel key, the main text is 60 pixels
         * and the upper text 54.
         */
        static private final float TEXTSIZE_CAP = 1f/2f;
        static private final float TEXTSIZE_SMALL = 9f/20f;

        public SpecialKeyDrawable(LatinKey latinKey, Typeface keyTypeface
                , final String textMain, final String textUpper
                , int width, int height) {

            this.latinKey = latinKey;
            this.textMain = textMain;
            this.textUpper = textUpper;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(keyTypeface);

            // Copied before sizes are set, so both paints share anti-aliasing, fake bold, fill,
            // centre alignment and font, and differ only in size and colour.
            paintUpper = new Paint(paintMain);

            paintMain.setTextSize(height * TEXTSIZE_CAP);
            paintUpper.setTextSize(height * TEXTSIZE_SMALL);

            Rect bounds = new Rect();
            bounds.left = 0; bounds.top = 0;
            bounds.right = width; bounds.bottom = height;
            setBounds(bounds);

            // Metrics must be read after setTextSize, since ascent and descent scale with the
            // size; draw relies on these stored values.
            fmMain = paintMain.getFontMetrics();
            fmUpper = paintUpper.getFontMetrics();
        }

        public void draw(Canvas canvas) {

            // Colours are set on every draw from the key's pressed flag, so the same paints serve
            // both states.
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            } else {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xff06a8e1);
            }

            Rect bounds = getBounds();
            final float yMain;
            final float yUpper;

            // Integer arithmetic puts the main text's vertical centre on the line at 11/16 of the
            // height, and the upper text's at one fifth. Ascent is negative, so subtracting half
            // of ascent plus descent lowers the baseline by half the glyph height. For a 160-pixel
            // key, the centre lines are at 110 and 32, and the main-text nudges below move by 16.
            yMain = (bounds.height() * 11) / 16 - (fmMain.ascent + fmMain.descent) / 2;
            yUpper = (bounds.height() / 5) - (fmUpper.ascent + fmUpper.descent) / 2;

            // Some marks sit above or below the baseline and are shifted to stay visible
            if("\u0e49".equals(textMain) || "\u0e48".equals(textMain))
                canvas.drawText(textMain, bounds.width() / 2, yMain + (bounds.height() / 10), paintMain);
            else if ("_".equals(textMain) || "\u0e38".equals(textMain))
                    canvas.drawText(textMain, bounds.width() / 2, yMain - (bounds.height() / 10), paintMain);
            else
                canvas.drawText(textMain, bounds.width() / 2, yMain, paintMain);

            // Nudges are integer fractions of the height: for a 160-pixel key, the first five
            // characters move down 32, the next three down 16, and the last one up 16.
            if("\u0e4d".equals(textUpper) || "\u0e4a".equals(textUpper) || "\u0e47".equals(textUpper) || "\u0e4b".equals(textUpper) || "\u0e4c".equals(textUpper))
                canvas.drawText(textUpper, bounds.width() / 2, yUpper + (bounds.height() / 5), paintUpper);
            else if("\"".equals(textUpper) || "\u0e42".equals(textUpper) || "\u0e43".equals(textUpper))
                canvas.drawText(textUpper, bounds.width() / 2, yUpper + (bounds.height() / 10), paintUpper);
            else if ("\u0e3a".equals(textUpper))
                canvas.drawText(textUpper, bounds.width() / 2, yUpper - (bounds.height() / 10), paintUpper);
            else
                canvas.drawText(textUpper, bounds.width() / 2, yUpper, paintUpper);
        }

        @Override
        public int getOpacity() { return PixelFormat.OPAQUE; }

        /**
         * Alpha and colour filter reach only the main paint; the upper text keeps its own
         * settings.
         */
        @Override
        public void setAlpha(int alpha) { paintMain.setAlpha(alpha); }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paintMain.setColorFilter(cf);
        }

        /**
         * Reports the bounds set in the constructor, the key's width, unless setBounds is called
         * again later.
         */
        @Override
        public int getIntrinsicWidth() {
            return getBounds().width();
        }

        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
        }

    }

    /**
     * Draws a key's original label as one centred line of text in the platform default font, black
     * normally and white while pressed.
     */
    public class DefaultKeyDrawable extends Drawable {

        public final Paint paintMain;
        public final String textMain;

        public final Paint.FontMetrics fmMain;
        public final LatinKey latinKey;

        public DefaultKeyDrawable(LatinKey latinKey, final String textMain, int width, int height) {

            this.latinKey = latinKey;
            this.textMain = textMain;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);
            // Multi-character labels are sized by the smaller side: for a 100 by 120 key, a
            // three-letter label gets 30 pixels and a single character gets 42 (35% of the
            // height). An empty label takes the single-character size.
            paintMain.setTextSize((textMain.length() > 1)? (Math.min(width, height)*0.30f) : (height * 0.35f));

            Rect bounds = new Rect();
            bounds.left = 0; bounds.top = 0;
            bounds.right = width; bounds.bottom = height;
            setBounds(bounds);

            fmMain = paintMain.getFontMetrics();
        }

        public void draw(Canvas canvas) {

            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
            } else {
                paintMain.setColor(Color.BLACK);
            }

            Rect bounds = getBounds();
            final float yMain;

            // Centres the text vertically on half the height, using the metrics captured at
            // construction.
            yMain = bounds.height() / 2 - (fmMain.ascent + fmMain.descent) / 2;

            // The horizontal centre comes from the centre alignment; integer halving rounds down
            // for odd widths.
            canvas.drawText(textMain, bounds.width() / 2, yMain, paintMain);
        }

        @Override
        public int getOpacity() { return PixelFormat.OPAQUE; }

        @Override
        public void setAlpha(int alpha) { paintMain.setAlpha(alpha); }

        @Override
        public void setColorFilter(ColorFilter cf) { paintMain.setColorFilter(cf); }

        /**
         * Reports the bounds set in the constructor rather than any measured text size.
         */
        @Override
        public int getIntrinsicWidth() {
            return getBounds().width();
        }

        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
        }
    }

    /**
     * Passes drawing, alpha, colour filter and intrinsic size straight to the key's XML icon, with
     * no colour or pressed handling of its own.
     */
    public class IconDrawable extends Drawable {

        public final Drawable drawable;
        public final LatinKey latinKey;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
            super();

            this.latinKey = latinKey;
            this.drawable = drawable;

            // Takes the icon's current bounds; width and height are ignored.
            setBounds(drawable.getBounds());

        }

        @Override
        public void draw(Canvas canvas) { drawable.draw(canvas); }

        // The keyboard view sets the wrapper's bounds before it draws, so they are passed on to the
        // wrapped icon, which is what draw paints.
        @Override
        protected void onBoundsChange(Rect bounds) {
            drawable.setBounds(bounds);
        }

        @Override
        public int getOpacity() { return PixelFormat.OPAQUE; }

        @Override
        public void setAlpha(int alpha) { drawable.setAlpha(alpha); }

        @Override
        public void setColorFilter(ColorFilter cf) {
            drawable.setColorFilter(cf);
        }

        /**
         * Unlike the text drawables, the size comes from the wrapped icon itself, not from this
         * wrapper's bounds.
         */
        @Override
        public int getIntrinsicWidth() {
            return drawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return drawable.getIntrinsicHeight();
        }
    }
}
