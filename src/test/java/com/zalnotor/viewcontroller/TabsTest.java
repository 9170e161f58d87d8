/*
 * Drives the dictionary activity's favorites, history, games, settings and add-words tabs under
 * Robolectric by clicking views and broadcasting searches, then checks what each tab's top
 * controller shows and what the database holds. Each test gets a fresh activity from setUp, and db
 * is that activity's own accessor, so rows written through it show up when a tab later loads its
 * list. The view helpers look views up through the controller on top of a tab's stack, so call
 * them only after the navigation that pushes the expected screen. Call idle() after any action
 * that starts a background load, before asserting.
 */
package com.zalnotor.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.custom.tab.AbstractViewController;
import com.galdavia.ne.DictionaryActivity;
import com.galdavia.ne.R;
import com.zalnotor.database.DatabaseAccessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The favorites (study plan), history, games, settings and add-words tabs, used as a user does. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private DictionaryActivity activity;
    private DatabaseAccessor db;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the tab root managers
        // and their controllers exist before any test touches them.
        activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        db = activity.getDatabaseAccessor();
    }

    /** Lets background loads finish and their results reach the main looper. */
    private static void idle() throws InterruptedException {
        // Fifty rounds of idling plus a 20 ms sleep give background threads about a second to post
        // their results; a single idle would only run what is already queued.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private AbstractViewController top(int tab) {
        // peek returns the last controller pushed on the tab, so after a menu button opens the
        // study plan this is the plan screen, not the menu.
        return activity.tabRootManagers.get(tab).viewControllers.peek();
    }

    private TextView text(int tab, int id) {
        return (TextView) top(tab).findViewById(id);
    }

    /** Column `index` of each row of the tab's list, lower-cased. */
    private List<String> column(int tab, int index) {
        // Rows are read as String arrays from the adapter rather than from rendered views; the
        // cast fails if the adapter holds any other item type.
        ListAdapter adapter = ((ListView) top(tab).findViewById(R.id.list_view)).getAdapter();
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Lower-casing lets the expected lists ignore any capitalization the stored or
            // displayed words carry.
            words.add(((String[]) adapter.getItem(i))[index].toLowerCase());
        }
        return words;
    }

    private void tapRow(int tab, int position) throws InterruptedException {
        ListView listView = (ListView) top(tab).findViewById(R.id.list_view);
        // getView builds a fresh row with no convertView. performClick on that row only has an
        // effect if a listener is set on the row view itself, because the ListView's item-click
        // listener is not called this way.
        listView.getAdapter().getView(position, null, listView).performClick();
        idle();
    }

    private void addToStudyPlan(String word, long time) {
        // The first element of the word's data row is passed first, and time is the value the
        // newest-first ordering sorts on. For example, house at 1000 and water at 2000 list as
        // water, house.
        db.addToStudyPlan(db.getDataFromWord(word, false, false, false, false)[0], word, time);
    }

    private List<String> openStudyPlan(int menuEntryId) throws InterruptedException {
        // Tab 1 opens on the favorites menu; each menu entry pushes a study-plan controller with
        // its own ordering, which the instanceof check confirms.
        activity.setCurrentTab(1);
        top(1).findViewById(menuEntryId).performClick();
        idle();
        assertTrue(top(1) instanceof StudyPlanViewController);
        // Column 1 of a plan row is the word itself.
        return column(1, 1);
    }

    private void search(String word) throws InterruptedException {
        // The search goes through the same broadcast the app sends, so the search tab looks the
        // word up and history records it.
        activity.sendBroadcastMessage("BROADCAST_SEARCH_KEY", word);
        idle();
    }

    @Test
    public void studyPlanListsEachOrderingAndATapSearchesTheWord() throws Exception {
        addToStudyPlan("house", 1000);
        addToStudyPlan("water", 2000);
        assertEquals(Arrays.asList("water", "house"), openStudyPlan(R.id.button_newest_first));
        // Back pops the plan controller, so the menu is on top again and the next ordering can be
        // opened.
        activity.onBackPressed();
        assertTrue(top(1) instanceof FavoritesMenuViewController);
        assertEquals(Arrays.asList("house", "water"), openStudyPlan(R.id.button_a_to_z));

        // In A-to-Z order row 1 is water; tapping it switches to tab 0 and puts the word into the
        // search field.
        tapRow(1, 1);
        assertEquals(0, activity.getCurrentTab());
        assertEquals("water", text(0, R.id.input_text_view).getText().toString().toLowerCase());
    }

    @Test
    public void studyPlanSelectsAllSharesAndDeletesAfterConfirming() throws Exception {
        addToStudyPlan("water", 1000);
        openStudyPlan(R.id.button_newest_first);
        // Select-all, then share, produces a chooser that wraps an ACTION_SEND whose text begins
        // with "word:".
        top(1).findViewById(R.id.check_box_all).performClick();
        top(1).findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).toLowerCase().startsWith("water:"));

        top(1).findViewById(R.id.button_delete).performClick();
        // The first positive button confirms the delete dialog; the database check then shows the
        // plan is empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(db.getStudyPlanWidthWord(DatabaseAccessor.ORDER_NEWEST_FIRST).isEmpty());
        // The emptied plan says so; OK goes back to the menu.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(top(1) instanceof FavoritesMenuViewController);
    }

    @Test
    public void historyListsLookupsNewestFirstAndReloadsAfterATapSearches() throws Exception {
        search("water");
        search("house");
        activity.setCurrentTab(2);
        idle();
        // Only the first two rows are compared; history is newest first, so house, searched last,
        // leads.
        assertEquals(Arrays.asList("house", "water"), column(2, 0).subList(0, 2));

        // Row 1 is water; tapping it searches water again, so after the tab reloads water is the
        // newest row.
        tapRow(2, 1);
        assertEquals(0, activity.getCurrentTab());
        assertEquals("water", text(0, R.id.input_text_view).getText().toString().toLowerCase());
        activity.setCurrentTab(2);
        idle();
        assertEquals("water", column(2, 0).get(0));
    }

    /** Picks a wrong option (right == false) or the right one, and checks the result. */
    private void pick(boolean right) {
        // Element 1 of the word's data row is its meaning, and it identifies which option button
        // is the right one.
        String meaning = db.getDataFromWord(text(3, R.id.word_view).getText().toString(), false, false, false, false)[1];
        for (int id : GamesViewController.OPTION_IDS) {
            Button button = (Button) top(3).findViewById(id);
            // The first button whose text-equals-meaning test matches the wanted outcome is
            // clicked, and the loop stops after that one click.
            if (button.getText().toString().equals(meaning) == right) {
                button.performClick();
                break;
            }
        }
        String result = text(3, R.id.result_view).getText().toString();
        // The result text doubles as the failure message, so a wrong prefix shows what was
        // displayed.
        assertTrue(result, result.startsWith(activity.getString(right ? R.string.games_right : R.string.games_wrong)));
        assertTrue(result.contains(meaning));
    }

    @Test
    public void quizRoundCanBeLostThenWon() {
        activity.setCurrentTab(3);
        pick(false);
        // After a pick the option buttons are disabled; Next clears the result and deals a new
        // round that can be won.
        assertFalse(top(3).findViewById(R.id.button_option_1).isEnabled());
        top(3).findViewById(R.id.button_next).performClick();
        assertEquals("", text(3, R.id.result_view).getText().toString());
        pick(true);
    }

    @Test
    public void settingsTurnAutoSearchOffAndSetFontSizes() {
        AutoCompleteTextView input = (AutoCompleteTextView) text(0, R.id.input_text_view);
        TextView output = text(0, R.id.output_view);
        input.setText("wat");
        // With auto search on, which is the default, typing a prefix fills the drop-down adapter.
        assertTrue(input.getAdapter().getCount() > 0);
        input.setText("");

        activity.setCurrentTab(4);
        // The switch starts on, so one click stores false under the key read below; after that,
        // typing gives no suggestions.
        top(4).findViewById(R.id.switch_auto_search).performClick();
        assertFalse(activity.sharedPreferences.getBoolean("KEY_AUTO_SEARCH_ON_OFF", true));
        input.setText("wat");
        assertEquals(0, input.getAdapter().getCount());

        float english = input.getTextSize();
        float other = output.getTextSize();
        ((SeekBar) top(4).findViewById(R.id.seek_bar_font_english)).setProgress(150); // 200 percent
        ((SeekBar) top(4).findViewById(R.id.seek_bar_font_other)).setProgress(0); // 50 percent
        // A tolerance of half a pixel absorbs rounding. The English seek bar at 150 scales the
        // size to 200 percent, and the other seek bar at 0 scales it to 50 percent.
        assertEquals(english * 2, input.getTextSize(), 0.5f);
        assertEquals(other / 2, output.getTextSize(), 0.5f);
    }

    @Test
    public void addedWordIsFoundAndLookedUpAndEmptyOrExistingWordsAreRefused() throws Exception {
        activity.setCurrentTab(5);
        TextView english = text(5, R.id.edit_text_english);
        TextView meaning = text(5, R.id.edit_text_meaning);
        english.setText("quokka");
        top(5).findViewById(R.id.button_add).performClick();
        // With the meaning left empty, the add is refused with the fields-required message.
        assertEquals(activity.getString(R.string.add_words_message_fields_required), ShadowToast.getTextOfLatestToast());

        meaning.setText("क्वोक्का");
        top(5).findViewById(R.id.button_add).performClick();
        assertEquals(activity.getString(R.string.add_words_message_added), ShadowToast.getTextOfLatestToast());
        // A successful add clears the English field and stores the pair, which the database read
        // confirms.
        assertEquals("", english.getText().toString());
        assertEquals("क्वोक्का", db.getDataFromWord("quokka", false, false, false, false)[1]);

        english.setText("water");
        meaning.setText("पानी");
        top(5).findViewById(R.id.button_add).performClick();
        // A word already in the dictionary is refused with the exists message, even with a meaning
        // filled in.
        assertEquals(activity.getString(R.string.add_words_message_exists), ShadowToast.getTextOfLatestToast());

        activity.setCurrentTab(0);
        search("quokka");
        // The added word is found by an ordinary search on tab 0.
        assertEquals("क्वोक्का", text(0, R.id.output_view).getText().toString());
    }
}
