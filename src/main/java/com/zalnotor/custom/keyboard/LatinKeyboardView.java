package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The view that draws the built-in keyboard; the activity's layout holds it below the tabs, and
 * CustomKeyboard gives it the keys and listens to it.
 */
public class LatinKeyboardView extends KeyboardView {

    /**
     * These two constructors let the view be inflated from a layout, with or without a default
     * style attribute.
     */
    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
