/*
 * Builds a soft keyboard from an XML layout and redraws its keys as custom drawables, most showing
 * a large main glyph and a small upper glyph in a font loaded from the app's assets. The
 * constructor first stores the context and loads the typeface into static fields. It then lets the
 * platform Keyboard parse the layout, which calls createKeyFromXml once per key. Each key becomes
 * a LatinKey whose constructor looks up its first code in a fixed table. A hit replaces the key's
 * codes and gives it a SpecialKeyDrawable; a miss turns its label into a DefaultKeyDrawable or
 * wraps its existing icon in an IconDrawable, and each of these paths clears the label.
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

public class MyanmarKeyboard extends Keyboard {

    /**
     * Static, so it is shared by all instances and holds the context from the most recent
     * construction.
     */
    public static Context mContext;
    /**
     * Static font for glyph keys, reloaded from the asset on every construction and read by
     * LatinKey while the superclass is still parsing the layout.
     */
    public static Typeface typeface;
    /**
     * Set during the superclass constructor. It has no initializer, so that value is kept; an
     * initializer would run after super returns and clear it.
     */
    public Keyboard.Key mEnterKey;

    public MyanmarKeyboard(Context context, int layoutTemplateResId) {
        // Java requires the super call to come first, so the static setup runs inside its argument
        // expression. This puts the typeface in place before the superclass parses the layout and
        // builds keys that draw with it.
        super(initilize(context), layoutTemplateResId);
    }

    /**
     * Returns its argument unchanged so that it can be used as an argument of the super call.
     */
    public static Context initilize(Context context) {
        mContext = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
        return context;
    }

    @Override
    public Keyboard.Key createKeyFromXml(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
        // LatinKey is an inner class, so it is bound to this keyboard, whose constructor has not
        // yet finished at this point.
        Keyboard.Key key = this.new LatinKey(res, parent, x, y, parser);
        // Checks the codes after LatinKey may have replaced them, so a key found in the table is
        // tested against its new first character. If several keys match, the last one parsed is
        // kept.
        if (key.codes[0] == '\n') {
            mEnterKey = key;
        }
        return key;
    }


    /**
     * Wraps a key's own icon so that the icon's size comes from it, and alpha, color filter and
     * bounds are passed on to it.
     */
    public class IconDrawable extends Drawable {
        public final LatinKey latinKey;
        public final Drawable drawable;

        public IconDrawable(final LatinKey latinKey, final Drawable drawable, int keyWidth, int keyHeight) {

            this.latinKey = latinKey;
            this.drawable = drawable;
            // Starts with the wrapped icon's current bounds, which onBoundsChange then hands
            // straight back to it.
            setBounds(drawable.getBounds());
        }

        @Override
        public void draw(final Canvas canvas) {

            drawable.draw(canvas);
        }

        // The keyboard view sets the wrapper's bounds before it draws, so they are passed on to the
        // wrapped icon, which is what draw paints.
        @Override
        protected void onBoundsChange(Rect bounds) {
            drawable.setBounds(bounds);
        }

        @Override
        public void setAlpha(final int alpha) {

            drawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(final ColorFilter cf) {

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
    }

    /**
     * Draws a key's label text in the default typeface inside a box of the key's size. The text is
     * white while the key is pressed and black otherwise.
     */
    public class DefaultKeyDrawable extends Drawable {
        public final LatinKey latinKey;
        public final String textMain;
        public final Paint paintMain;
        public final Paint.FontMetrics fmMain;

        public DefaultKeyDrawable(final LatinKey latinKey, final String textMain, int keyWidth, int keyHeight) {

            this.latinKey = latinKey;
            this.textMain = textMain;
            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);
            // The text size is 20% of the key height for one character, or 20% of the smaller key
            // side for longer text. For a key 60 wide and 80 high, that gives 16 for one character
            // and 12 for more.
            paintMain.setTextSize(((textMain.length() > 1) ? Math.min(keyWidth, keyHeight) : keyHeight) * 0.2f);
            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = keyWidth;
            bounds.bottom = keyHeight;
            // Bounds are fixed to the key size, so the intrinsic width and height below report the
            // key's dimensions.
            setBounds(bounds);
            // The metrics are read once, after the size is set, and are reused by every draw.
            fmMain = paintMain.getFontMetrics();
        }

        @Override
        public void draw(final Canvas canvas) {
            // The color is set on each draw because the key's pressed flag changes between draws.
            paintMain.setColor(latinKey.pressed ? Color.WHITE : Color.BLACK);
            Rect bounds = getBounds();
            // With centre alignment, x is the horizontal middle. The baseline sits below the
            // middle by half the sum of ascent (negative) and descent. With ascent -12 and descent
            // 4 in an 80-high box, it lands at 40 + 4 = 44, which centres the glyph's height.
            canvas.drawText(textMain, bounds.width() / 2, (bounds.height() / 2) - (fmMain.ascent + fmMain.descent) / 2, paintMain);
        }

        @Override
        public void setAlpha(final int alpha) {
            paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(final ColorFilter cf) {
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
    }

    /**
     * Draws a key with a large main glyph in the lower centre and a smaller upper glyph near the
     * top right, both in the given typeface.
     */
    public class SpecialKeyDrawable extends Drawable {
        public final LatinKey latinKey;
        public final String textMain, textUpper;
        public final Paint paintMain, paintUpper;
        public final Paint.FontMetrics fmMain, fmUpper;

        public SpecialKeyDrawable(final LatinKey latinKey, final Typeface typeface, final String textMain, final String textUpper, int keyWidth, int keyHeight) {

            this.latinKey = latinKey;
            this.textMain = textMain;
            this.textUpper = textUpper;
            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(typeface);
            // The copy is taken before any size is set, so the upper paint shares the style,
            // alignment and typeface but gets its own size.
            paintUpper = new Paint(paintMain);
            // The sizes are 38% and 25% of the key height, so a 70-high key gives 26.6 and 17.5.
            paintMain.setTextSize(keyHeight * 0.38f);
            paintUpper.setTextSize(keyHeight * 0.25f);
            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = keyWidth;
            bounds.bottom = keyHeight;
            setBounds(bounds);
            fmMain = paintMain.getFontMetrics();
            fmUpper = paintUpper.getFontMetrics();
        }

        @Override
        public void draw(final Canvas canvas) {
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            } else {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xFF06A8E1);
            }

            Rect bounds = getBounds();
            // The main glyph is centred on x = width/2 and y = 5/7 of the height, and the upper
            // one on x = 3/4 of the width and y = 1/5 of the height. For a 60 by 70 key, that is
            // (30, 50) and (45, 14) in integer math, and each baseline is then lowered by half of
            // ascent plus descent, as in DefaultKeyDrawable.
            canvas.drawText(textMain, bounds.width() / 2, (bounds.height() * 5 / 7) - (fmMain.ascent + fmMain.descent) / 2,
                    paintMain);
            canvas.drawText(textUpper, bounds.width() * 3 / 4, (bounds.height() / 5) - (fmUpper.ascent + fmUpper.descent) / 2,
                    paintUpper);
        }

        @Override
        public void setAlpha(final int alpha) {
            paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(final ColorFilter cf) {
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

    }

    /**
     * A key whose codes and drawing are chosen once, in its constructor, from the first code
     * parsed from the layout. A later change of shift state does not rerun this choice.
     */
    public class LatinKey extends Keyboard.Key {


        public LatinKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            // Key has no isShifted method, so this reads the enclosing keyboard's shift state.
            // Keys without codes, or keys built while the keyboard is shifted, keep their label
            // and icon as parsed.
            if (codes != null && codes.length > 0 && !isShifted()) {
                // First char is the main glyph, second the small upper glyph; the key emits both codes
                String keyChars = null;
                // Each table entry is a one- or two-character string. A code missing from the
                // table leaves keyChars null and falls to the default drawing below.
                switch (codes[0]) {
                    case 81:
                        keyChars = "\u103a\u1039";
                        break;
                    case 87:
                        keyChars = "\u102b\u103d";
                        break;
                    case 69:
                        keyChars = "\u1037\u1036";
                        break;
                    case 82:
                        keyChars = "\u103c\u1032";
                        break;
                    case 84:
                        keyChars = "\u102f\u1012";
                        break;
                    case 89:
                        keyChars = "\u1030\u1013";
                        break;
                    case 85:
                        keyChars = "\u1038\u1002";
                        break;
                    case 73:
                        keyChars = "'\"";
                        break;
                    case 79:
                        keyChars = "\u104f\u1051";
                        break;
                    case 80:
                        keyChars = "\u1016\u1007";
                        break;
                    case 65:
                        keyChars = "\u1011\u100c";
                        break;
                    case 83:
                        keyChars = "\u1001\u1003";
                        break;
                    case 68:
                        keyChars = "\u101c\u1020";
                        break;
                    case 70:
                        keyChars = "\u1018\u101a";
                        break;
                    case 71:
                        keyChars = "\u100a\u1009";
                        break;
                    case 72:
                        keyChars = "\u102c\u1026";
                        break;
                    case 74:
                        keyChars = ",\u104a";
                        break;
                    case 75:
                        keyChars = ".\u104b";
                        break;
                    case 76:
                        keyChars = "/?";
                        break;
                    case 90:
                        keyChars = "\u1050\u100e";
                        break;
                    case 88:
                        keyChars = "-";
                        break;
                    case 67:
                        keyChars = "_";
                        break;
                    case 86:
                        keyChars = "=";
                        break;
                    case 66:
                        keyChars = "+";
                        break;
                    case 78:
                        keyChars = "-";
                        break;
                    case 77:
                        keyChars = "@";
                        break;
                    case 46:
                        keyChars = ",|";
                        break;
                    case 97:
                        keyChars = "\u1006\u1008";
                        break;
                    case 98:
                        keyChars = "\u1031\u1017";
                        break;
                    case 99:
                        keyChars = "\u1029\u102a";
                        break;
                    case 100:
                        keyChars = "\u1014\u1023";
                        break;
                    case 101:
                        keyChars = "\u1043\u100b";
                        break;
                    case 102:
                        keyChars = "\u1019\u104e";
                        break;
                    case 103:
                        keyChars = "\u1021\u1024";
                        break;
                    case 104:
                        keyChars = "\u1015\u104c";
                        break;
                    case 105:
                        keyChars = "\u1048*";
                        break;
                    case 106:
                        keyChars = "\u1000\u1025";
                        break;
                    case 107:
                        keyChars = "\u1004\u104d";
                        break;
                    case 108:
                        keyChars = "\u101e\u103f";
                        break;
                    case 109:
                        keyChars = "\u102d\u102e";
                        break;
                    case 110:
                        keyChars = "\u103b\u103e";
                        break;
                    case 111:
                        keyChars = "\u1049(";
                        break;
                    case 112:
                        keyChars = "\u1040)";
                        break;
                    case 113:
                        keyChars = "\u1041\u100d";
                        break;
                    case 114:
                        keyChars = "\u1044\u1053";
                        break;
                    case 115:
                        keyChars = "\u1010\u101d";
                        break;
                    case 116:
                        keyChars = "\u1045\u1054";
                        break;
                    case 117:
                        keyChars = "\u1047\u101b";
                        break;
                    case 118:
                        keyChars = "\u104f\u1051";
                        break;
                    case 119:
                        keyChars = "\u1042\u1052";
                        break;
                    case 120:
                        keyChars = "\u101f\u1027";
                        break;
                    case 121:
                        keyChars = "\u1046\u1055";
                        break;
                    case 122:
                        keyChars = "\u1005\u100f";
                        break;
                    default:
                        break;
                }

                if (keyChars != null) {
                    // KeyboardView draws a key's label in preference to its icon, so the label is
                    // cleared to let the drawable show.
                    label = null;
                    // A one-character entry replaces the codes with that character alone and draws
                    // it with an empty upper glyph.
                    if (keyChars.length() == 1) {
                        codes = new int[]{keyChars.charAt(0)};
                        icon = new SpecialKeyDrawable(this, MyanmarKeyboard.typeface, keyChars.substring(0, 1), "", width, height);
                    } else if (keyChars.length() >= 2) {

                        // Only the first two characters of the entry are used.
                        codes = new int[]{keyChars.charAt(0), keyChars.charAt(1)};
                        icon = new SpecialKeyDrawable(this, MyanmarKeyboard.typeface, keyChars.substring(0, 1), keyChars.substring(1, 2), width, height);
                    } else {

                        codes = new int[]{};
                        icon = new SpecialKeyDrawable(this, MyanmarKeyboard.typeface, "", "", width, height);
                    }
                } else {
                    if (icon == null) {

                        // The label's text becomes the drawn text, and DefaultKeyDrawable sizes it
                        // from its length.
                        String text = codes.length > 0 ? label.toString() : "";
                        icon = new DefaultKeyDrawable(this, text, width, height);
                        label = null;
                    } else {
                        label = null;
                        // A key that comes with its own icon keeps it, wrapped so that the icon
                        // follows the bounds the view sets.
                        icon = new IconDrawable(this, icon, width, height);
                    }
                }
            }

        }


        /**
         * Testing y - 10 means a touch counts as inside when the point 10 pixels above it is
         * inside. For a key spanning y 0 to 50 without edge flags, a touch at 55 tests 45 and
         * hits, while a touch at 5 tests -5 and misses.
         */
        @Override
        public boolean isInside(int x, int y) {
            // The cancel key's touch area is shifted up by 10 pixels
            return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10 : y);
        }

        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }

    }
}
