/*
 * Builds an Android soft-keyboard layout whose keys type Tamil characters. The layout XML uses
 * ASCII key codes, and unless the keyboard is shifted, each key parsed from it is rewritten to the
 * codes it should send and given a drawable that paints its face. The constructor first stores the
 * context and loads a bundled typeface into static fields. The platform Keyboard parser then calls
 * createKeyFromXml once per key, which builds a LatinKey, and that constructor picks the key's new
 * codes and a drawable. The drawables read the key's pressed flag on each draw to switch colours,
 * and the enter key is remembered as it is parsed.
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

public class TamilKeyboard extends Keyboard {
    
    /**
     * Shared by every instance; initilize sets it before the parent constructor runs, and it is
     * overwritten each time another keyboard is built.
     */
    public static Context mContext;
    /**
     * Loaded from the asset typeface.ttf and read by the key constructors. It is static so keys
     * can reach it while Keyboard's constructor is still parsing the layout.
     */
    public static Typeface typeface;
    /**
     * The last parsed key whose first code is 10 (line feed); it stays null when the layout has no
     * such key.
     */
    public Key mEnterKey;
    
    /**
     * Runs as the argument of super(...) because no statement may come before the super call. It
     * returns the context unchanged, so the typeface is ready before Keyboard parses the layout
     * and calls createKeyFromXml.
     */
    public static Context initilize(Context context) {
        mContext = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
        return context;
    }
    
    /**
     * The layout resource is parsed inside the super constructor, so every key is built through
     * createKeyFromXml before this constructor returns.
     */
    public TamilKeyboard(Context context, int xmlLayoutResId) {
        super(initilize(context), xmlLayoutResId);
    }
    
    /**
     * Replaces the stock key with a LatinKey, which has already remapped its codes and set its
     * drawable when it returns. Code 10 is checked after that remap; a key whose XML code is 10
     * reaches the switch's default case and keeps that code.
     */
    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        Key key = new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }
    
    /**
     * Unless the keyboard is shifted during parsing, swaps the codes read from XML for new ones
     * and replaces label and icon with its own drawable. A shifted parse keeps the XML key as it
     * is.
     */
    public class LatinKey extends Keyboard.Key {
        public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            // The parent constructor reads codes, label, icon, width and height from the XML
            // attributes; everything below edits those fields.
            super(res, parent, x, y, parser);
            
            // A key with no codes is left untouched and gets no custom drawable.
            if (codes == null || codes.length <= 0) {
                return;
            }
            
            // Key has no isShifted method, so this call uses the enclosing keyboard's shift state.
            if (!isShifted()) {
                String keyChars = null;
                
                // Map the layout's ASCII key codes to the Tamil characters the key types
                switch (codes[0]) {
                    // Cases that only set keyChars are finished by the block after the switch.
                    // Cases that set codes and icon themselves leave keyChars null, so that block
                    // cannot overwrite their work. For example, 69 ends as two codes, with the
                    // digit 3 as the main face.
                    case 65:
                        keyChars = "\u0bca\u0b92";
                        break;
                    case 66:
                        keyChars = "\u0bb2\u0bb3";
                        break;
                    case 67:
                        keyChars = "\u0ba8\u0ba9";
                        break;
                    case 68:
                        // The key gets one custom code and a SmallKeyDrawable that draws a
                        // three-character cluster with empty upper text; cases 70 and 71 follow
                        // the same pattern with their own code and cluster.
                        label = null;
                        codes = new int[1];
                        codes[0] = 65524;
                        icon = new SmallKeyDrawable(this, typeface, "\u0ba4\u0bcd\u0bb0", "", width, height);
                        break;
                    case 69:
                        keyChars = "3\u0be9";
                        break;
                    case 70:
                        label = null;
                        codes = new int[1];
                        codes[0] = 65525;
                        icon = new SmallKeyDrawable(this, typeface, "\u0b95\u0bcd\u0bb7", "", width, height);
                        break;
                    case 71:
                        label = null;
                        codes = new int[1];
                        codes[0] = 65526;
                        icon = new SmallKeyDrawable(this, typeface, "\u0bb7\u0bcd\u0bb0", "", width, height);
                        break;
                    case 72:
                        keyChars = "\u0b83";
                        break;
                    case 73:
                        keyChars = "8\u0bee";
                        break;
                    case 74:
                        keyChars = "\u0bf1";
                        break;
                    case 75:
                        keyChars = "\u0bf2";
                        break;
                    case 76:
                        keyChars = "-";
                        break;
                    case 77:
                        keyChars = "\u0b9f";
                        break;
                    case 78:
                        keyChars = "\u0bb8\u0bb7";
                        break;
                    case 79:
                        keyChars = "9\u0bef";
                        break;
                    case 80:
                        keyChars = "0\u0bf0";
                        break;
                    case 81:
                        keyChars = "1\u0be7";
                        break;
                    case 82:
                        keyChars = "4\u0bea";
                        break;
                    case 83:
                        keyChars = "\u0baf";
                        break;
                    case 84:
                        keyChars = "5\u0beb";
                        break;
                    case 85:
                        keyChars = "7\u0bed";
                        break;
                    case 86:
                        keyChars = "\u0bb5\u0bb4";
                        break;
                    case 87:
                        keyChars = "2\u0be8";
                        break;
                    case 88:
                    // Lowercase x and z share the entries of uppercase X and Z; the other
                    // lowercase letters have their own cases below.
                    case 120:
                        keyChars = "\u0bae\u0ba3";
                        break;
                    case 89:
                        keyChars = "6\u0bec";
                        break;
                    case 90:
                    case 122:
                        keyChars = "\u0bc6\u0b8e";
                        break;
                    
                    // Single-character entries such as 105 become one-code keys with empty upper
                    // text, while pairs such as this one become two-code keys.
                    case 97:
                        keyChars = "\u0bcb\u0b93";
                        break;
                    case 98:
                        keyChars = "\u0bb2\u0bb3";
                        break;
                    case 99:
                        keyChars = "\u0ba8\u0ba9";
                        break;
                    case 100:
                        keyChars = "\u0bcd\u0b85";
                        break;
                    case 101:
                        keyChars = "\u0bbe\u0b86";
                        break;
                    case 102:
                        keyChars = "\u0bbf\u0b87";
                        break;
                    case 103:
                        keyChars = "\u0bc1\u0b89";
                        break;
                    case 104:
                        keyChars = "\u0bb0\u0bb1";
                        break;
                    case 105:
                        keyChars = "\u0b95";
                        break;
                    case 106:
                        keyChars = "\u0b9a";
                        break;
                    case 107:
                        keyChars = "\u0b9f";
                        break;
                    case 108:
                        keyChars = "\u0b9e";
                        break;
                    case 109:
                        keyChars = ",\u0bb7";
                        break;
                    case 110:
                        keyChars = "\u0bb8\u0bb7";
                        break;
                    case 111:
                        keyChars = "\u0ba4";
                        break;
                    case 112:
                        keyChars = "\u0b9c\u0b9a";
                        break;
                    case 113:
                        keyChars = "\u0bcc\u0b94";
                        break;
                    case 114:
                        keyChars = "\u0bc0\u0b88";
                        break;
                    case 115:
                        keyChars = "\u0bc7\u0b8f";
                        break;
                    case 116:
                        keyChars = "\u0bc2\u0b8a";
                        break;
                    case 117:
                        keyChars = "\u0bb9\u0b99";
                        break;
                    case 118:
                        keyChars = "\u0bb5\u0bb4";
                        break;
                    case 119:
                        keyChars = "\u0bc8\u0b90";
                        break;
                    case 121:
                        keyChars = "\u0baa";
                        break;
                    
                    case 46:
                        // The full stop keeps '.' (autounboxed to 46) as its first code and adds a
                        // custom code second. It shows '.' as the main face and a cluster as the
                        // upper text.
                        label = null;
                        codes = new int[2];
                        codes[0] = Character.valueOf('.');
                        codes[1] = 65527;
                        icon = new SmallKeyDrawable(this, typeface, ".", "\u0bb8\u0bcd\u0bb0\u0bc0", width, height);
                        break;
                    
                    default:
                        // Covers keys not listed in the table. A text label is drawn in the
                        // default typeface by DefaultKeyDrawable, while an icon from XML is
                        // wrapped so it still paints itself. In both branches label is cleared so
                        // the key is rendered through its icon.
                        if (icon == null) {
                            String labelString = "";
                            if (codes.length > 0) {
                                labelString = label.toString();
                            }
                            icon = new DefaultKeyDrawable(this, labelString, width, height);
                            label = null;
                        } else {
                            icon = new IconDrawable(this, icon, width, height);
                            label = null;
                        }
                        
                        break;
                }
                
                // The first character is the main face, an optional second one the upper hint
                if (keyChars != null) {
                    if (keyChars.length() == 1) {
                        // With one character, the key sends a single code and the drawable's upper
                        // text is empty.
                        codes = new int[] { keyChars.charAt(0) };
                        icon = new SpecialKeyDrawable(this, typeface, keyChars.substring(0, 1), "", width, height);
                        label = null;
                    } else if (keyChars.length() < 2) {
                        codes = new int[0];
                        icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
                        label = null;
                    } else {
                        // Example: for code 101 the string has two characters, so codes becomes
                        // both chars in that order. The drawable shows the first in the main
                        // position and the second above it.
                        codes = new int[] { keyChars.charAt(0), keyChars.charAt(1) };
                        icon = new SpecialKeyDrawable(this, typeface, keyChars.substring(0, 1),
                                keyChars.substring(1, 2), width, height);
                        label = null;
                    }
                }
            }
        }
        
        @Override
        public boolean isInside(int x, int y) {
            // For the key whose first code is KEYCODE_CANCEL, the touch is tested 10 pixels higher
            // than it lands, which shifts that key's hit area 10 pixels down. Other keys test the
            // touch where it lands.
            return super.isInside(x, (this.codes[0] == KEYCODE_CANCEL) ? (y - 10) : y);
        }
        
        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
    }
    
    /**
     * Draws a key's label centred in the default typeface, black normally and white while the key
     * is pressed.
     */
    public class DefaultKeyDrawable extends Drawable {
        
        public final LatinKey latinKey;
        public final Paint paintMain;
        public final Paint.FontMetrics fmMain;
        public final String textMain;
        
        public DefaultKeyDrawable(LatinKey key, String textMain, int width, int height) {
            this.latinKey = key;
            this.textMain = textMain;
            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);
            // Labels longer than one character use 30% of the smaller side; single characters use
            // 35% of the height. On a 100×150 key, "abc" gets size 30 and "a" gets 52.5.
            paintMain.setTextSize(textMain.length() > 1 ? Math.min(width, height) * 0.3f : height * 0.35f);
            
            // Bounds start as the key's full width and height, and the intrinsic size methods
            // report them back.
            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = width;
            rect.bottom = height;
            this.setBounds(rect);
            
            // The metrics are taken once, after the text size is final, because draw reuses them.
            fmMain = paintMain.getFontMetrics();
        }
        
        @Override
        public void draw(Canvas canvas) {
            paintMain.setColor(this.latinKey.pressed ? Color.WHITE : Color.BLACK);
            
            Rect rect = getBounds();
            // This baseline centres the glyphs vertically, since ascent is negative. With height
            // 150, ascent -40 and descent 10, the baseline is 75 + 15 = 90; the integer halving
            // drops half a pixel on odd heights.
            float y = (rect.height() / 2) - ((fmMain.ascent + fmMain.descent) / 2);
            canvas.drawText(this.textMain, rect.width() / 2, y, paintMain);
        }
        
        @Override
        public int getIntrinsicWidth() {
            return getBounds().width();
        }
        
        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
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
    }
    
    /**
     * Draws a key in the bundled typeface, with the main text low and centred and optional upper
     * text near the top, both at 30% of the key height.
     */
    public class SpecialKeyDrawable extends Drawable {
        
        public final LatinKey latinKey;
        public final Paint paintMain;
        public final Paint paintUpper;
        public final Paint.FontMetrics fmMain;
        public final Paint.FontMetrics fmUpper;
        public final String textMain;
        public final String textUpper;
        
        public SpecialKeyDrawable(LatinKey key, Typeface typeface, String textMain, String textUpper,
                int width, int height) {
            this.latinKey = key;
            this.textMain = textMain;
            this.textUpper = textUpper;
            
            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(typeface);
            
            // The copy takes the settings made so far, so both paints share typeface, fake bold,
            // alignment and anti-aliasing; only size and colour are set separately.
            paintUpper = new Paint(paintMain);
            
            paintMain.setTextSize(height * 0.3f);
            paintUpper.setTextSize(height * 0.3f);
            
            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = width;
            rect.bottom = height;
            this.setBounds(rect);
            
            fmMain = paintMain.getFontMetrics();
            fmUpper = paintUpper.getFontMetrics();
        }
        
        @Override
        public void draw(Canvas canvas) {
            
            // Colours are picked from the key's pressed flag on every draw, so nothing has to
            // notify the drawable when the key is pressed or released.
            if (this.latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            } else {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xff06a8e1);
            }
            
            Rect rect = getBounds();
            // The main text is centred at 5/7 of the height and the upper text at 1/4, with the
            // upper text at 11/20 of the width. On a 100×140 key, their centres fall at (50, 100)
            // and (55, 35).
            float yMain = (5 * rect.height() / 7) - ((fmMain.ascent + fmMain.descent) / 2);
            float yUpper = (rect.height() / 4) - ((fmUpper.ascent + fmUpper.descent) / 2);
            canvas.drawText(this.textMain, rect.width() / 2, yMain, paintMain);
            canvas.drawText(this.textUpper, 11 * rect.width() / 20, yUpper, paintUpper);
        }
        
        @Override
        public int getIntrinsicWidth() {
            return getBounds().width();
        }
        
        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
        }
        
        @Override
        public void setAlpha(int alpha) {
            // Alpha and colour filter reach only paintMain; paintUpper is not changed by these
            // calls.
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
    }
    
    /**
     * Uses the same layout as SpecialKeyDrawable for keys whose face is a multi-character cluster,
     * but the upper text is 27.5% of the height instead of 30%. On a 160-pixel key, the main text
     * gets 48 and the upper text 44.
     */
    public class SmallKeyDrawable extends Drawable {
        
        public final LatinKey latinKey;
        public final Paint paintMain;
        public final Paint paintUpper;
        public final Paint.FontMetrics fmMain;
        public final Paint.FontMetrics fmUpper;
        public final String textMain;
        public final String textUpper;
        
        public SmallKeyDrawable(LatinKey key, Typeface typeface, String textMain, String textUpper, int width, int height) {
            this.latinKey = key;
            this.textMain = textMain;
            this.textUpper = textUpper;
            
            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(typeface);
            
            paintUpper = new Paint(paintMain);
            
            paintMain.setTextSize(height * 0.3f);
            // The smaller upper size gives the text drawn above the main face less height than the
            // main text.
            paintUpper.setTextSize(height * 0.275f);
            
            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = width;
            rect.bottom = height;
            this.setBounds(rect);
            
            fmMain = paintMain.getFontMetrics();
            fmUpper = paintUpper.getFontMetrics();
        }
        
        @Override
        public void draw(Canvas canvas) {
            
            if (this.latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            } else {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xff06a8e1);
            }
            
            Rect rect = getBounds();
            float yMain = (5 * rect.height() / 7) - ((fmMain.ascent + fmMain.descent) / 2);
            float yUpper = (rect.height() / 4) - ((fmUpper.ascent + fmUpper.descent) / 2);
            canvas.drawText(this.textMain, rect.width() / 2, yMain, paintMain);
            // The upper text sits right of centre, so with empty upper text, as on most keys of
            // this kind, only the main cluster shows.
            canvas.drawText(this.textUpper, 11 * rect.width() / 20, yUpper, paintUpper);
        }
        
        @Override
        public int getIntrinsicWidth() {
            return getBounds().width();
        }
        
        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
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
    }
    
    /**
     * Wraps an icon read from the layout XML so a LatinKey can hold it as its own drawable;
     * drawing, size, alpha and colour filter all pass through to the wrapped icon.
     */
    public class IconDrawable extends Drawable {
        
        public final LatinKey latinKey;
        public final Drawable drawable;
        
        public IconDrawable(LatinKey key, Drawable drawable, int width, int height) {
            this.latinKey = key;
            this.drawable = drawable;
            
            // The wrapper takes the icon's current bounds, so a caller that reads the wrapper's
            // bounds sees the icon's rectangle.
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
        public int getIntrinsicWidth() {
            // Unlike the text drawables, this one reports the wrapped icon's intrinsic size rather
            // than its own bounds, so the icon keeps its natural dimensions.
            return this.drawable.getIntrinsicWidth();
        }
        
        @Override
        public int getIntrinsicHeight() {
            return this.drawable.getIntrinsicHeight();
        }
        
        @Override
        public void setAlpha(int alpha) {
            this.drawable.setAlpha(alpha);
        }
        
        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
        
        @Override
        public void setColorFilter(ColorFilter cf) {
            this.drawable.setColorFilter(cf);
        }
    }
    
}
