/*
 * Builds a soft-keyboard layout whose keys, loaded by the platform Keyboard parser, are each
 * turned into a LatinKey that replaces its XML code and label with a drawable. Keys whose first
 * XML code is in a fixed table of ASCII letters and '.' get one or two new codes and a
 * SpecialKeyDrawable that paints a large main character low on the key and a smaller one above it.
 * Other keys get a DefaultKeyDrawable showing their label, or an IconDrawable wrapping their XML
 * icon. The static context, typeface and ArabicHandler are set by initilize before the parent
 * constructor parses the layout, because key construction during that parse reads them. Every
 * drawable reads its key's pressed flag at draw time to pick colors.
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
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

import com.zalnotor.languagehandlers.ArabicHandler;

public class ArabicKeyboard extends Keyboard {

    /**
     * Static, so all instances share it and each new keyboard overwrites it.
     */
    public static Context mContext = null;

    /**
     * Loaded from the asset typeface.ttf by initilize and handed to every SpecialKeyDrawable, so
     * it must be set before any key is built.
     */
    public static Typeface typeface = null;

    /**
     * Used while keys are built, through formatToDisplay, to produce the two-character strings
     * drawn on the 'd' and 'x' keys.
     */
    public static ArabicHandler arabicHandler = null;

    /**
     * Last parsed key whose first code is a newline; stays null if the layout has none.
     */
    public Key mEnterKey;

    public ArabicKeyboard(Context context, int layoutTemplateResId) {
        // initilize runs inside the super argument because Java allows no statement before
        // super(), and the parent constructor parses the layout and calls createKeyFromXml, whose
        // LatinKey constructor needs typeface and arabicHandler already set.
        super(initilize(context), layoutTemplateResId);
    }

    /**
     * Stores the context, creates the handler and loads the typeface, then returns the same
     * context so it can be passed straight to the parent constructor.
     */
    public static Context initilize(Context context) {
        mContext = context;
        arabicHandler = new ArabicHandler();
        typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
        return context;
    }

    @Override public Key createKeyFromXml(
            Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        // Called by the parent parser once per key element, so every key in the layout becomes a
        // LatinKey; if several keys start with a newline code, mEnterKey ends as the last one.
        final Key key =  new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == '\n') {
            mEnterKey = key;
        }
        return key;
    }

    public class  LatinKey extends Key {

        public LatinKey(
                Resources res, Row parent, int x, int y, XmlResourceParser parser){
            super(res, parent, x, y, parser);
            // Skips keys with no codes; isShifted here is the enclosing keyboard's shift state,
            // and while it is set the key keeps its XML code, label and icon unchanged.
            if(this.codes != null && this.codes.length > 0 && !isShifted()) {
                // Main character first, optional upper character second
                String text = null;
                // Cases are ASCII codes of the XML key: 97-122 are 'a'-'z', 65-90 are 'A'-'Z', 46
                // is '.'. Most cases only choose a string, whose first one or two characters
                // become the key's codes and its drawing after the switch.
                switch (this.codes[0]) {
                    case 97:
                        text = "\u064a";
                        break;
                    case 98:
                        text = "\u0648,";
                        break;
                    case 99:
                        text = "\u0649\u0622";
                        break;
                    case 100:
                        // Sets codes and icon directly instead of text: clearing the label makes
                        // the view paint the icon, the codes become the main character and 65528,
                        // and the upper glyph is the two-character string returned by
                        // formatToDisplay.
                        label = null;
                        codes = new int[] {'\u0644', 65528};
                        String lamAlefHamza = arabicHandler.formatToDisplay("\u0644\u0623");
                        icon = new SpecialKeyDrawable(
                                this, typeface,
                                "\u0644", lamAlefHamza,
                                width, height);
                        break;
                    case 101:
                        text = "\u0641";
                        break;
                    case 102:
                        text = "\u0627\u0623";
                        break;
                    case 103:
                        text = "\u062a\u0640";
                        break;
                    case 104:
                        text = "\u0646\u060c";
                        break;
                    case 105:
                        text = "\u062d\u061b";
                        break;
                    case 106:
                        text = "\u0645";
                        break;
                    case 107:
                        text = "\u0643";
                        break;
                    case 108:
                        text = "\u0637";
                        break;
                    case 109:
                        text = "\u0638\u061f";
                        break;
                    case 110:
                        text = "\u0632.";
                        break;
                    case 111:
                        text = "\u062c";
                        break;
                    case 112:
                        text = "\u062f";
                        break;
                    case 113:
                        text = "\u062b\u064f";
                        break;
                    case 114:
                        text = "\u063a\u0625";
                        break;
                    case 115:
                        text = "\u0628";
                        break;
                    case 116:
                        text = "\u0639";
                        break;
                    case 117:
                        text = "\u062e";
                        break;
                    case 118:
                        text = "\u0629";
                        break;
                    case 119:
                        text = "\u0642\u064c";
                        break;
                    case 120:
                        // Both codes here are the numbers 65529 and 65530 rather than characters,
                        // and both the main and upper glyphs are strings returned by
                        // formatToDisplay.
                        label = null;
                        codes = new int[] {65529, 65530};
                        String lamAlef = arabicHandler.formatToDisplay("\u0644\u0627");
                        String lamAlefMadda = arabicHandler.formatToDisplay("\u0644\u0622");
                        icon = new SpecialKeyDrawable(
                                this, typeface,
                                lamAlef, lamAlefMadda,
                                width, height);
                        break;
                    case 121:
                        text = "\u0647";
                        break;
                    case 122:
                        text = "\u0631";
                        break;
                    case 46:
                        text = ",.";
                        break;
                    case 65:
                        text = "\u0636\u064e";
                        break;
                    case 66:
                        text = "\u062d\u061b";
                        break;
                    case 67:
                        text = "\u0647";
                        break;
                    case 68:
                        text = "\u0634\u0650";
                        break;
                    case 69:
                        text = "3\u0663";
                        break;
                    case 70:
                        text = "\u0633\u064d";
                        break;
                    case 71:
                        text = "\u0626";
                        break;
                    case 72:
                        text = "\u0621";
                        break;
                    case 73:
                        text = "8\u0668";
                        break;
                    case 74:
                        text = "\u0624";
                        break;
                    case 75:
                        text = "\u0630";
                        break;
                    case 76:
                        text = "-";
                        break;
                    case 77:
                        text = "\u062f";
                        break;
                    case 78:
                        text = "\u062c";
                        break;
                    case 79:
                        text = "9\u0669";
                        break;
                    case 80:
                        text = "0\u0660";
                        break;
                    case 81:
                        text = "1\u0661";
                        break;
                    case 82:
                        text = "4\u0664";
                        break;
                    case 83:
                        text = "\u0635\u064b\u064b";
                        break;
                    case 84:
                        text = "5\u0665";
                        break;
                    case 85:
                        text = "7\u0667";
                        break;
                    case 86:
                        text = "\u062e";
                        break;
                    case 87:
                        text = "2\u0662";
                        break;
                    case 88:
                        text = "\\";
                        break;
                    case 89:
                        text = "6\u0666";
                        break;
                    case 90:
                        text = "=";
                        break;
                    default:
                        // Keys outside the table keep their XML codes. The label is cleared in
                        // both branches so the view paints the icon: a key with a label gets it
                        // redrawn as text by DefaultKeyDrawable, and a key with only an XML icon
                        // gets that icon wrapped in IconDrawable.
                        if (icon == null) {
                            String labelStr = "";
                            if (codes.length > 0) {
                                labelStr = label.toString();
                            }
                            label = null;
                            icon = new DefaultKeyDrawable(this, labelStr, width, height);
                        } else {
                            label = null;
                            icon = new IconDrawable(this, icon, width, height);
                        }
                        break;
                }

                // Only the first two characters are used: one character gives a single code and an
                // empty upper text, two or more give codes {main, upper}. Case 83 holds three
                // characters, so its third is dropped.
                if (text != null) {
                    if (text.length() == 1) {
                        codes = new int[]{text.charAt(0)};
                        this.icon = new SpecialKeyDrawable(this, typeface, text.substring(0, 1), "", width, height);
                        label = null;
                    } else if (text.length() >= 2) {
                        codes = new int[]{ text.charAt(0), text.charAt(1) };
                        this.icon = new SpecialKeyDrawable(this, typeface, text.substring(0, 1), text.substring(1, 2), width, height);
                        label = null;
                    } else {
                        label = null;
                        codes = new int[]{};
                        this.icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
                    }
                }

            }
        }


        @Override
        public boolean isInside(int x, int y) {
            // For the cancel key the touch point is tested 10 pixels higher, which shifts its hit
            // area down: a touch 5 pixels below its bottom edge is tested as 5 pixels inside.
            return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10 : y);
        }

        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }

    }


    /**
     * Wraps an icon from the layout XML so it can serve as a LatinKey's icon, forwarding drawing,
     * alpha and color filter to the wrapped drawable.
     */
    public class IconDrawable extends Drawable {

        public final Drawable drawable;
        public final LatinKey latinKey;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
            this.latinKey = latinKey;
            this.drawable = drawable;

            // Starts with the wrapped icon's own bounds; bounds set later by the view reach it
            // through onBoundsChange.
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
            // Intrinsic size is the wrapped icon's own, not the key's.
            return drawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return drawable.getIntrinsicHeight();
        }

    }


    /**
     * Paints a key's main character low in the key and an optional upper character higher, both in
     * the shared typeface; the key reference is kept to read its pressed flag when drawing.
     */
    public class SpecialKeyDrawable extends Drawable {

        public final LatinKey latinKey;


        public final Paint paintMain;
        public final Paint paintUpper;

        public final String textMain;
        public final String textUpper;

        public final FontMetrics fmMain;
        public final FontMetrics fmUpper;



        public SpecialKeyDrawable(
                LatinKey latinKey, Typeface typeface,
                String textMain, String textUpper,
                int width, int height) {
            this.latinKey = latinKey;

            this.textMain = textMain;
            this.textUpper = textUpper;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Style.FILL);
            paintMain.setTextAlign(Align.CENTER);
            paintMain.setTypeface(typeface);

            // Copied before any size is set, so the upper paint shares antialias, fake bold, fill,
            // centre alignment and typeface and differs only in size and color.
            paintUpper = new Paint(paintMain);

            // Sizes follow key height: on a 100-pixel key the main text is 50 pixels and the upper
            // text 45.
            paintMain.setTextSize(height * 0.5f);
            paintUpper.setTextSize(height * 0.45f);

            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;

            // Bounds start at the origin with the key's size, and getIntrinsicWidth and
            // getIntrinsicHeight report them back.
            setBounds(bounds);


            // Metrics are read after the sizes are set because ascent and descent scale with text
            // size; draw uses them to centre glyphs vertically.
            fmMain = paintMain.getFontMetrics();
            fmUpper = paintUpper.getFontMetrics();
        }



        @Override
        public void draw(Canvas canvas) {
            // Colors are reset on every draw from the key's pressed state, so one drawable serves
            // both states.
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            }
            else {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xFF06A8E1);
            }

            Rect bounds = getBounds();

            {
                // Ascent is negative, so subtracting half of ascent plus descent puts the glyph
                // middle on the target line, here four fifths down the key. With height 100,
                // ascent -40 and descent 10, the target is 80 and the baseline 80 + 15 = 95.
                float y0 = (bounds.height() * 4 / 5) - (fmMain.ascent + fmMain.descent) / 2;

                // x is half the width in whole pixels; with centre alignment this centres the text
                // horizontally.
                canvas.drawText(textMain, bounds.width() / 2, y0, paintMain);
            }

            {
                // Vertical position of the upper character depends on the diacritic
                int marginTop;
                // Target line for the upper character, in whole pixels; on a 100-pixel key it is
                // 57 for the first four strings, 30 for the next two, 33 for the single one after,
                // and 42 for anything else, including the empty upper text of one-character keys.
                if ("\u064f".equals(textUpper)
                        || "\u064c".equals(textUpper)
                        || "\u064b".equals(textUpper)
                        || "\u064e".equals(textUpper)) {
                    marginTop = (bounds.height() * 4) / 7;
                } else if ("\u064d".equals(textUpper)
                        || "\u0650".equals(textUpper)) {
                    marginTop = (bounds.height() * 3) / 10;
                } else if ("\u0625".equals(textUpper)) {
                    marginTop = (bounds.height()) / 3;
                } else {
                    marginTop = (bounds.height() * 3) / 7;
                }

                // Same vertical centring as the main character, using the upper paint's metrics.
                float y1 = marginTop - (fmUpper.ascent + fmUpper.descent) / 2;

                canvas.drawText(textUpper, bounds.width() / 2, y1, paintUpper);
            }
        }


        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter are applied to the main paint only.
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
            // Intrinsic size equals the current bounds, which start as the key's width and height
            // but follow any later setBounds.
            return getBounds().width();
        }

        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
        }

    }


    /**
     * Draws a key's XML label in the default typeface, centred in the key; used for keys outside
     * LatinKey's table that have no icon.
     */
    public class DefaultKeyDrawable extends Drawable {

        public final LatinKey latinKey;


        public final Paint paintMain;

        public final String textMain;

        public final FontMetrics fmMain;



        public DefaultKeyDrawable(
                LatinKey latinKey,
                String textMain,
                int width, int height) {
            this.latinKey = latinKey;

            this.textMain = textMain;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Style.FILL);
            paintMain.setTextAlign(Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);

            // Labels longer than one character are sized from the smaller key side: width 80 and
            // height 100 give 24 pixels, while a single character gets 35. An empty label takes
            // the single-character branch.
            if (textMain.length() > 1) {
                paintMain.setTextSize(Math.min(width, height) * 0.3f);
            } else {
                paintMain.setTextSize(height * 0.35f);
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
            // Pressed keys draw white text, others black, chosen again on every draw.
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
            }
            else {
                paintMain.setColor(Color.BLACK);
            }

            Rect bounds = getBounds();

            {
                // Centred on half the height with the same ascent and descent offset
                // SpecialKeyDrawable uses; with height 100, ascent -30 and descent 8 the baseline
                // is 50 + 11 = 61.
                float y0 = (bounds.height() / 2) - (fmMain.ascent + fmMain.descent) / 2;

                canvas.drawText(textMain, bounds.width() / 2, y0, paintMain);
            }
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
}
