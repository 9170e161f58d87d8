/*
 * Exercises the search screen's controller, the first one on tab 0, through its buttons, input
 * field, drop-down, links and the search broadcast. It checks the displayed text, the group keys,
 * history and study-plan rows, and what the text-to-speech, clipboard and started-intent shadows
 * record. setUp caches the controller in c, and a test that changes package-manager state calls
 * setUp again so a rebuilt screen sees it. Lookups finish off the main thread, so every click,
 * pick and link tap runs idle() before assertions read the output view, listItems or the database.
 * The last test drives UndoRedoManager on its own, without the activity.
 */
package com.zalnotor.viewcontroller;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdavia.ne.DictionaryActivity;
import com.galdavia.ne.R;
import com.zalnotor.database.DatabaseAccessor;
import com.zalnotor.items.ListItem;
import com.zalnotor.items.UndoRedoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The search screen, used as a user uses it. */
@RunWith(RobolectricTestRunner.class)
public class WordDetailsViewControllerTest {
    private DictionaryActivity activity;
    private WordDetailsViewController c;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        // get(0) takes the tab's root controller, which stays at index 0 whatever is pushed later,
        // so c stays the search screen.
        c = (WordDetailsViewController) activity.tabRootManagers.get(0).viewControllers.get(0);
    }

    /** Lets a lookup's thread finish and its results reach the main looper. */
    private static void idle() {
        try {
            // Twenty-five rounds of 20 ms give a lookup thread about half a second to post its
            // results to the main looper.
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked so that the helpers and tests need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    private void click(int id) {
        c.findViewById(id).performClick();
        idle();
    }

    private void translate(String text) {
        c.inputField.setText(text);
        // Setting the text and tapping Translate follows the same path a user takes, including the
        // history and study-plan button updates.
        click(R.id.button_translate);
    }

    private String meaning() {
        return text(R.id.output_view);
    }

    private DatabaseAccessor db() {
        return activity.getDatabaseAccessor();
    }

    private String text(int id) {
        return text(c.getView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String field() {
        return c.inputField.getText().toString();
    }

    private List<String> groups() {
        List<String> keys = new ArrayList<String>();
        // The keys come back in display order, for example ANTONYMS, DEFINITION, EXAMPLE,
        // Adjective, so tests compare both the sections present and their order.
        for (ListItem item : c.listItems) {
            keys.add(item.getKey());
        }
        return keys;
    }

    private View row(String group, int child) {
        // The group is located by its key, so the key must be in listItems; rows are built
        // directly from the adapter, with no convertView and the expandable list as parent.
        return c.mAdapter.getChildView(groups().indexOf(group), child, false, null, c.elv);
    }

    private List<String> suggestions() {
        // Idling first lets the filtering results reach the adapter before its items are counted.
        idle();
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < c.inputField.getAdapter().getCount(); i++) {
            words.add((String) c.inputField.getAdapter().getItem(i));
        }
        return words;
    }

    /** As the drop-down does: the text into the field, then the item click. */
    private void pick(String suggestion) {
        c.inputField.setText(suggestion);
        // The parent and view are passed as null at position 0, so this works only while the
        // listener takes the chosen word from the field text.
        c.inputField.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle();
    }

    private static void tapLink(TextView view, String word) {
        Spanned s = (Spanned) view.getText();
        // The text is scanned for every ClickableSpan, and the first span that covers exactly the
        // given word is clicked as a tap would.
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
            if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().equals(word)) {
                span.onClick(view);
                idle();
                return;
            }
        }
        // The test fails, showing the full text, when no span covers exactly that word.
        throw new AssertionError(word + " is not a link in " + s);
    }

    /** The newest history row's word and meaning. */
    private List<String> newestHistory() {
        // Index 0 of the newest history row is skipped; elements 1 and 2 hold the word and its
        // meaning.
        return asList(db().getHistoryWidthWord().get(0)).subList(1, 3);
    }

    @Test
    public void englishWordShowsWhatSettingsSayAndIsRecorded() {
        translate("good");
        assertEquals("राम्रो", meaning());
        assertEquals("/ɡʊd/", text(R.id.phonetics_view));
        // The sections chosen in settings come first, then the part-of-speech groups whose rows
        // hold the meanings.
        assertEquals(asList("ANTONYMS", "DEFINITION", "EXAMPLE", "Adjective"), groups());
        assertEquals("Bad", text(row("ANTONYMS", 0), R.id.bottom_view));
        assertEquals("असल", text(row("Adjective", 1), R.id.top_view));
        assertEquals(asList("good", "राम्रो"), newestHistory());
        assertTrue(c.addToStudyPlanButton.isEnabled());

        // commit writes the preferences synchronously, so the next translate reads them with
        // phonetics, antonyms, examples and definitions all off.
        activity.sharedPreferences.edit().putBoolean("KEY_SHOW_PHONETICS", false).putBoolean("KEY_SHOW_ANTONYMS", false)
                .putBoolean("KEY_SHOW_EXAMPLE", false).putBoolean("KEY_SHOW_DEFINITION", false).commit();
        translate("good");
        assertEquals("", text(R.id.phonetics_view));
        assertEquals(asList("Adjective"), groups());

        // An unknown word shows a toast, hides the meanings and disables the study-plan button.
        translate("xyzzy");
        assertEquals("No word found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, c.findViewById(R.id.meanings_container).getVisibility());
        assertFalse(c.addToStudyPlanButton.isEnabled());
    }

    @Test
    public void nepaliWordShowsLinkedEnglishAndIsRecorded() {
        translate("पानी");
        assertEquals("पानी", text(R.id.top_view));
        assertEquals("Water", text(R.id.bottom_view));
        assertEquals(asList("Noun"), groups());
        assertEquals(asList("पानी", "water"), newestHistory());
        assertTrue(c.addToStudyPlanButton.isEnabled());

        // Tapping the English link looks that word up, so the field shows the capitalized word and
        // its meaning.
        tapLink((TextView) c.findViewById(R.id.bottom_view), "Water");
        assertEquals("Water", field());
        assertEquals("पानी", meaning());
    }

    @Test
    public void phraseShowsEachPartLinked() {
        translate("good water");
        TextView top = (TextView) c.findViewById(R.id.top_view);
        // Each word of a phrase is followed by its meanings in parentheses, and the parts are
        // joined with " ,".
        assertEquals("good(राम्रो, असल) ,water(पानी, जल, पानी हाल्नु)", top.getText().toString());
        tapLink(top, "water");
        assertEquals("पानी", meaning());

        // A Nepali part is looked up as Nepali.
        translate("good water");
        // A Nepali part is looked up from the Nepali side, so the drawer flips to child 1 and the
        // English word appears.
        tapLink(top, "राम्रो");
        assertEquals(1, c.switchDrawer.getDisplayedChild());
        assertEquals("Good", text(R.id.bottom_view));

        translate("राम्रो पानी");
        assertEquals("राम्रो(good) ,पानी(water)", top.getText().toString());
    }

    @Test
    public void suggestionsInBothLanguagesLookUpThePick() {
        c.inputField.setText("wat");
        // An English prefix lists the matching English words; below, a Nepali prefix lists every
        // Nepali entry that begins with it.
        assertEquals(asList("water"), suggestions());
        pick("water");
        assertEquals("पानी", meaning());
        assertEquals(asList("DEFINITION", "EXAMPLE", "Noun", "Verb"), groups());

        c.inputField.setText("पा");
        assertEquals(asList("पानी", "पानी हाल्नु"), suggestions());
        pick("पानी हाल्नु");
        assertEquals("Water", text(R.id.bottom_view));
    }

    @Test
    public void addedWordsSuggestedOnlyWhenSettingIsOn() {
        db().addWord("zebra", "जेब्रा");
        c.inputField.setText("zeb");
        // Added words are suggested by default; clearing the preference below removes them.
        assertEquals(asList("zebra"), suggestions());

        activity.sharedPreferences.edit().putBoolean("KEY_SHOW_ADDED_WORD_IN_SUGGESTION", false).commit();
        c.inputField.setText("zeb");
        assertEquals(asList(), suggestions());
    }

    @Test
    public void searchActionLooksUpEmptyTranslateSaysNoText() {
        c.inputField.setText("water");
        c.inputField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals("पानी", meaning());

        // A hardware Enter, down then up, searches once.
        c.inputField.setText("पानी");
        c.inputField.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        c.inputField.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals(asList("Noun"), groups());

        // Translating an empty field shows a toast instead of a lookup.
        translate("");
        assertEquals("There is no text to translate", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addToStudyPlanTogglesInBothLanguages() {
        translate("water");
        // Each click flips the button label and adds or removes the plan row, which the database
        // checks confirm.
        click(R.id.button_add_to_studyplan);
        assertEquals("Remove from study plan", c.addToStudyPlanButton.getText().toString());
        assertTrue(db().isInStudyPlan("water"));
        click(R.id.button_add_to_studyplan);
        assertEquals("Add to study plan", c.addToStudyPlanButton.getText().toString());
        assertFalse(db().isInStudyPlan("water"));

        translate("घर");
        click(R.id.button_add_to_studyplan);
        assertEquals("Remove from study plan", c.addToStudyPlanButton.getText().toString());
        // A Nepali word is checked with the other-language plan query.
        assertTrue(db().isInStudyPlanOther("घर"));
    }

    @Test
    public void prevAndNextWalkTheLookedUpWords() {
        translate("water");
        translate("good");
        translate("book");
        // Prev steps back through the looked-up words from the newest. The field shows the
        // capitalized word, and its meaning is looked up again.
        click(R.id.button_prev);
        assertEquals("Good", field());
        assertEquals("राम्रो", meaning());
        click(R.id.button_prev);
        assertEquals("Water", field());
        click(R.id.button_next);
        assertEquals("Good", field());
        click(R.id.button_next);
        assertEquals("Book", field());
        click(R.id.button_next);
        // Next past the newest word shows a not-found toast.
        assertEquals("Not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearEmptiesTheScreen() {
        translate("water");
        click(R.id.button_clear);
        assertEquals("", field());
        assertEquals(View.GONE, c.findViewById(R.id.meanings_container).getVisibility());
        assertTrue(c.listItems.isEmpty());
        assertFalse(c.addToStudyPlanButton.isEnabled());
    }

    @Test
    public void pronounceSpeaksTheWordAndSpeakTheMeaning() {
        // Robolectric does not start the engine, so the 'ne' locale is registered and the init
        // callback is called by hand with SUCCESS before anything is spoken.
        ShadowTextToSpeech tts = shadowOf(activity.getTtsUtils().textToSpeech);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ne"));
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        translate("water");
        click(R.id.button_pronunce);
        assertEquals("water", tts.getLastSpokenText());
        // Once the engine has the 'ne' locale, the speak-meaning button is shown, and it speaks
        // the meaning in that language.
        assertEquals(View.VISIBLE, c.findViewById(R.id.button_speak_other).getVisibility());
        click(R.id.button_speak_other);
        assertEquals("पानी", tts.getLastSpokenText());
        assertEquals("ne", tts.getCurrentLanguage().getLanguage());

        translate("");
        click(R.id.button_pronunce);
        assertEquals("There is no text to pronounce", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersShareAndCopy() {
        translate("water");
        click(R.id.button_share);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(asList("Share", "Copy"), asList(dialog.getItems()));
        // Item 1 is Copy; the clipboard gets "word: meaning".
        dialog.clickOnItem(1);
        assertEquals("water: पानी", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        click(R.id.button_share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("water: पानी", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void voiceNeedsRecognizerScanNeedsPlayServices() {
        // With nothing able to handle speech recognition, the voice button stays hidden, and the
        // scan button is hidden too.
        assertEquals(View.GONE, c.findViewById(R.id.button_speech_to_text).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.button_ocr).getVisibility());

        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "voice";
        recognizer.activityInfo.name = "voice.Recognizer";
        // A resolver is registered for the speech-recognition intent so that the package manager
        // reports a handler.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        // Visibility is decided when the screen is built, so the activity and controller are
        // rebuilt after registering.
        setUp();
        assertEquals(View.VISIBLE, c.findViewById(R.id.button_speech_to_text).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.button_ocr).getVisibility());

        click(R.id.button_speech_to_text);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // The first recognized result is looked up, and the field shows it capitalized.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(asList("water"))));
        idle();
        assertEquals("Water", field());
        assertEquals("पानी", meaning());

        // The recognizer is built and, without Play services, reads no text from a camera picture.
        activity.startOCRActivity();
        asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertEquals("No text was read from the picture", ShadowToast.getTextOfLatestToast());
        // No log line may mention a NoClassDefFoundError from building the text recognizer.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains("NoClassDefFoundError"));
        }
    }

    @Test
    public void drawerSwitchesDirectionAndOffersKeyboards() {
        // With auto-detection off, the drawer direction alone picks the table, so water finds
        // nothing in Nepali-to-English mode.
        activity.sharedPreferences.edit().putBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", false).commit();
        c.inputField.setText("water");
        // Opening the drawer switches to child 1, swaps the direction labels, clears the field and
        // shows the keyboard-choice popup.
        click(R.id.sliding_drawer);
        assertEquals(1, c.switchDrawer.getDisplayedChild());
        assertEquals("E>N", text(R.id.tv_switch_1));
        assertEquals("N>E", text(R.id.tv_switch_2));
        assertEquals("", field());

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ((RadioGroup) popup.findViewById(R.id.rg_keyboard)).check(R.id.rb_phone_kb);
        popup.findViewById(R.id.button_positive).performClick();
        assertFalse(popup.isShowing());
        // Choosing the phone keyboard stores index 0 and turns the built-in keyboard off.
        assertEquals(0, activity.getSelectedKeyboardIndex());
        assertFalse(c.isBuiltInKeyboardEnabled);

        translate("water");
        assertEquals("No word found", ShadowToast.getTextOfLatestToast());
        click(R.id.sliding_drawer);
        assertEquals(0, c.switchDrawer.getDisplayedChild());
        translate("water");
        assertEquals("पानी", meaning());
    }

    @Test
    public void groupRowLinkAndLongPressLookUp() {
        translate("big");
        // A link inside a group row looks up the linked English word.
        tapLink((TextView) row("Adjective", 0).findViewById(R.id.bottom_view), "Large");
        assertEquals("Large", field());
        assertEquals("ठूलो", meaning());

        // A long press looks up the row's top text, its Nepali meaning, and the bottom view then
        // lists the English words for it.
        assertTrue(row("Adjective", 0).performLongClick());
        idle();
        assertEquals("ठूलो", field());
        assertEquals("Big, Large", text(R.id.bottom_view));

        // A Nepali word's antonyms are English words.
        tapLink((TextView) row("ANTONYMS", 0).findViewById(R.id.bottom_view), "Small");
        assertEquals("Small", field());
        assertEquals("सानो", meaning());
    }

    /** The dictionary picks the side first; only a word in neither table goes by its letters. */
    @Test
    public void searchBroadcastDetectsTheLanguage() {
        db().addWord("kite", "changa");
        // The arrays are parallel: each word's expected flag says whether it should be searched as
        // English. changa is stored as a meaning, so it goes to the Nepali side despite its Latin
        // letters, while qwzx and झझ, in neither table, go by their script.
        String[] words = {"water", "पानी", "qwzx", "झझ", "changa"};
        boolean[] english = {true, false, true, false, false};
        for (int i = 0; i < words.length; i++) {
            activity.sendBroadcastMessage("BROADCAST_SEARCH_KEY", words[i]);
            idle();
            assertEquals(words[i], english[i], c.isEnglishMode);
            assertEquals(words[i], english[i] ? 0 : 1, c.switchDrawer.getDisplayedChild());
        }
        // The last search, changa, shows the English word it was added for.
        assertEquals("Kite", text(R.id.bottom_view));
    }

    @Test
    public void undoRedoWalk() {
        UndoRedoManager u = new UndoRedoManager();
        // Both spellings of water are inserted, yet only one water entry comes back, so padded or
        // differently cased repeats collapse into a single lower-cased entry.
        for (String word : new String[] {" Water ", "water", "good", "book"}) {
            u.insertWord(word);
        }
        // Each prev call moves one entry older, from the newest; past the oldest it returns null.
        assertEquals(asList("book", "good", "water", null), asList(u.prev(), u.prev(), u.prev(), u.prev()));
        assertEquals(asList("water", "good"), asList(u.next(), u.next()));

        // Inserting after going back compares with the newest entry and moves the cursor there.
        u.insertWord("BOOK");
        // BOOK matches the newest entry, so nothing is added, but the cursor moves past the
        // newest: next returns null and prev returns book.
        assertEquals(asList(null, "book"), asList(u.next(), u.prev()));
        u.insertWord("milk");
        // milk becomes the newest entry, and the walk back runs milk, book, good.
        assertEquals(asList(null, "milk", "book", "good"), asList(u.next(), u.prev(), u.prev(), u.prev()));
    }
}
