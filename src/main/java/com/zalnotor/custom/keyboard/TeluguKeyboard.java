/*
 * Builds an Android soft keyboard from an XML layout and gives each key a custom-drawn face,
 * turning many ASCII letter and punctuation keys into Telugu characters or digits. The constructor
 * first loads a shared typeface through a static helper, then lets the framework parse the layout,
 * which calls createKeyFromXml once per key. Each resulting LatinKey rewrites its own codes and
 * label in its constructor and installs one of three drawables as its icon. The drawables read the
 * key's pressed flag at draw time to choose text colors. The typeface and context are static, so
 * every instance shares them and each new keyboard replaces them.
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

public class TeluguKeyboard extends Keyboard{

    /**
     * Assigned while the superclass constructor parses the layout, and left null if no key has
     * code 10. It has no field initializer, and that matters: Java runs initializers after super
     * returns, so adding "= null" would erase the value found during parsing.
     */
    public Key mEnterKey;
    /**
     * Read by every SpecialKeyDrawable, including those of keyboards built earlier, and replaced
     * each time a keyboard is constructed.
     */
    public static Typeface typeface;
    public static Context mContext;

    /**
     * Creates a keyboard from the given xml key layout file.
     *
     * @param context the application or service context
     * @param xmlLayoutResId the resource file that contains the keyboard layout and keys.
     */
    public TeluguKeyboard(Context context, int xmlLayoutResId) {
        // Statements cannot come before super(), so a static helper inside the argument loads the
        // typeface first. This order is required because Keyboard's constructor parses the layout
        // and builds the keys, and those keys read the typeface.
        super(initilize(context), xmlLayoutResId);
    }

    public static Context initilize(Context context) {
        mContext = context;
        typeface = Typeface.createFromAsset(mContext.getAssets(), "typeface.ttf");
        return context;
    }

    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y,
            XmlResourceParser parser) {
        // Every key in the layout becomes a LatinKey, so the key-face rewriting applies to all
        // keys, including special keys.
        LatinKey key = new LatinKey(res, parent, x, y, parser);
        // Code 10 is the line-feed character. No switch case maps it, so its code is still the XML
        // value here. If several keys carry it, the last one parsed wins.
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }

    /**
     * Key whose constructor replaces its XML appearance with a drawn icon and, for mapped codes,
     * replaces the codes themselves with the characters it shows.
     */
    public class LatinKey extends Key{

        public LatinKey(Resources res, Row parent, int x, int y,
                XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            // isShifted() resolves to the enclosing keyboard's shift state. On this path, and when
            // codes is missing, the key keeps its XML label, codes and icon, and gets no wrapper
            // drawable.
            if (codes == null || codes.length < 1 || isShifted()) {
                return;
            }
            String keyChars = null;
            // Each case is the ASCII code from the layout. Lowercase and uppercase forms of the
            // same letter are separate cases with separate results. The first character of
            // keyChars is drawn large and becomes the primary code. The second, if present, is
            // drawn small in the corner and becomes the second code. Codes with no case leave
            // keyChars null.
            switch (codes[0]) {
            case 97:
                keyChars = "\u0c4c\u0c14";
                break;
            case 65:
                keyChars = "\u0c41\u0c09";
                break;
            case 122:
                keyChars = "\u0c1c\u0c1d";
                break;
            case 90:
                keyChars = "\u0c2e\u0c23";
                break;
            case 113:
                keyChars = "1-";
                break;
            case 81:
                keyChars = "1";
                break;
            case 119:
                keyChars = "2\\";
                break;
            case 87:
                keyChars = "2";
                break;
            case 101:
                keyChars = "3(";
                break;
            case 69:
                keyChars = "3";
                break;
            case 114:
                keyChars = "4)";
                break;
            case 82:
                keyChars = "4";
                break;
            case 116:
                keyChars = "5{";
                break;
            case 84:
                keyChars = "5";
                break;
            case 121:
                keyChars = "6}";
                break;
            case 89:
                keyChars = "6";
                break;
            case 117:
                keyChars = "7[";
                break;
            case 85:
                keyChars = "7";
                break;
            case 105:
                keyChars = "8]";
                break;
            case 73:
                keyChars = "8";
                break;
            case 111:
                keyChars = "9\u0c03";
                break;
            case 79:
                keyChars = "9";
                break;
            case 112:
                keyChars = "0";
                break;
            case 80:
                keyChars = "0";
                break;
            case 46:
                keyChars = ",.";
                break;
            case 115 :
                keyChars = "\u0c48\u0c10";
                break;
            case 100 :
                keyChars = "\u0c3e\u0c06";
                break;
            case 102 :
                keyChars = "\u0c40\u0c08";
                break;
            case 103 :
                keyChars = "\u0c42\u0c0a";
                break;
            case 104 :
                keyChars = "\u0c2c\u0c2d";
                break;
            case 106 :
                keyChars = "\u0c39\u0c19";
                break;
            case 107 :
                keyChars = "\u0c17\u0c18";
                break;
            case 108 :
                keyChars = "\u0c26\u0c27";
                break;
            case 98 :
                keyChars = "\u0c47\u0c0f" ;
                break;
            case 110 :
                keyChars = "\u0c4d\u0c05";
                break;
            case 109 :
                keyChars = "\u0c3f\u0c07";
                break;
            case 99 :
                keyChars = "\u0c1e";
                break;
            case 118 :
                keyChars = "\u0c4b\u0c13";
                break;
            case 120 :
                keyChars = "\u0c21\u0c22";
                break;
            case 76 :
                keyChars = "\u0c02\u0c01";
                break;
            case 77 :
                keyChars = "\u0c43\u0c0b";
                break;
            case 74 :
                keyChars = "\u0c1f\u0c20";
                break;
            case 66 :
                keyChars = "\u0c37\u0c2f";
                break;
            case 78 :
                keyChars = "\u0c4a\u0c12";
                break;
            case 75 :
                keyChars = "\u0c46\u0c0e";
                break;
            case 86 :
                keyChars = "\u0c38\u0c36";
                break;
            case 83 :
                keyChars = "\u0c2a\u0c2b";
                break;
            case 88 :
                keyChars = "\u0c28\u0c35";
                break;
            case 72 :
                keyChars = "\u0c1a\u0c1b";
                break;
            case 67 :
                keyChars = "\u0c32\u0c33";
                break;
            case 68 :
                keyChars = "\u0c30\u0c31";
                break;
            case 71 :
                keyChars = "\u0c24\u0c25";
                break;
            case 70 :
                keyChars = "\u0c15\u0c16";
                break;

            }
            if (keyChars != null) {
                // Mapped keys emit the main and upper characters as their codes
                label = null;
                // For example, code 81 maps to "1", so codes becomes {49}, and the corner text is
                // empty, which draws nothing.
                if (keyChars.length() == 1) {
                    codes = new int[]{keyChars.charAt(0)};
                    icon = new SpecialKeyDrawable(this,
                            TeluguKeyboard.this.typeface,
                            keyChars.substring(0, 1), "",
                            width, height);
                } else if (keyChars.length() >= 2) {
                    // For example, code 113 maps to "1-", so codes becomes {49, 45}. Each char is
                    // widened to its int value.
                    codes = new int[]{keyChars.charAt(0), keyChars.charAt(1)};
                    icon = new SpecialKeyDrawable(
                            this,
                            TeluguKeyboard.this.typeface,
                            keyChars.substring(0, 1),
                            keyChars.substring(1, 2), width,
                            height);
                } else {
                    // This branch is only reached for an empty keyChars, which no case produces.
                    // It leaves the key with no codes.
                    codes = new int[0];
                    icon = new SpecialKeyDrawable(this,
                            TeluguKeyboard.this.typeface, "",
                            "", width, height);
                }
            } else if (icon == null) {
                // The XML label becomes the drawn text. It is then cleared because KeyboardView
                // draws a non-null label in place of the icon.
                String text = codes.length > 0 ? label.toString() : "";
                label = null;
                icon = new DefaultKeyDrawable(this, text, width,
                        height);
            } else {
                label = null;
                // Keys that define an icon in XML keep it, wrapped so the view draws it through
                // this keyboard's drawable type.
                icon = new IconDrawable(this, icon, width, height);
            }
        }

        @Override
        public boolean isInside(int x, int y) {
            // Only the cancel key's touch point is moved up 10 pixels before the hit test, which
            // shifts its touch area down. With a key at y=100 and height 50, a touch at y=155
            // becomes 145 and counts as inside, while a touch at y=105 becomes 95 and misses.
            return super.isInside(
                    x,
                    codes[0] == Keyboard.KEYCODE_CANCEL ? y - 10
                            : y);
        }

        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
    }

    /**
     * Draws a single centered text, the key's XML label, in the default typeface for keys that
     * have neither a mapping nor an XML icon.
     */
    public class DefaultKeyDrawable extends Drawable{
        public final LatinKey latinKey;
        public final Paint paintMain;
        public final Paint.FontMetrics fmMain;
        public final String textMain;

        public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width, int height) {
            this.latinKey = latinKey;
            this.textMain = textMain;
            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);
            // Text longer than one char is shrunk to fit. For a 100x160 key, "abc" is sized
            // 0.3*100 = 30, while "a" is sized 0.35*160 = 56.
            paintMain.setTextSize(textMain.length() > 1 ? Math.min(width, height) * 0.3f : height * 0.35f);
            final Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            setBounds(bounds);
            // Metrics are read after the text size is set, because they depend on it. draw relies
            // on these cached values, so changing the size later would leave the baseline wrong.
            fmMain = paintMain.getFontMetrics();
        }

        @Override
        public void draw(Canvas canvas) {
            // The color is chosen on every draw, so the face follows the key's pressed state
            // without being rebuilt.
            paintMain.setColor(latinKey.pressed ? Color.WHITE : Color.BLACK);
            final Rect b = getBounds();
            final float centerY = b.height() / 2;
            // Subtracting half of ascent plus descent centers the glyph box on centerY. With
            // ascent -40, descent 10 and height 160, the baseline is 80 + 15 = 95.
            float baseline = centerY - (fmMain.ascent + fmMain.descent) / 2.0f;
            canvas.drawText(textMain, b.width() / 2, baseline, paintMain);
        }

        @Override
        public int getIntrinsicHeight() {
            // Both intrinsic sizes report the bounds, which start as the key's width and height
            // from the constructor.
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
        public void setColorFilter(ColorFilter filter) {
            paintMain.setColorFilter(filter);
        }
    }

    /**
     * Wraps an icon that comes from the XML layout. The wrapper's width and height arguments are
     * not used for sizing; its bounds start as the icon's own.
     */
    public class IconDrawable extends Drawable{
        public final Drawable drawable;
        public final LatinKey latinKey;

        public IconDrawable(LatinKey latinKey, Drawable icon, int width, int height) {
            this.latinKey = latinKey;
            drawable = icon;
            // setBounds triggers onBoundsChange, which writes the same bounds back to the wrapped
            // icon, so the two start out in agreement.
            setBounds(icon.getBounds());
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
            // Unlike the other two drawables, intrinsic sizes come from the wrapped icon rather
            // than from the bounds.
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
        public void setColorFilter(ColorFilter filter) {
            drawable.setColorFilter(filter);
        }

    }

    /**
     * Draws a large main char in the lower center of the key and a smaller second char toward the
     * upper right, using the shared typeface.
     */
    public class SpecialKeyDrawable extends Drawable{
        public final String textMain;
        public final String textUpper;
        public final Paint paintMain;
        public final Paint paintUpper;
        public final Paint.FontMetrics fmMain;
        public final Paint.FontMetrics fmUpper;
        public final LatinKey latinKey;

        public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String main, String upper, int width,
                int height) {
            this.latinKey = latinKey;
            this.textMain = main;
            this.textUpper = upper;
            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(typeface);

            // Copied before any size is set, so the upper paint inherits antialiasing, fake bold,
            // fill, center alignment and typeface. Only the sizes differ: half the key height for
            // the main text and 0.3 of it for the upper text.
            paintUpper = new Paint(paintMain);
            paintMain.setTextSize(height * 0.5f);
            paintUpper.setTextSize(height * 0.3f);

            final Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            setBounds(bounds);
            // Both metric sets are captured after their sizes are set, because draw centers each
            // text with them.
            fmMain = paintMain.getFontMetrics();
            fmUpper = paintUpper.getFontMetrics();
        }

        @Override
        public void draw(Canvas canvas) {
            paintMain.setColor(latinKey.pressed ? Color.WHITE : Color.BLACK);
            // The corner text switches between blue and an opaque ARGB color, independently of the
            // main text's white or black.
            paintUpper.setColor(latinKey.pressed ? Color.BLUE : 0xFF06A8E1);

            final Rect b = getBounds();
            // Draw key preview text
            final float centerYMain = b.height() * 5 / 7;
            // The main text is centered vertically at 5/7 of the height, using integer math. For a
            // key 140 high that is 100.
            float baselineMain = centerYMain - (fmMain.ascent + fmMain.descent) / 2.0f;
            canvas.drawText(textMain, b.width() / 2, baselineMain, paintMain);

            // The upper text is centered at a quarter of the height and at 5/7 of the width. For a
            // 70x140 key that is x=50, y=35, right of center because of the center alignment.
            final float centerYUpper = b.height() / 4;
            float baselineUpper = centerYUpper - (fmUpper.ascent + fmUpper.descent) / 2.0f;

            // Draw key info text
            canvas.drawText(textUpper, b.width() * 5 / 7, baselineUpper, paintUpper);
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
            // Alpha and the color filter are applied to the main text's paint; the corner text's
            // paint is set up only in the constructor and draw.
            paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            paintMain.setColorFilter(filter);

        }
    }
}
