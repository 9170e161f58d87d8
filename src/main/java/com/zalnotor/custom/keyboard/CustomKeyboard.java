package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galdavia.ne.DictionaryActivity;
import com.galdavia.ne.R;
import com.zalnotor.utils.Utils;

/**
 * The built-in keyboard of the app's language. It shows in the activity's keyboard view and types
 * into the registered field: the key's character at the cursor (replacing a selection), shift
 * switches between the lowercase and uppercase layouts, delete removes one character, enter
 * searches and cancel hides the keyboard.
 */
public class CustomKeyboard implements KeyboardView.OnKeyboardActionListener {

    public DictionaryActivity activity;
    public LatinKeyboardView keyboardView;
    public Keyboard lowercaseKeyboard;
    public Keyboard uppercaseKeyboard;
    public EditText editText;

    public CustomKeyboard(DictionaryActivity activity, LatinKeyboardView keyboardView) {
        this.activity = activity;
        this.keyboardView = keyboardView;
        // Both layouts use the activity's language class; for a code createKeyboard does not list,
        // both are null.
        lowercaseKeyboard = createKeyboard(activity, activity.getLanguageCode(), R.xml.qwerty);
        uppercaseKeyboard = createKeyboard(activity, activity.getLanguageCode(), R.xml.qwerty_shift);
        // Lowercase is the starting layout, and shift tests against it by identity.
        keyboardView.setKeyboard(lowercaseKeyboard);
        // The keys draw their own faces, so the pop-up preview of the pressed key is not used.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
    }

    /**
     * The keyboard class of a language code from Constants.BUILT_IN_KEYBOARD, built from one key
     * layout. A listed code with no class here ("km") gets none.
     */
    public static Keyboard createKeyboard(Context context, String languageCode, int layoutResId) {
        switch (languageCode) {
            case "ar":
                return new ArabicKeyboard(context, layoutResId);
            case "bn":
                return new BanglaKeyboard(context, layoutResId);
            case "gu":
                return new GujaratiKeyboard(context, layoutResId);
            case "hi":
                return new HindiKeyboard(context, layoutResId);
            case "kn":
                return new KannadaKeyboard(context, layoutResId);
            case "mr":
                return new MarathiKeyboard(context, layoutResId);
            case "my":
                return new MyanmarKeyboard(context, layoutResId);
            case "ne":
                return new NepaliKeyboard(context, layoutResId);
            case "pa":
                return new PunjabiKeyboard(context, layoutResId);
            case "ta":
                return new TamilKeyboard(context, layoutResId);
            case "te":
                return new TeluguKeyboard(context, layoutResId);
            case "th":
                return new ThaiKeyboard(context, layoutResId);
            case "ur":
                return new UrduKeyboard(context, layoutResId);
            default:
                return null;
        }
    }

    /**
     * The field gets the built-in keyboard: the system keyboard no longer pops up when it is
     * focused, and a tap on it brings the built-in one back after it was hidden.
     */
    public void registerEditText(EditText editText) {
        // Only one field is typed into at a time; registering another replaces it.
        this.editText = editText;
        editText.setShowSoftInputOnFocus(false);
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });
    }

    public void unregisterEditText(EditText editText) {
        editText.setShowSoftInputOnFocus(true);
        editText.setOnClickListener(null);
        this.editText = null;
    }

    /**
     * With a null view the system keyboard is not asked to hide, since its window token comes from
     * the view.
     */
    public void showCustomKeyboard(View v) {
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
        if (v != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // The OCR button makes room for the keyboard while it is up.
        activity.hideOCR();
    }

    /**
     * GONE rather than INVISIBLE, so the view gives its space back to the layout.
     */
    public void hideCustomKeyboard() {
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
        activity.showOCR();
    }

    /**
     * INVISIBLE also counts as hidden; only VISIBLE gives true.
     */
    public boolean isCustomKeyboardVisible() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        try {
            Editable editable = editText.getText();
            // A selection made backwards has its start after its end.
            int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
            int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());

            // SHIFT, DELETE and CANCEL are Keyboard's negative constants. 10 is the line feed
            // character the enter key sends. Any other code is typed as a character.
            if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                // Shift stays on until it is pressed again: any layout other than lowercase
                // switches back to lowercase.
                keyboardView.setKeyboard(keyboardView.getKeyboard() == lowercaseKeyboard ? uppercaseKeyboard : lowercaseKeyboard);
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // A selection is deleted whole; otherwise the character before the cursor goes.
                if (start != end) {
                    editable.delete(start, end);
                } else if (start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                hideCustomKeyboard();
            } else if (primaryCode == 10) {
                // Enter is the field's search action, as the system keyboard's search key sends it.
                editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            } else {
                // A typed key replaces the selection, or inserts at the cursor when start equals
                // end. The cast keeps only 16 bits, so each key code must be a single UTF-16 unit.
                editable.replace(start, end, String.valueOf((char) primaryCode));
            }
        } catch (Exception e) {
            // Any failure is shown and only this keystroke is dropped; the keyboard stays up.
            Utils.show(e);
        }
    }

    /**
     * The listener interface requires these callbacks; all input is handled in onKey.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
