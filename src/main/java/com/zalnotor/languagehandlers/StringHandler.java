package com.zalnotor.languagehandlers;

/**
 * Shapes the other language's text: formatInput for what the user types, formatToDisplay for what
 * is shown.
 */
public interface StringHandler {

    /**
     * Both map a whole string to its shaped form.
     */
    String formatInput(String str);

    String formatToDisplay(String str);
}
