/*
 * Builds an Android soft keyboard whose keys, loaded from an XML layout, are relabelled to type
 * Kannada characters and digits, drawn in a font loaded from the app's assets. The constructor
 * first stores the context and typeface in static fields. The framework's layout parsing then
 * calls createKeyFromXml for each key, which builds a LatinKey. Each LatinKey looks up its layout
 * code in a table, replaces its codes with one or two characters and draws them through a
 * SpecialKeyDrawable. Unmapped keys draw their label through DefaultKeyDrawable or wrap their icon
 * in IconDrawable, and the key whose first code is a line feed is kept as mEnterKey.
 */
package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

public class KannadaKeyboard extends Keyboard{

	/**
	 * Shared by every instance and overwritten on each construction, so it holds the last context
	 * passed in.
	 */
	public static Context mContext;
	/**
	 * Set by createKeyFromXml to the last key whose first code is 10 (line feed); stays null if
	 * the layout has none.
	 */
	public Key mEnterKey;
    /**
     * Font for mapped keys, set by initilize before any key is built.
     */
    public static Typeface typeface;
	
	public KannadaKeyboard(Context context, int xmlLayoutResId) {
		// initilize runs as the argument to super so the typeface is loaded before Keyboard's
		// constructor parses the layout and builds keys; a field set after super would still be
		// null when the first SpecialKeyDrawable is made.
		super(initilize(context), xmlLayoutResId);
	}

	public static Context initilize(Context context){
		mContext=context;
		// Loaded again on each call, replacing the shared typeface for all keys built later.
		typeface=Typeface.createFromAsset(context.getAssets(),"typeface.ttf");
		return context;
	}
	
	/**
	 * Key that rewrites its codes and drawing at construction, after the base class has read
	 * codes, label, icon and size from the XML.
	 */
	public class LatinKey extends Keyboard.Key  {
		
		public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
			super(res, parent, x, y, parser);
			String text=null;
			
            // isShifted is the enclosing keyboard's shift state, read while the layout is still
            // being built; keys with no codes keep what the XML gave them.
            if (codes != null && codes.length > 0 && !isShifted()) {
            	// Map the layout's Latin key codes to Kannada characters (main, upper)
            	switch(codes[0]){
            	case 'Q':
            		text="1\u0ce7";
            		break;
            	case 'W':
            		text="2\u0ce8";
            		break;
            	case 'E':
            		text="3\u0ce9";
            		break;
            	case 'R':
            		text="4\u0cea";
            		break;
            	case 'T':
            		text="5\u0ceb";
            		break;
            	case 'Y':
            		text="6\u0cec";
            		break;
            	case 'U':
            		text="7\u0ced";
            		break;
            	case 'I':
            		text="8\u0cee";
            		break;
            	case 'O':
            		text="9\u0cef";
            		break;
            	case 'P':
            		text="0\u0ce6";
            		break;
            	case 'S':
            		text="\u0cae\u0ca3";
            		break;
            	case 'F':
            		text="\u0cb5";
            		break;
            	case 'G':
            		text="\u0cb2\u0cb3";
            		break;
            	case 'H':
            		text="\u0cb8\u0cb6";
            		break;
            	case 'J':
            		text="\u0cb7";
            		break;
            	case 'K':
            		text="\u0caf";
            		break;
            	case 'L':
            		text="\u0ccd";
            		break;
            	case 'Z':
            		text="\u0cc4";
            		break;
            	case 'X':
            		text="\u0cd6";
            		break;
            	case 'C':
            		text="\u0cd5";
            		break;
            	case 'V':
            		text="|\\";
            		break;
            	case 'N':
            		text="(-";
            		break;
            	case 'M':
            		text=")@";
            		break;
            	case '.':
            		text=",.";
            		break;
            	case 'B':
            		text=".,";
            		break;
            	case 'q':
            		text="\u0ccc\u0c94";
            		break;
            	case 'w':
            		text="\u0cc8\u0c90";
            		break;
            	case 'e':
            		text="\u0cbe\u0c86";
            		break;
            	case 'r':
            		text="\u0cc0\u0c88";
            		break;
            	case 't':
            		text="\u0cc2\u0c8a";
            		break;
            	case 'y':
            		text="\u0cac\u0cad";
            		break;
            	case 'u':
            		text="\u0cb9\u0c99";
            		break;
            	case 'i':
            		text="\u0c97\u0c98";
            		break;
            	case 'o':
            		text="\u0ca6\u0ca7";
            		break;
            	case 'p':
            		text="\u0c9c\u0c9d";
            		break;
            	case 's':
            		text="\u0cca\u0c92";
            		break;
            	case 'f':
            		text="\u0c9e\u0c83";
            		break;
            	case 'g':
            		text="\u0ccb\u0c93";
            		break;
            	case 'h':
            		text="\u0cc7\u0c8f";
            		break;
            	case 'j':
            		text="\u0ccd\u0c85";
            		break;
            	case 'k':
            		text="\u0cbf\u0c87";
            		break;
            	case 'l':
            		text="\u0cc1\u0c89";
            		break;
            	case 'z':
            		text="\u0caa\u0cab";
            		break;
            	case 'x':
            		text="\u0cb0\u0cb1";
            		break;
            	case 'c':
            		text="\u0c95\u0c96";
            		break;
            	case 'v':
            		text="\u0ca4\u0ca5";
            		break;
            	case 'b':
            		text="\u0c9a\u0c9b";
            		break;
            	case 'n':
            		text="\u0c9f\u0ca0";
            		break;
            	case 'm':
            		text="\u0cc6\u0c8e";
            		break;
            	case 'A':
            		text="\u0c82";
            		break;
            	case 'D':
            		text="\u0ca8";
            		break;
            	case 'a':
            		text="\u0ca1\u0ca2";
            		break;
            	case 'd':
            		text="\u0cc3\u0c8b";
            		break;
            	
            	}
            	
            	
            	// Clearing label matters because the keyboard view draws a key's label when it has
            	// one and its icon only otherwise.
            	if(null != text){
            		this.label = null;
            		if(text.length() ==1){
                		// A single character is both the only code and the main text, with no
                		// upper text.
                		codes = new int[1];
                		codes[0] = text.charAt(0);
                		icon = new SpecialKeyDrawable(this, typeface, text.substring(0,1), "", width, height);
                	}
                	else if(text.length() >= 2){
                		// With two characters, the first becomes the primary code that is typed
                		// and is drawn large near the bottom; the second is drawn smaller near the
                		// top and kept as the alternate code. For "1" plus a second character,
                		// codes[0] is '1' (49).
                		codes = new int[2];
                		codes[0] = text.charAt(0);
                		codes[1] = text.charAt(1);
               	
                		icon = new SpecialKeyDrawable(this, typeface, text.substring(0,1), text.substring(1,2), width, height);
                	}
                	else{
                		codes = new int[0];
               	
               		icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
                	}
            	}
            	else
                	  if (icon == null) {
                        // Unmapped keys with no icon get their XML label redrawn in the default
                        // font, matching the bold, centred style of mapped keys.
                        String label = null;
                        if (codes.length > 0) {
                            label = this.label.toString();
                        } else {
                            label = "";
                        }
                        this.icon = new DefaultKeyDrawable(this, label, width, height);
                        this.label = null;
                    } else {
                        this.label = null;
               			// Unmapped keys with an XML icon keep it, wrapped, with the label dropped
               			// so only the icon is drawn.
               			icon = new IconDrawable(this, icon, width, height);
                    }
				
            }
		}
		
		
        /**
         * For the cancel key the touch point is moved 10 px up before the base hit test, so the
         * key accepts touches up to 10 px below its bottom edge and rejects its top 10 px.
         */
        public boolean isInside (int x, int y){
        	if(codes[0] == Keyboard.KEYCODE_CANCEL)
        		y -= 10;
        	return super.isInside(x, y);
        }
        
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
        
	}
	
	
    /**
     * Delegates drawing, size, alpha and color filter to a wrapped key icon, starting from that
     * icon's bounds.
     */
    public class IconDrawable extends Drawable {

        public final LatinKey latinKey;
        public final Drawable drawable;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
            this.latinKey = latinKey;
            this.drawable = drawable;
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
        public void setAlpha(int alpha) {
            drawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            drawable.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported opaque whatever the wrapped icon's real opacity.
            return PixelFormat.OPAQUE;
        }
    }
	
    
    
	/**
	 * Draws a mapped key's two characters in the asset typeface, the main one large and low and
	 * the upper one smaller and high, recoloured by pressed state.
	 */
	public class SpecialKeyDrawable extends Drawable {

	    public final LatinKey latinKey;
	    public final Paint paintMain;
	    public final Paint paintUpper;
	    public final FontMetrics fmMain;
	    public final FontMetrics fmUpper;
	
	    public final String textMain;
	    public final String textUpper;
	
	    public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String textUpper, int width, int height) {
	        this.latinKey = latinKey;
	        this.textMain = textMain;
	        this.textUpper = textUpper;
	
	        final Paint paintMain = this.paintMain = new Paint();
	        paintMain.setAntiAlias(true);
	        paintMain.setFakeBoldText(true);
	        paintMain.setStyle(Paint.Style.FILL);
	        paintMain.setTextAlign(Paint.Align.CENTER);
	        paintMain.setTypeface(typeface);
	
	        // Copying the paint after setup gives the upper text the same font, alignment and
	        // style; only its size differs.
	        final Paint paintUpper = this.paintUpper = new Paint(paintMain);
	
	        // Text heights as percentage of key's height.
	        final float textSizeMain = 0.30f;
	        final float textSizeUpper = 0.25f;
	        // Sizes scale with key height: a key 140 px tall gets 42 px main text and 35 px upper
	        // text.
	        paintMain.setTextSize(height * textSizeMain);
	        paintUpper.setTextSize(height * textSizeUpper);
	
	        Rect r = new Rect();
	    	r.left = 0;
	    	r.top = 0;
	    	r.right = width;
	    	r.bottom = height;
	    	// Bounds start at the key's own size, which getIntrinsicWidth and getIntrinsicHeight
	    	// then report.
	    	setBounds(r);
	    	
	        // Metrics are taken after setTextSize so they match the sizes drawn.
	        fmMain = paintMain.getFontMetrics();
	        fmUpper = paintUpper.getFontMetrics();
	    }
	
	    @Override
	    public void draw(Canvas canvas) {
	        // Colors are picked on every draw from the key's pressed flag, since the same paints
	        // are reused.
	        if (latinKey.pressed) {
	        	paintMain.setColor(Color.WHITE);
	            paintUpper.setColor(Color.BLUE);	
	        } else {
	        	paintMain.setColor(Color.BLACK);
	            paintUpper.setColor(0xff06a8e1);	
	        }
	
	        Rect r = getBounds();
	
	        // Draw the primary label near the bottom center.
	        float stringYMain = (5 * r.height() / 7) - ((fmMain.ascent + fmMain.descent) / 2);
	        // Ascent is negative and descent positive, so subtracting half their sum puts the
	        // glyphs' vertical middle at the target. With height 140 the main text centres at
	        // 5*140/7 = 100 (integer division) and the upper text at 140/4 = 35, while Align
	        // CENTER places both at half the width.
	        canvas.drawText(this.textMain, r.width() / 2, stringYMain, paintMain);
	
	        // Draw the secondary label near the top center.
	        float stringYUpper = ((r.height() / 4) - ((fmUpper.ascent + fmUpper.descent) / 2));
	        // Upper text is drawn second, so it paints over the main text where the two overlap.
	        canvas.drawText(this.textUpper, r.width() / 2, stringYUpper, paintUpper);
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
	    public void setAlpha(int alpha) {
	        // Alpha and color filter reach only the main paint; the upper text ignores them.
	        paintMain.setAlpha(alpha);
	    }
	
	    @Override
	    public void setColorFilter(ColorFilter colorFilter) {
	        paintMain.setColorFilter(colorFilter);
	    }
	
	    @Override
	    public int getOpacity() {
	        return PixelFormat.OPAQUE;
	    }
	}
	
	
	/**
	 * Draws an unmapped key's XML label centred in the default typeface, white when pressed and
	 * black otherwise.
	 */
	public class DefaultKeyDrawable extends Drawable {

	    public final LatinKey latinKey;
	    public final Paint paintMain;
	    public final FontMetrics fmMain;
	
	    public final String textMain;
	
	    public DefaultKeyDrawable(LatinKey latinKey, String labelMain, int width, int height) {
	        this.latinKey = latinKey;
	        this.textMain = labelMain;
	
	        final Paint paintMain = this.paintMain = new Paint();
	        paintMain.setAntiAlias(true);
	        paintMain.setFakeBoldText(true);
	        paintMain.setStyle(Paint.Style.FILL);
	        paintMain.setTextAlign(Paint.Align.CENTER);
	        // Labels longer than one character are sized from the smaller key side so they fit. A
	        // key 80 wide and 120 tall gets 0.30 × 80 = 24 px for such a label, while a
	        // one-character label gets 0.35 × 120 = 42 px.
	        paintMain.setTypeface(Typeface.DEFAULT);
	
	        // Text height as a fraction of the key's size.
	        paintMain.setTextSize((labelMain.length() > 1 ? Math.min(width, height) * 0.30f : height * 0.35f));

	        Rect r = new Rect();
	    	r.left = 0;
	    	r.top = 0;
	    	r.right = width;
	    	r.bottom = height;
	    	setBounds(r);
	    	
	        fmMain = paintMain.getFontMetrics();
	    }
	
	    @Override
	    public void draw(Canvas canvas) {
	        if (latinKey.pressed) {
	        	paintMain.setColor(Color.WHITE);
	        } else {
	        	paintMain.setColor(Color.BLACK);
	        }
	
	        Rect r = getBounds();
	
	        // Draw the label at the center of the key.
	        float stringYMain = (r.height() / 2) - ((fmMain.ascent + fmMain.descent) / 2);
	        // Baseline offset works as in SpecialKeyDrawable, with the target at half the key
	        // height.
	        canvas.drawText(this.textMain, r.width() / 2, stringYMain, paintMain);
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
	    public void setAlpha(int alpha) {
	        paintMain.setAlpha(alpha);
	    }
	
	    @Override
	    public void setColorFilter(ColorFilter colorFilter) {
	        paintMain.setColorFilter(colorFilter);
	    }
	
	    @Override
	    public int getOpacity() {
	        return PixelFormat.OPAQUE;
	    }
	}
	
	/**
	 * Called by Keyboard for each key element while it parses the layout, so every key becomes a
	 * LatinKey.
	 */
	@Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y,
            XmlResourceParser parser) {
        Key key = new LatinKey(res, parent, x, y, parser);
        // Code 10 is the line feed; if several keys carry it, the last one built is kept.
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }

}
