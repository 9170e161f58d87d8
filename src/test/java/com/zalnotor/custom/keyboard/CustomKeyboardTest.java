package com.zalnotor.custom.keyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galdavia.ne.DictionaryActivity;
import com.galdavia.ne.R;
import com.zalnotor.viewcontroller.WordDetailsViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the built-in keyboard through its action listener, as a key tap would.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomKeyboardTest {

    // The letter keys in layout order: the key at a letter's QWERTY place ('_' is shift).
    static final String PLACES = "qwertyuiopasdfghjkl_zxcvbnm";

    /**
     * Both are set by the test before press or send is used.
     */
    LatinKeyboardView keyboardView;
    KeyboardView.OnKeyboardActionListener listener;

    /** Sends what the shown layout's key at that QWERTY place sends. */
    void press(char place) {
        // Index in PLACES equals index in getKeys(), so the layout's first 27 keys must be the
        // letter keys in this order.
        Keyboard.Key key = keyboardView.getKeyboard().getKeys().get(PLACES.indexOf(place));
        listener.onKey(key.codes[0], key.codes);
    }

    void send(int code) {
        listener.onKey(code, new int[]{code});
    }

    /**
     * About 1 s of idling and sleeping, so work finished on other threads can post its result back
     * to the main looper.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void typesNepaliIntoTheSearchFieldAndSearches() throws Exception {
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        // Tab 0's first controller holds the search field and the drawer.
        WordDetailsViewController controller = (WordDetailsViewController) activity.tabRootManagers.get(0).viewControllers.get(0);
        EditText inputField = (EditText) activity.findViewById(R.id.input_text_view);
        keyboardView = (LatinKeyboardView) activity.findViewById(R.id.keyboardview);
        // The listener has no public getter on this view, so it is fetched by reflection.
        listener = ReflectionHelpers.callInstanceMethod(keyboardView, "getOnKeyboardActionListener");

        // The drawer switches to Nepali and asks which keyboard to use.
        controller.switchDrawer.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_bulitin_kb).performClick();
        dialog.findViewById(R.id.button_positive).performClick();
        assertEquals(View.VISIBLE, keyboardView.getVisibility());
        // Off so the system keyboard does not open over the built-in one when the field gets
        // focus.
        assertFalse(inputField.getShowSoftInputOnFocus());

        // F on the shifted layout is प, m on the lowercase one is ा.
        send(Keyboard.KEYCODE_SHIFT);
        press('f');
        // Shift stays on after a key until sent again; this second shift returns to lowercase for
        // m.
        send(Keyboard.KEYCODE_SHIFT);
        press('m');
        assertEquals("पा", inputField.getText().toString());
        ListAdapter adapter = ((android.widget.AutoCompleteTextView) inputField).getAdapter();
        List<Object> suggestions = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            suggestions.add(adapter.getItem(i));
        }
        // Suggestions follow the typed text without a search.
        assertTrue(suggestions.toString(), suggestions.contains("पानी"));

        // A and G shifted are न and ि; a second quick tap on G sends delete and its second code ी.
        send(Keyboard.KEYCODE_SHIFT);
        press('a');
        press('g');
        assertEquals("पानि", inputField.getText().toString());
        send(Keyboard.KEYCODE_DELETE);
        // The g key's second code, as the quick second tap would send it.
        send(keyboardView.getKeyboard().getKeys().get(PLACES.indexOf('g')).codes[1]);
        assertEquals("पानी", inputField.getText().toString());

        // Hide, then a tap on the field brings it back; back hides it before anything else.
        send(Keyboard.KEYCODE_CANCEL);
        assertEquals(View.GONE, keyboardView.getVisibility());
        inputField.performClick();
        assertEquals(View.VISIBLE, keyboardView.getVisibility());
        // Back first hides a shown keyboard and does not finish the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, keyboardView.getVisibility());
        assertFalse(activity.isFinishing());

        // Enter searches: the English words of पानी appear and the keyboard goes down.
        inputField.performClick();
        // 10 is the code of '\n', the Enter key.
        send(10);
        idle();
        String meaning = ((TextView) activity.findViewById(R.id.top_view)).getText() + " " + ((TextView) activity.findViewById(R.id.bottom_view)).getText();
        assertTrue(meaning, meaning.toLowerCase().contains("water"));
        assertEquals(View.GONE, keyboardView.getVisibility());
    }

    @Test
    public void eachLanguageKeyboardMapsTheLayoutsToItsScript() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[][] languages = {{"ar", "ARABIC"}, {"bn", "BENGALI"}, {"gu", "GUJARATI"}, {"hi", "DEVANAGARI"}, {"kn", "KANNADA"},
                {"mr", "DEVANAGARI"}, {"my", "MYANMAR"}, {"ne", "DEVANAGARI"}, {"pa", "GURMUKHI"}, {"ta", "TAMIL"},
                {"te", "TELUGU"}, {"th", "THAI"}, {"ur", "ARABIC"}};
        // Gujarati 'b' sends the sign o, then the letter o that its upper text shows
        Keyboard gujarati = CustomKeyboard.createKeyboard(context, "gu", R.xml.qwerty);
        assertArrayEquals(new int[]{0x0ACB, 0x0A93}, gujarati.getKeys().get(PLACES.indexOf('b')).codes);
        for (String[] language : languages) {
            for (int layout : new int[]{R.xml.qwerty, R.xml.qwerty_shift}) {
                Keyboard keyboard = CustomKeyboard.createKeyboard(context, language[0], layout);
                int inScript = 0;
                for (Keyboard.Key key : keyboard.getKeys()) {
                    // A key with neither icon nor label would be drawn blank.
                    assertTrue(language[0] + " key " + key.codes[0], key.icon != null || key.label != null);
                    for (int code : key.codes) {
                        // Negative codes are the special keys such as shift and delete, which
                        // belong to no script.
                        if (code > 0 && Character.UnicodeScript.of(code).name().equals(language[1])) {
                            inScript++;
                            // Counts each key once, however many of its codes are in the script.
                            break;
                        }
                    }
                }
                // Both layouts of every language need at least 10 keys in its script.
                assertTrue(language[0] + " " + inScript, inScript >= 10);

                // a key's own icon, wrapped, is drawn in the bounds that the view gives the wrapper
                Drawable icon = new ColorDrawable(Color.RED);
                // An inner class: the first constructor argument is the keyboard it belongs to.
                Drawable wrapper = (Drawable) Class.forName(keyboard.getClass().getName() + "$IconDrawable")
                        .getConstructors()[0].newInstance(keyboard, keyboard.getKeys().get(0), icon, 0, 0);
                wrapper.setBounds(0, 0, 40, 50);
                assertEquals(language[0], new Rect(0, 0, 40, 50), icon.getBounds());
            }
        }
    }
}
