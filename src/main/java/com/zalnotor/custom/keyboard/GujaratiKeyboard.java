/*
 * Builds an Android keyboard from an XML layout in which every key is a LatinKey. The LatinKey
 * constructor swaps the ASCII letter and period codes from the XML for Gujarati-block code points
 * or digits, and replaces each key's text label with a drawable that the keyboard view paints as
 * an icon. The keyboard constructor first stores the context and loads a typeface from the assets
 * into static fields, which the key constructors then read while the base class parses the layout.
 * The key drawables draw a large main character with an optional small upper one, a plain label,
 * or an existing icon. Each drawable reads its key's pressed flag at draw time to pick colours,
 * and the enter key is kept in a field as keys are created.
 */
package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

public class GujaratiKeyboard extends Keyboard {

    /**
     * Both fields are static, so every instance shares them and each new keyboard overwrites what
     * the previous one stored.
     */
    public static Context mContext;
    /**
     * Read by every LatinKey constructor, so it must be set before the first key is parsed.
     */
    public static Typeface typeface ;

    /**
     * Keyboard's constructor parses the layout and creates all keys through createKeyFromXml
     * before returning, so anything the keys need has to exist before super runs.
     */
    public GujaratiKeyboard(Context context, int xmlLayoutResId) {
        // Java allows no statement before super, so the static setup runs inside the argument
        // expression. That way typeface is loaded before the base class starts building LatinKeys
        // that pass it to their drawables.
        super(initilize(context), xmlLayoutResId);
    }


    /**
     * Stores the context and loads the typeface.ttf asset, then hands the same context back so the
     * call can sit inside the super argument list. A new Typeface object is created on every call.
     */
    public static Context initilize(Context context) {
        mContext = context;
        typeface = Typeface.createFromAsset(context.getAssets(),"typeface.ttf");
        return context;
    }
    /**
     * Holds the key whose first code is 10. If the layout has several, the last one parsed wins;
     * if it has none, the field stays null.
     */
    public Key mEnterKey;

    /**
     * Called by the base class once per key element in the XML, in layout order. Every key
     * therefore becomes a LatinKey, whose constructor may already have replaced codes before the
     * check below runs.
     */
    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                    XmlResourceParser parser) {
        Key key = new LatinKey(res, parent, x, y, parser);
        // Code 10 has no case in the LatinKey switch, so this key keeps its XML codes and the
        // comparison still sees the original value.
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }
    /**
     * Wraps a key's own icon so it follows the same drawable path as the text keys. The width and
     * height arguments are not used; the bounds start as the wrapped drawable's.
     */
    public class IconDrawable extends Drawable {

        /**
         * The icon that draw, alpha, colour filter and size calls are forwarded to.
         */
        public final Drawable drawable;

        public final LatinKey latinKey;

        /**
         * Unlike the two text drawables, no new bounds are made here; the view later sets them
         * through setBounds.
         */
        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
            this.latinKey = latinKey;
            this.drawable = drawable;

            // Starts with the wrapped icon's current bounds; onBoundsChange passes later ones on.
            setBounds(drawable.getBounds());
        }

        /* (non-Javadoc)
         * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
         */
        @Override
        public void draw(Canvas canvas) {
            // Paints the wrapped icon inside whatever bounds onBoundsChange last passed on.
            drawable.draw(canvas);
        }

        // The keyboard view sets the wrapper's bounds before it draws, so they are passed on to the
        // wrapped icon, which is what draw paints.
        @Override
        protected void onBoundsChange(Rect bounds) {
            drawable.setBounds(bounds);
        }

        /* (non-Javadoc)
         * @see android.graphics.drawable.Drawable#setAlpha(int)
         */
        @Override
        public void setAlpha(int alpha) {
            // Alpha goes to the wrapped icon, since the wrapper paints nothing of its own.
            drawable.setAlpha(alpha);
        }

        /* (non-Javadoc)
         * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
         */
        @Override
        public void setColorFilter(ColorFilter cf) {
            // The colour filter is forwarded for the same reason as alpha.
            drawable.setColorFilter(cf);
        }

        /* (non-Javadoc)
         * @see android.graphics.drawable.Drawable#getOpacity()
         */
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

        /* (non-Javadoc)
         * @see android.graphics.drawable.Drawable#getIntrinsicWidth()
         */
        @Override
        public int getIntrinsicWidth() {
            // The wrapped icon's natural size is reported, so the view sizes and places it as it
            // would the bare icon. The text drawables instead report the whole key size.
            return drawable.getIntrinsicWidth();
        }

        /* (non-Javadoc)
         * @see android.graphics.drawable.Drawable#getIntrinsicHeight()
         */
        @Override
        public int getIntrinsicHeight() {
            return drawable.getIntrinsicHeight();
        }

    }

    /**
     * Draws two strings for a key: a large main string centred horizontally in the lower part of
     * the bounds, and a smaller upper string near the top right, both in the keyboard's typeface.
     * An empty upper string leaves only the main one visible.
     */
    public class SpecialKeyDrawable extends Drawable {

        /**
         * Paint for the large main string; its size and metrics are fixed in the constructor.
         */
        public final Paint paintMain;

        public final Paint paintUpper;

        /**
         * Taken once in the constructor, after the size is set, and reused on every draw to place
         * the baseline.
         */
        public final Paint.FontMetrics fmMain;

        public final Paint.FontMetrics fmUpper;

        public final String textMain;

        public final String textUpper;

        /**
         * Read on each draw to choose colours, so pressing and releasing the key changes its look
         * on the next redraw.
         */
        public final LatinKey latinKey;

        public SpecialKeyDrawable(
                LatinKey latinKey,
                Typeface typeface,
                String textMain,
                String textUpper,
                int width,
                int height) {
            this.latinKey = latinKey;
            this.textMain = textMain;
            this.textUpper = textUpper;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Style.FILL);
            paintMain.setTextAlign(Align.CENTER);
            paintMain.setTypeface(typeface);

            // The copy is made before either size is set, so the upper paint inherits anti-alias,
            // fake bold, fill, centre alignment and typeface, then gets its own size.
            paintUpper = new Paint(paintMain);
            // Sizes follow the key height. For a 120-pixel key, the main text is 60 px and the
            // upper text is 36 px.
            paintMain.setTextSize(height * 0.5f);
            paintUpper.setTextSize(height * 0.3f);

            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = width;
            rect.bottom = height;
            // Bounds start at the key's own width and height at the origin; getIntrinsicWidth and
            // getIntrinsicHeight report them back to the view.
            setBounds(rect);

            // Font metrics depend on text size, so they are read only after setTextSize. Reading
            // them earlier would place the text using the default size.
            fmMain = paintMain.getFontMetrics();
            fmUpper = paintUpper.getFontMetrics();
        }

        /* (non-Javadoc)
         * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
         */
        @Override
        public void draw(Canvas canvas) {
            // Colours are set on the shared paints on every draw, so the pressed state needs no
            // separate invalidation logic here.
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE); // Blue color when pressed
            } else {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xff06a8e1); // Original color when not pressed
            }

            Rect bounds = getBounds();

            // Draw main text
            float centerYMain = bounds.height() * 5 / 7;
            // The centre comes from integer arithmetic: a height of 120 gives 600 / 7 = 85. Ascent
            // is negative, so with ascent -45 and descent 12 the baseline is 85 + 16.5 = 101.5,
            // which puts the glyph's vertical middle on 85.
            float baseLineMain = centerYMain - (fmMain.ascent + fmMain.descent) / 2;
            // With centre alignment, x is the middle of the string, so width / 2 centres it across
            // the key.
            canvas.drawText(textMain, bounds.width() / 2, baseLineMain, paintMain);

            // Draw upper text
            float centerYUpper = bounds.height() / 4;
            // A height of 120 gives a centre of 30, in the top quarter of the key.
            float baseLineUpper = centerYUpper - (fmUpper.ascent + fmUpper.descent) / 2;
            // x is three quarters across; for a 100-pixel-wide key the upper string is centred at
            // 75, towards the right edge.
            canvas.drawText(textUpper, bounds.width() * 3 / 4, baseLineUpper, paintUpper);
        }


        @Override
        public void setAlpha(int alpha) {
            // Only the main paint receives the alpha; the upper paint is left as is.
            paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            // The filter is applied to the main paint alone, as with alpha.
            paintMain.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

        @Override
        public int getIntrinsicWidth() {
            // Returning the bounds width, initially the key width, lets the view size the drawable
            // to the full key rather than to a glyph.
            return getBounds().width();
        }

        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
        }
    }

    /**
     * Draws a key's label text centred in the key, in the default typeface, black normally and
     * white while pressed. Labels longer than one character get a smaller size based on the
     * shorter side, so words fit narrow keys.
     */
    public class DefaultKeyDrawable extends Drawable {

        public final Paint paintMain;

        public final Paint.FontMetrics fmMain;

        public final String textMain;

        /**
         * Read on each draw for the pressed colour, as in SpecialKeyDrawable.
         */
        public final LatinKey latinKey;

        public DefaultKeyDrawable(LatinKey latinKey,
                           String textMain,
                           int width,
                           int height) {
            this.latinKey = latinKey;
            this.textMain = textMain;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Style.FILL);
            paintMain.setTextAlign(Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);
            // Single characters scale with height only; longer labels use the smaller dimension.
            // For a 100 by 120 key, one character is 42 px and two or more are 30 px.
            paintMain.setTextSize(
                    textMain.length() > 1 ? Math.min(width, height) * 0.3f : height * 0.35f);

            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = width;
            rect.bottom = height;
            setBounds(rect);

            // Captured after the size is set so the baseline below matches the text actually
            // drawn.
            fmMain = paintMain.getFontMetrics();
        }

        @Override
        public void draw(Canvas canvas) {
            paintMain.setColor(latinKey.pressed ? Color.WHITE : Color.BLACK);
            Rect bounds = getBounds();
            // Integer half height. For 120 it is 60, and the baseline is shifted by half of ascent
            // plus descent so the text is centred vertically.
            float centerYMain = bounds.height() / 2;
            float baseLineMain = centerYMain - (fmMain.ascent + fmMain.descent) / 2;
            canvas.drawText(textMain, bounds.width() / 2, baseLineMain, paintMain);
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
    }


    /**
     * A key whose constructor rewrites the codes and drawing for letter and period keys, and wraps
     * every other key's label or icon in a drawable. Because it is an inner class, it reaches the
     * keyboard's static typeface and its isShifted state.
     */
    public class LatinKey extends Key {

        public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            // The base constructor reads codes, label, icon, width and height from the XML before
            // they are inspected or replaced below.
            super(res, parent, x, y, parser);

            // isShifted here is the enclosing keyboard's shift state at the moment this key is
            // parsed. When it is set, or the key has no codes, the key keeps exactly what the XML
            // gave it, including its label, and gets no wrapper drawable.
            if (codes == null || codes.length <= 0 || isShifted()) {
                return;
            }

            // Each case sets label to null so the view draws the icon instead. It replaces codes
            // with one or two code points, the first matching the main text and the second, when
            // present, matching the small upper text.
            switch (codes[0]) {
                // The period key becomes a comma with a second code; both appear on the key, the
                // comma large and the other small above it.
                case '.':
                    label = null;
                    this.codes = new int[]{0x002C, 0x0964};
                    icon = new SpecialKeyDrawable(this, typeface, ",", "\u0964", width, height);
                    return;

                // Upper-case letters A to Z are mapped here. For example, 'A' yields codes 0x0ABF
                // and 0x0A87, drawn as the main and upper strings in that order.
                case 'A':
                    label = null;
                    this.codes = new int[]{0x0ABF, 0x0A87};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0abf", "\u0a87", width, height);
                    return;
                case 'B':
                    label = null;
                    this.codes = new int[]{0x0AB8, 0x0AB6};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0ab8", "\u0ab6", width, height);
                    return;
                // A single code leaves the upper string empty, so only the main character is
                // drawn.
                case 'C':
                    label = null;
                    this.codes = new int[]{0x0AB5};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0ab5", "", width, height);
                    return;
                case 'D':
                    label = null;
                    this.codes = new int[]{0x0AAA, 0x0AAB};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0aaa", "\u0aab", width, height);
                    return;
                case 'E':
                    label = null;
                    this.codes = new int[]{0x0033, 0x0AC3};
                    icon = new SpecialKeyDrawable(this, typeface, "3", "\u0ac3", width, height);
                    return;
                case 'F':
                    label = null;
                    this.codes = new int[]{0x0AB0};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0ab0", "", width, height);
                    return;
                case 'G':
                    label = null;
                    this.codes = new int[]{0x0A95, 0x0A96};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0a95", "\u0a96", width, height);
                    return;
                case 'H':
                    label = null;
                    this.codes = new int[]{0x0AA4, 0x0AA5};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0aa4", "\u0aa5", width, height);
                    return;
                // Some letters map to a digit with a bracket as the second code rather than to
                // script characters.
                case 'I':
                    label = null;
                    this.codes = new int[]{0x38, 0x28};
                    icon = new SpecialKeyDrawable(this, typeface, "8", "(", width, height);
                    return;
                case 'J':
                    label = null;
                    this.codes = new int[]{0x0A9A, 0x0A9B};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0a9a", "\u0a9b", width, height);
                    return;
                case 'K':
                    label = null;
                    this.codes = new int[]{0x0A9F, 0x0AA0};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0a9f", "\u0aa0", width, height);
                    return;
                case 'L':
                    label = null;
                    this.codes = new int[]{0x0A82, 0x0A81};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0a82", "\u0a81", width, height);
                    return;
                case 'M':
                    label = null;
                    this.codes = new int[]{0x0AAF};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0aaf", "", width, height);
                    return;
                case 'N':
                    label = null;
                    this.codes = new int[]{0x0AB7, 0x0964};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0ab7", "\u0964", width, height);
                    return;
                case 'O':
                    label = null;
                    this.codes = new int[]{0x39, 0x29};
                    icon = new SpecialKeyDrawable(this, typeface, "9", ")", width, height);
                    return;
                case 'P':
                    label = null;
                    this.codes = new int[]{0x30, 0x0A83};
                    icon = new SpecialKeyDrawable(this, typeface, "0", "\u0a83", width, height);
                    return;
                case 'Q':
                    label = null;
                    this.codes = new int[]{0x31, 0x0A8D};
                    icon = new SpecialKeyDrawable(this, typeface, "1", "\u0a8d", width, height);
                    return;
                case 'R':
                    label = null;
                    // A single-digit key has one code and an empty upper string, like the
                    // single-character script keys.
                    this.codes = new int[]{0x34};
                    icon = new SpecialKeyDrawable(this, typeface, "4", "", width, height);
                    return;
                case 'S':
                    label = null;
                    this.codes = new int[]{0x0AC1, 0x0A89};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0ac1", "\u0a89", width, height);
                    return;
                case 'T':
                    label = null;
                    this.codes = new int[]{0x35};
                    icon = new SpecialKeyDrawable(this, typeface, "5", "", width, height);
                    return;
                case 'U':
                    label = null;
                    this.codes = new int[]{0x37};
                    icon = new SpecialKeyDrawable(this, typeface, "7", "", width, height);
                    return;
                case 'V':
                    label = null;
                    this.codes = new int[]{0x0AB2, 0x0AB3};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0ab2", "\u0ab3", width, height);
                    return;
                case 'W':
                    label = null;
                    this.codes = new int[]{0x32, 0x0AC5};
                    icon = new SpecialKeyDrawable(this, typeface, "2", "\u0ac5", width, height);
                    return;
                case 'X':
                    label = null;
                    this.codes = new int[]{0x0AA8};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0aa8", "", width, height);
                    return;
                case 'Y':
                    label = null;
                    this.codes = new int[]{0x36};
                    icon = new SpecialKeyDrawable(this, typeface, "6", "", width, height);
                    return;
                case 'Z':
                    label = null;
                    this.codes = new int[]{0x0AAE, 0x0AA3};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0aae", "\u0aa3", width, height);
                    return;

                // Lower-case letters start here. Several repeat the upper-case mapping exactly,
                // such as 'e' and 'E', 'i' and 'I', and the digit keys, so shift makes no
                // difference for those.
                case 'a':
                    label = null;
                    this.codes = new int[]{0x0ACC, 0x0A93};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0acc", "\u0a93", width, height);
                    return;
                case 'b':
                    label = null;
                    this.codes = new int[]{0x0ACB, 0x0A93};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0acb", "\u0a93", width, height);
                    return;
                case 'c':
                    label = null;
                    this.codes = new int[]{0x0ABC, 0x0A9E};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0abc", "\u0a9e", width, height);
                    return;
                case 'd':
                    label = null;
                    this.codes = new int[]{0x0ABE, 0x0A86};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0abe", "\u0a86", width, height);
                    return;
                case 'e':
                    label = null;
                    this.codes = new int[]{0x33, 0x0AC3};
                    icon = new SpecialKeyDrawable(this, typeface, "3", "\u0ac3", width, height);
                    return;
                case 'f':
                    label = null;
                    this.codes = new int[]{0x0AC0, 0x0A88};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0ac0", "\u0a88", width, height);
                    return;
                case 'g':
                    label = null;
                    this.codes = new int[]{0x0AC2, 0x0A8A};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0ac2", "\u0a8a", width, height);
                    return;
                case 'h':
                    label = null;
                    this.codes = new int[]{0x0AAC, 0x0AAD};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0aac", "\u0aad", width, height);
                    return;
                case 'i':
                    label = null;
                    this.codes = new int[]{0x38, 0x28};
                    icon = new SpecialKeyDrawable(this, typeface, "8", "(", width, height);
                    return;
                case 'j':
                    label = null;
                    this.codes = new int[]{0x0AB9, 0x0A99};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0ab9", "\u0a99", width, height);
                    return;
                case 'k':
                    label = null;
                    this.codes = new int[]{0x0A97, 0x0A98};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0a97", "\u0a98", width, height);
                    return;
                case 'l':
                    label = null;
                    this.codes = new int[]{0x0AA6, 0x0AA7};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0aa6", "\u0aa7", width, height);
                    return;
                case 'm':
                    label = null;
                    this.codes = new int[]{0x0ACD, 0x0A85};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0acd", "\u0a85", width, height);
                    return;
                case 'n':
                    label = null;
                    this.codes = new int[]{0x0AC7, 0x0A8F};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0ac7", "\u0a8f", width, height);
                    return;
                case 'o':
                    label = null;
                    this.codes = new int[]{0x39, 0x29};
                    icon = new SpecialKeyDrawable(this, typeface, "9", ")", width, height);
                    return;
                case 'p':
                    label = null;
                    this.codes = new int[]{0x30, 0x0A83};
                    icon = new SpecialKeyDrawable(this, typeface, "0", "\u0a83", width, height);
                    return;
                case 'q':
                    label = null;
                    this.codes = new int[]{0x31, 0x0A8D};
                    icon = new SpecialKeyDrawable(this, typeface, "1", "\u0a8d", width, height);
                    return;
                case 'r':
                    label = null;
                    this.codes = new int[]{0x34};
                    icon = new SpecialKeyDrawable(this, typeface, "4", "", width, height);
                    return;
                case 's':
                    label = null;
                    this.codes = new int[]{0x0AC8, 0x0A90};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0ac8", "\u0a90", width, height);
                    return;
                case 't':
                    label = null;
                    this.codes = new int[]{0x35};
                    icon = new SpecialKeyDrawable(this, typeface, "5", "", width, height);
                    return;
                case 'u':
                    label = null;
                    this.codes = new int[]{0x37};
                    icon = new SpecialKeyDrawable(this, typeface, "7", "", width, height);
                    return;
                case 'v':
                    label = null;
                    this.codes = new int[]{0x0AC9, 0x0A91};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0ac9", "\u0a91", width, height);
                    return;
                case 'w':
                    label = null;
                    this.codes = new int[]{0x32, 0x0AC5};
                    icon = new SpecialKeyDrawable(this, typeface, "2", "\u0ac5", width, height);
                    return;
                case 'x':
                    label = null;
                    this.codes = new int[]{0x0AA1, 0x0AA2};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0aa1", "\u0aa2", width, height);
                    return;
                case 'y':
                    label = null;
                    this.codes = new int[]{0x36};
                    icon = new SpecialKeyDrawable(this, typeface, "6", "", width, height);
                    return;
                case 'z':
                    label = null;
                    this.codes = new int[]{0x0A9C, 0x0A9D};
                    icon = new SpecialKeyDrawable(this, typeface, "\u0a9c", "\u0a9d", width, height);
                    return;

                // Keys whose first code is none of the letters or the period, such as the enter
                // key, keep their codes and are redrawn through a wrapper drawable.
                default:
                    // Other keys keep their label or icon, drawn through our own drawables
                    if (icon == null) {
                        // The guard above returned for empty codes, so this condition holds and
                        // the label text is what gets drawn.
                        icon = new DefaultKeyDrawable(this, codes.length > 0 ? label.toString() : "", width, height);
                        // The label is cleared so the view paints the new drawable and not the
                        // text a second time.
                        label = null;
                    } else {
                        // An existing icon is wrapped so it is drawn through the same drawable
                        // route as the text keys; the label is dropped as in the other branch.
                        icon = new IconDrawable(this, icon, width, height);
                        label = null;
                    }
                    break;
            }
        }

        /**
         * Hit test used by the view to decide which key a touch lands on.
         */
        @Override
        public boolean isInside(int x, int y) {
            // The cancel key's touch area is shifted by 10 pixels
            if (codes[0] == Keyboard.KEYCODE_CANCEL) {
                // Testing y - 10 moves the cancel key's touch area 10 pixels down. For a key at y
                // 200 with height 50, touches from about 210 to 259 count as inside.
                return super.isInside(x, y - 10);
            }
            return super.isInside(x, y);
        }

        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
    }
}
