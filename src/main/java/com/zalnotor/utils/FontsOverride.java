/*
 * Swaps one of Typeface's static default fonts by reflection, so later reads of that field get the
 * supplied typeface.
 */
package com.zalnotor.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public abstract class FontsOverride {

    /**
     * Only NoSuchFieldException and IllegalAccessException are caught here; setDefaultFont catches
     * anything else, such as a type mismatch from set.
     */
    public static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface) {
        try {
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Utils.show(e);
        }
    }

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, Typeface typeface) {
        try {
            replaceFont(staticTypefaceFieldName, typeface);
        } catch (Exception e) {
            Utils.show(e);
        }
    }
}
