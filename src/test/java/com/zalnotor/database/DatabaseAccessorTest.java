/*
 * Tests the database accessor that a fully set up DictionaryActivity opens, against the dictionary
 * data bundled with the app. setUp() builds a new activity and takes its accessor for each test,
 * and tearDown() closes it. The tests cover English and Nepali lookups, lookups of several words
 * at once, prefix suggestions, unknown words, words added by the user, random words, the study
 * plan and the history. Many tests use the serial in column 0 of a lookup as the key that ties the
 * study plan and history rows back to the word.
 */
package com.zalnotor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdavia.ne.DictionaryActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessorTest {

    public DatabaseAccessor db;

    @Before
    public void setUp() {
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        // Each test works on the accessor of its own newly built activity.
        db = activity.getDatabaseAccessor();
    }

    @After
    public void tearDown() {
        // Closing it after each test lets the next test's activity open the database again.
        db.close();
    }

    /** One column of every row. */
    public static List<String> column(List<String[]> rows, int index) {
        List<String> values = new ArrayList<String>();
        for (String[] row : rows) {
            values.add(row[index]);
        }
        return values;
    }

    @Test
    public void englishLookupGivesMeaningPhoneticsGroupsAndTheAskedExtras() throws Exception {
        // Case and surrounding spaces are ignored when matching.
        assertTrue(db.isEnglishWord(" Water "));
        // The four flags fill extra indexes: with all set, index 2 holds phonetics and 4 to 6 hold
        // more data; with all cleared those are null, while the serial at 0, the meaning at 1 and
        // the groups at 3 are still given.
        String[] water = db.getDataFromWord("WATER", true, true, true, true);
        assertEquals("पानी", water[1]);
        assertEquals("/ˈwɔːtər/", water[2]);
        // Groups are a JSON array of [number, [words…]] pairs; water's first group has number 1
        // and its second has number 2.
        JSONArray groups = new JSONArray(water[3]);
        assertEquals(1, groups.getJSONArray(0).getInt(0));
        assertEquals("[\"पानी\",\"\"]", groups.getJSONArray(0).getJSONArray(1).toString());
        assertEquals(2, groups.getJSONArray(1).getInt(0));

        String[] good = db.getDataFromWord("good", true, true, true, true);
        assertEquals("bad", new JSONArray(good[4]).getString(0));
        assertTrue(good[5].length() > 0);
        assertTrue(new JSONArray(good[6]).length() > 0);
        assertEquals(Arrays.asList(good[0], "राम्रो", null, good[3], null, null, null), Arrays.asList(db.getDataFromWord("good", false, false, false, false)));
    }

    @Test
    public void nepaliLookupPointsToItsEnglishWords() throws Exception {
        assertTrue(db.isOtherWord("पानी"));
        // A Nepali lookup gives the serial and the spelling of its English word, so the serial
        // matches water's own.
        String[] pani = db.getDataFromOtherWord("पानी", false, true);
        assertEquals(db.getDataFromWord("water", false, false, false, false)[0], pani[0]);
        assertEquals("water", pani[1]);
        assertEquals("water", db.getEnglisWordFromSerial(pani[0]));
        assertEquals("जल", new JSONArray(pani[3]).getJSONArray(0).getJSONArray(1).getString(0));
        assertEquals(Arrays.asList("water"), db.searchEnglishFromOtherWords("पानी"));
        // A Nepali word with several English words lists them all, in the order given here.
        assertEquals(Arrays.asList("house", "home"), db.searchEnglishFromOtherWords("घर"));
        assertEquals("bad", new JSONArray(db.getDataFromOtherWord("राम्रो", false, true)[4]).getString(0));
    }

    @Test
    public void phraseGivesOneListPerKnownWord() {
        // The unknown XYZZY is left out, so two lists come back for three words; each starts with
        // the lowercased English word, followed by its Nepali words.
        List<List<String>> english = db.getDataFromWords(new String[] {"GOOD", "XYZZY", "WATER"}, true);
        assertEquals(2, english.size());
        assertEquals(Arrays.asList("good", "राम्रो", "असल"), english.get(0));
        assertEquals(Arrays.asList("water", "पानी", "जल", "पानी हाल्नु"), english.get(1));

        // With false the words are read as Nepali: each list holds the Nepali word, then its
        // English word.
        List<List<String>> nepali = db.getDataFromWords("राम्रो पानी".split(" "), false);
        assertEquals(Arrays.asList(Arrays.asList("राम्रो", "good"), Arrays.asList("पानी", "water")), nepali);
    }

    @Test
    public void suggestionsStartWithThePrefixInOrderUpToTheLimit() {
        List<String> words = new ArrayList<String>();
        // The prefix matches case-insensitively and results are in alphabetical order; only 6
        // words start with b, under the limit of 10.
        db.searchEnglishWords("B", 10, words, true);
        assertEquals(Arrays.asList("bad", "beautiful", "big", "bird", "book", "but"), words);
        words.clear();
        // A limit of 2 keeps the first two in that order.
        db.searchEnglishWords("b", 2, words, true);
        assertEquals(Arrays.asList("bad", "beautiful"), words);
        words.clear();
        // A "%" prefix gives nothing, so it does not match every word as a LIKE wildcard would.
        db.searchEnglishWords("%", 10, words, true);
        assertTrue(words.isEmpty());

        assertEquals(Arrays.asList("पानी", "पानी हाल्नु"), db.searchOtherWords("पानी", 10, true));
        // Words under both prefixes come back together in sorted order, so "चा" words come before
        // "चि" words.
        assertEquals(Arrays.asList("चामल", "चिसो"), db.searchOtherWords("चि", "चा", 10, true));
    }

    @Test
    public void unknownWordGivesNullOrEmpty() {
        assertFalse(db.isEnglishWord("xyzzy"));
        assertFalse(db.isOtherWord("xyzzy"));
        assertNull(db.getDataFromWord("xyzzy", true, true, true, true));
        assertNull(db.getDataFromOtherWord("xyzzy", true, true));
        assertTrue(db.searchEnglishFromOtherWords("xyzzy").isEmpty());
        assertNull(db.getEnglisWordFromSerial("99999"));
    }

    @Test
    public void addedWordIsFoundButHiddenFromSuggestionsUnlessAsked() {
        // The word is trimmed but keeps its case; a second add of the same word in another case
        // returns false and leaves the first meaning.
        assertTrue(db.addWord(" Kettle ", "केतली"));
        assertFalse(db.addWord("KETTLE", "अरू"));
        assertEquals("केतली", db.getDataFromWord("kettle", false, false, false, false)[1]);
        assertTrue(db.isOtherWord("केतली"));
        assertEquals("Kettle", db.getDataFromOtherWord("केतली", false, false)[1]);
        assertEquals(Arrays.asList("Kettle"), db.searchEnglishFromOtherWords("केतली"));

        List<String> words = new ArrayList<String>();
        // With the last flag false, added words are left out of suggestions; with true they are
        // included.
        db.searchEnglishWords("ke", 10, words, false);
        assertTrue(words.isEmpty());
        db.searchEnglishWords("ke", 10, words, true);
        assertEquals(Arrays.asList("Kettle"), words);
        assertTrue(db.searchOtherWords("केत", 10, false).isEmpty());
        assertEquals(Arrays.asList("केतली"), db.searchOtherWords("केत", 10, true));

        // Asking for 1000 gives 60 words, none repeated and none of them the added word.
        List<String> random = column(db.getRandomWords(1000), 0);
        assertEquals(60, random.size());
        assertFalse(random.contains("Kettle"));
        assertEquals(60, new HashSet<String>(random).size());
        assertEquals(4, db.getRandomWords(4).size());
    }

    @Test
    public void studyPlanRoundTripAndOrdering() {
        String water = db.getDataFromWord("water", false, false, false, false)[0];
        String book = db.getDataFromWord("book", false, false, false, false)[0];
        // The study plan stores the serial, a spelling and a time; जल is added through its own
        // serial, which is water's.
        db.addToStudyPlan(water, "Water", 1000);
        db.addToStudyPlan(book, "book", 3000);
        db.addToStudyPlanOther(db.getDataFromOtherWord("जल", false, false)[0], "जल", 2000);
        assertTrue(db.isInStudyPlan("WATER"));
        assertTrue(db.isInStudyPlanOther("जल"));
        assertFalse(db.isInStudyPlanOther("पानी"));

        List<String[]> newest = db.getStudyPlanWidthWord(DatabaseAccessor.ORDER_NEWEST_FIRST);
        // Newest first orders by time: 3000, 2000, 1000. Column 1 reads "water" although "Water"
        // was passed, and column 2 gives the first Nepali meaning, or the Nepali word itself for
        // the other-language row.
        assertEquals(Arrays.asList("book", "water", "water"), column(newest, 1));
        assertEquals(Arrays.asList("किताब", "जल", "पानी"), column(newest, 2));
        assertEquals(Arrays.asList("3000", "2000", "1000"), column(newest, 3));
        // An unknown order gives the same rows as newest first.
        assertEquals(column(newest, 0), column(db.getStudyPlanWidthWord("unknown"), 0));
        db.addToStudyPlan(db.getDataFromWord("and", false, false, false, false)[0], "and", 4000);
        assertEquals(Arrays.asList("and", "book", "water", "water"), column(db.getStudyPlanWidthWord(DatabaseAccessor.ORDER_A_TO_Z), 1));

        db.removeFromStudyPlan(water);
        assertFalse(db.isInStudyPlan("water"));
        assertTrue(db.isInStudyPlanOther("जल"));
        // The other-language row is removed by the serial of its English word.
        db.removeFromStudyPlanOther(water);
        assertFalse(db.isInStudyPlanOther("जल"));
        // Passing the list of all remaining serials empties the plan.
        db.removeFromStudyPlan(column(db.getStudyPlanWidthWord(DatabaseAccessor.ORDER_A_TO_Z), 0));
        assertTrue(db.getStudyPlanWidthWord(DatabaseAccessor.ORDER_NEWEST_FIRST).isEmpty());
    }

    @Test
    public void historyKeepsTheNewestMaxAndMovesARepeatedWordToTheTop() {
        String water = db.getDataFromWord("water", false, false, false, false)[0];
        // The last argument is the maximum number of history rows kept; the third is the time used
        // for ordering.
        db.addToHistory(water, "water", 1, 3);
        db.addToHistoryOther(water, "पानी", 2, 3);
        db.addToHistory(db.getDataFromWord("good", false, false, false, false)[0], "good", 3, 3);
        db.addToHistory(water, "Water", 4, 3);
        List<String[]> history = db.getHistoryWidthWord();
        // Adding water again at time 4 replaces its earlier English row and keeps the passed
        // "Water", while the Nepali row under the same serial stays separate.
        assertEquals(Arrays.asList("Water", "good", "पानी"), column(history, 1));
        assertEquals(Arrays.asList("पानी", "राम्रो", "water"), column(history, 2));
        assertEquals(Arrays.asList("4", "3", "2"), column(history, 3));

        db.addToHistory(db.getDataFromWord("book", false, false, false, false)[0], "book", 5, 3);
        // A fourth row over the maximum of 3 drops the oldest, पानी at time 2.
        assertEquals(Arrays.asList("book", "Water", "good"), column(db.getHistoryWidthWord(), 1));
    }
}
