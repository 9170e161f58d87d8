package com.zalnotor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.zalnotor.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dictionary database. Table english holds the English entries, table other the Nepali
 * headwords: each points through serial to its main English entry, and other_english links it to
 * every English word it means. Both come from assets/dictionary.json when the database file is
 * created. The study plan, the history and the user's own words (added = 1) live in the same file.
 * Every value reaches SQL as a bound parameter.
 */
public class DatabaseAccessor extends SQLiteOpenHelper {

    /** Orderings that getStudyPlanWidthWord takes; the study plan tab offers one entry per constant. */
    public static final String ORDER_NEWEST_FIRST = "NEWEST_FIRST";
    /**
     * Any other value, null included, makes getStudyPlanWidthWord sort newest first.
     */
    public static final String ORDER_A_TO_Z = "A_TO_Z";

    /** English words, and the words kept in history and study plan, compare without case. */
    private static final String[] SCHEMA = {
            "CREATE TABLE english (id INTEGER PRIMARY KEY, word TEXT COLLATE NOCASE UNIQUE, meaning TEXT, phonetics TEXT, groups TEXT,"
                    + " antonyms TEXT, example TEXT, definitions TEXT, added INTEGER)",
            "CREATE TABLE other (word TEXT PRIMARY KEY, serial INTEGER, phonetics TEXT, groups TEXT, antonyms TEXT, added INTEGER)",
            "CREATE TABLE other_english (other_word TEXT, english_word TEXT COLLATE NOCASE)",
            "CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, entry_key INTEGER, word TEXT COLLATE NOCASE, is_other INTEGER, time INTEGER)",
            "CREATE TABLE study_plan (id INTEGER PRIMARY KEY AUTOINCREMENT, entry_key INTEGER, word TEXT COLLATE NOCASE, is_other INTEGER, time INTEGER)"};

    /**
     * Values bind by position: word, meaning, phonetics, groups, antonyms, example, definitions,
     * then added.
     */
    private static final String INSERT_ENGLISH = "INSERT INTO english (word, meaning, phonetics, groups, antonyms, example, definitions, added)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * serial is the id of the headword's main English entry, given as text.
     */
    private static final String INSERT_OTHER = "INSERT INTO other (word, serial, phonetics, groups, antonyms, added) VALUES (?, ?, ?, ?, ?, ?)";
    private static final String INSERT_LINK = "INSERT INTO other_english (other_word, english_word) VALUES (?, ?)";

    private final Context context;

    public DatabaseAccessor(Context context) {
        // Raising the version runs onUpgrade, which changes nothing, so existing files keep this
        // schema.
        super(context, "dictionary.db", null, 1);
        this.context = context;
    }

    /**
     * Creates the tables and loads the sample data. SQLiteOpenHelper runs this inside one
     * transaction, so a failed load is thrown, rolls everything back, and the next open tries again
     * instead of keeping an empty dictionary.
     *
     * The asset holds "english": [word, meaning, phonetics, groups, antonyms, example, definitions]
     * and "other": [word, [English words, main first], phonetics, groups, antonyms].
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }

        try {
            InputStream in = context.getAssets().open("dictionary.json");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream; with a non-empty buffer it never
                // returns 0.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }

            // Decoding only after all bytes are in keeps a multi-byte UTF-8 character from being
            // split at a buffer edge.
            JSONObject data = new JSONObject(bytes.toString("UTF-8"));
            // Maps each English word to its new row id as text, for the headwords' serial. The
            // lookup is exact, case included, though the column compares without case. A main word
            // spelled differently leaves serial NULL.
            Map<String, String> ids = new HashMap<String, String>();
            JSONArray english = data.getJSONArray("english");
            for (int i = 0; i < english.length(); i++) {
                JSONArray entry = english.getJSONArray(i);
                // Seven values from the asset, plus added = 0, which marks dictionary entries
                // apart from the user's.
                String[] values = new String[8];
                for (int j = 0; j < 7; j++) {
                    values[j] = text(entry, j);
                }
                values[7] = "0";
                // Two English words that are equal without case break the UNIQUE constraint. The
                // insert then throws and the whole load rolls back.
                ids.put(values[0], String.valueOf(insert(db, INSERT_ENGLISH, values)));
            }

            JSONArray other = data.getJSONArray("other");
            for (int i = 0; i < other.length(); i++) {
                JSONArray entry = other.getJSONArray(i);
                JSONArray words = entry.getJSONArray(1);
                // The first English word of the list is the main one and becomes serial. A
                // repeated Nepali word breaks the primary key and fails the load.
                insert(db, INSERT_OTHER, entry.getString(0), ids.get(words.getString(0)), text(entry, 2), text(entry, 3), text(entry, 4), "0");
                // Links go in list order, so rowid order later gives the main English word first.
                for (int j = 0; j < words.length(); j++) {
                    insert(db, INSERT_LINK, entry.getString(0), words.getString(j));
                }
            }
        } catch (Exception e) {
            // onCreate cannot throw checked exceptions; the unchecked wrapper still aborts the
            // open and its transaction.
            throw new RuntimeException(e);
        }
    }

    /** Version 1 is the only schema so far. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The value at index as text (arrays as JSON), or null for a JSON null. */
    private static String text(JSONArray array, int index) throws Exception {
        // Numbers become their decimal text and nested arrays their JSON text.
        return array.isNull(index) ? null : array.get(index).toString();
    }

    /** Runs a parameterised INSERT and returns the new row id; a null value binds SQL NULL. */
    private static long insert(SQLiteDatabase db, String sql, String... values) {
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null) {
                    statement.bindNull(i + 1);
                } else {
                    // Every value is bound as text. By SQLite type affinity, INTEGER columns store
                    // numeric text such as "1" or an id as an integer.
                    statement.bindString(i + 1, values[i]);
                }
            }
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /** Every row of a query, each column as text. */
    private List<String[]> rows(String sql, String... args) {
        List<String[]> rows = new ArrayList<String[]>();
        // The first call creates the file, which runs onCreate.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // SQL NULL comes back as null, and numbers as their text.
                    row[i] = cursor.getString(i);
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** The first row of a query, or null. */
    private String[] row(String sql, String... args) {
        List<String[]> rows = rows(sql, args);
        // All rows are read; callers here query by a unique key or only test existence.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first column of every row. */
    private List<String> column(String sql, String... args) {
        List<String> values = new ArrayList<String>();
        for (String[] row : rows(sql, args)) {
            values.add(row[0]);
        }
        return values;
    }

    /** A LIKE pattern for words starting with prefix; % _ and \ in it match only themselves. */
    private static String startsWith(String prefix) {
        // Backslash is escaped first, or the escapes added for % and _ would be doubled too.
        // Example: "a_b" becomes "a\_b%".
        return prefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }

    public boolean isEnglishWord(String word) {
        try {
            // NOCASE folds only ASCII letters, so "Apple" finds "apple" but other scripts match
            // exactly.
            return row("SELECT 1 FROM english WHERE word = ?", word.trim()) != null;
        } catch (Exception e) {
            Utils.show(e);
        }
        return false;
    }

    public boolean isOtherWord(String word) {
        try {
            return row("SELECT 1 FROM other WHERE word = ?", word.trim()) != null;
        } catch (Exception e) {
            Utils.show(e);
        }
        return false;
    }

    /** "added <= ?" with 1 lets the user's words through, with 0 keeps them out. */
    public void searchEnglishWords(String prefix, int limit, List<String> out, boolean showAdded) {
        try {
            // ORDER BY follows the column's NOCASE collation. In SQLite a negative limit means no
            // limit.
            out.addAll(column("SELECT word FROM english WHERE word LIKE ? ESCAPE '\\' AND added <= ? ORDER BY word LIMIT ?",
                    startsWith(prefix), showAdded ? "1" : "0", String.valueOf(limit)));
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public List<String> searchOtherWords(String value, int limit, boolean showAdded) {
        return searchOtherWords(value, value, limit, showAdded);
    }

    /** Nepali headwords that begin with value or with its formatted form. */
    public List<String> searchOtherWords(String value, String formatted, int limit, boolean showAdded) {
        try {
            // other.word has no NOCASE collation, so results sort in plain code point order.
            return column("SELECT word FROM other WHERE (word LIKE ? ESCAPE '\\' OR word LIKE ? ESCAPE '\\') AND added <= ? ORDER BY word LIMIT ?",
                    startsWith(value), startsWith(formatted), showAdded ? "1" : "0", String.valueOf(limit));
        } catch (Exception e) {
            Utils.show(e);
        }
        return new ArrayList<String>();
    }

    /**
     * [0] id, [1] main Nepali meaning, [2] phonetics, [3] groups JSON, [4] antonyms JSON, [5]
     * example, [6] definitions JSON; [2], [4], [5] and [6] only when their flag is set.
     */
    public String[] getDataFromWord(String word, boolean phonetics, boolean antonyms, boolean example, boolean definitions) {
        try {
            String[] data = row("SELECT id, meaning, phonetics, groups, antonyms, example, definitions FROM english WHERE word = ?", word.trim());
            if (data != null) {
                data[2] = phonetics ? data[2] : null;
                data[4] = antonyms ? data[4] : null;
                data[5] = example ? data[5] : null;
                data[6] = definitions ? data[6] : null;
            }
            return data;
        } catch (Exception e) {
            Utils.show(e);
        }
        return null;
    }

    /** [0] the main English entry's id, [1] its word, [2] phonetics, [3] groups JSON, [4] antonyms JSON. */
    public String[] getDataFromOtherWord(String word, boolean phonetics, boolean antonyms) {
        try {
            // The two NULLs pad the row to getDataFromWord's seven columns so the indexes agree.
            // The inner join finds no row for a headword whose serial matches no English id.
            String[] data = row("SELECT o.serial, e.word, o.phonetics, o.groups, o.antonyms, NULL, NULL FROM other o JOIN english e ON e.id = o.serial"
                    + " WHERE o.word = ?", word.trim());
            if (data != null) {
                data[2] = phonetics ? data[2] : null;
                data[4] = antonyms ? data[4] : null;
            }
            return data;
        } catch (Exception e) {
            Utils.show(e);
        }
        return null;
    }

    public List<String> searchEnglishFromOtherWords(String word) {
        try {
            // rowid order is insertion order: the asset's list order with the main English word
            // first, then any user-added links.
            return column("SELECT english_word FROM other_english WHERE other_word = ? ORDER BY rowid", word.trim());
        } catch (Exception e) {
            Utils.show(e);
        }
        return new ArrayList<String>();
    }

    public String getEnglisWordFromSerial(String key) {
        try {
            String[] data = row("SELECT word FROM english WHERE id = ?", key);
            return data == null ? null : data[0];
        } catch (Exception e) {
            Utils.show(e);
        }
        return null;
    }

    /**
     * One list per known word of a phrase: the stored headword, then its meanings in the other
     * language (main meaning first for English). The caller doubles single quotes; values are
     * bound here, so they are undone.
     */
    public List<List<String>> getDataFromWords(String[] words, boolean isEnglish) {
        List<List<String>> result = new ArrayList<List<String>>();
        try {
            for (String word : words) {
                word = word.replace("''", "'").trim();
                String[] entry = isEnglish ? row("SELECT word, meaning FROM english WHERE word = ?", word) : row("SELECT word FROM other WHERE word = ?", word);
                if (entry != null) {
                    // Arrays.asList is fixed-size; the copy lets meanings be appended.
                    List<String> parts = new ArrayList<String>(Arrays.asList(entry));
                    List<String> meanings = isEnglish ? column("SELECT other_word FROM other_english WHERE english_word = ? ORDER BY rowid", word)
                            : searchEnglishFromOtherWords(word);
                    for (String meaning : meanings) {
                        // Skips repeats, such as the main meaning already taken from the english
                        // row.
                        if (!parts.contains(meaning)) {
                            parts.add(meaning);
                        }
                    }
                    result.add(parts);
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return result;
    }

    public void addToHistory(String key, String word, long time, int max) {
        addToHistory(key, word, time, max, "0");
    }

    public void addToHistoryOther(String key, String word, long time, int max) {
        addToHistory(key, word, time, max, "1");
    }

    /** A word looked up again is moved to the newest place, not added twice; only the newest max entries stay. */
    private void addToHistory(String key, String word, long time, int max, String isOther) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Removing the old row first moves a repeated word to the newest place; the match
            // ignores case.
            db.delete("history", "word = ? AND is_other = ?", new String[] {word.trim(), isOther});
            insert(db, "INSERT INTO history (entry_key, word, is_other, time) VALUES (?, ?, ?, ?)", key, word.trim(), isOther, String.valueOf(time));
            // Ties in time keep the higher id. A max of 0 removes every row, the new one included;
            // a negative max keeps all.
            db.execSQL("DELETE FROM history WHERE id NOT IN (SELECT id FROM history ORDER BY time DESC, id DESC LIMIT ?)", new Object[] {max});
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /** Rows [id, word, meaning, epoch millis], newest first; a Nepali word's meaning is its English words. */
    public List<String[]> getHistoryWidthWord() {
        try {
            // Meaning is NULL for Nepali rows, and also for English rows whose entry is gone or
            // has no meaning. Those English words find no other_english rows and get an empty
            // text.
            List<String[]> history = rows("SELECT h.id, h.word, CASE h.is_other WHEN 0 THEN e.meaning END, h.time FROM history h"
                    + " LEFT JOIN english e ON e.id = h.entry_key ORDER BY h.time DESC, h.id DESC");
            for (String[] row : history) {
                if (row[2] == null) {
                    row[2] = TextUtils.join(", ", searchEnglishFromOtherWords(row[1]));
                }
            }
            return history;
        } catch (Exception e) {
            Utils.show(e);
        }
        return new ArrayList<String[]>();
    }

    public void addToStudyPlan(String key, String word, long time) {
        addToStudyPlan(key, word, time, "0");
    }

    public void addToStudyPlanOther(String key, String word, long time) {
        addToStudyPlan(key, word, time, "1");
    }

    private void addToStudyPlan(String key, String word, long time, String isOther) {
        try {
            // No constraint prevents duplicates; only this check does, and an existing row keeps
            // its first time.
            if (!isInStudyPlan(word, isOther)) {
                insert(getWritableDatabase(), "INSERT INTO study_plan (entry_key, word, is_other, time) VALUES (?, ?, ?, ?)", key, word.trim(), isOther,
                        String.valueOf(time));
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public boolean isInStudyPlan(String word) {
        return isInStudyPlan(word, "0");
    }

    public boolean isInStudyPlanOther(String word) {
        return isInStudyPlan(word, "1");
    }

    private boolean isInStudyPlan(String word, String isOther) {
        try {
            return row("SELECT 1 FROM study_plan WHERE word = ? AND is_other = ?", word.trim(), isOther) != null;
        } catch (Exception e) {
            Utils.show(e);
        }
        return false;
    }

    /** Removes the English rows of the entry key. */
    public void removeFromStudyPlan(String key) {
        removeFromStudyPlan(key, "0");
    }

    /** Removes the Nepali rows of the entry key, that is every Nepali word of that English entry. */
    public void removeFromStudyPlanOther(String key) {
        removeFromStudyPlan(key, "1");
    }

    private void removeFromStudyPlan(String key, String isOther) {
        try {
            getWritableDatabase().delete("study_plan", "entry_key = ? AND is_other = ?", new String[] {key, isOther});
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /** Removes study-plan rows by their row ids (getStudyPlanWidthWord's [0]). */
    public void removeFromStudyPlan(List<String> ids) {
        // Opening the database is outside the try, so a failure there reaches the caller, unlike
        // in the other methods.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // One transaction: a failing delete skips setTransactionSuccessful, and none of the
            // rows is removed.
            for (String id : ids) {
                db.delete("study_plan", "id = ?", new String[] {id});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.show(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rows [row id, English word, Nepali meaning, epoch millis]; a Nepali row gives the English word
     * of its entry and the Nepali word itself. Unknown orderings sort newest first.
     */
    public List<String[]> getStudyPlanWidthWord(String ordering) {
        try {
            // ordering only picks one of two fixed texts, so it never becomes part of the SQL.
            String orderBy = ORDER_A_TO_Z.equals(ordering) ? "e.word, s.time DESC" : "s.time DESC, s.id DESC";
            // The inner join leaves out rows whose entry_key matches no English entry.
            return rows("SELECT s.id, e.word, CASE s.is_other WHEN 1 THEN s.word ELSE e.meaning END, s.time FROM study_plan s"
                    + " JOIN english e ON e.id = s.entry_key ORDER BY " + orderBy);
        } catch (Exception e) {
            Utils.show(e);
        }
        return new ArrayList<String[]>();
    }

    /**
     * Adds the user's own English word with its Nepali meaning, marked as added. The meaning
     * becomes a Nepali headword too unless it is one already. False when the English word exists.
     */
    public boolean addWord(String english, String meaning) {
        try {
            english = english.trim();
            meaning = meaning.trim();
            // The check ignores case, so "Apple" is refused when "apple" exists.
            if (isEnglishWord(english)) {
                return false;
            }

            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                long id = insert(db, INSERT_ENGLISH, english, meaning, null, null, null, null, null, "1");
                // An existing headword keeps its serial pointing at its own main entry; the new
                // word reaches it only through the link.
                if (!isOtherWord(meaning)) {
                    insert(db, INSERT_OTHER, meaning, String.valueOf(id), null, null, null, "1");
                }
                insert(db, INSERT_LINK, meaning, english);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return true;
        } catch (Exception e) {
            Utils.show(e);
        }
        return false;
    }

    /** Up to count distinct random entries of the dictionary itself, each [English word, main Nepali meaning]. */
    public List<String[]> getRandomWords(int count) {
        try {
            // Each row comes back at most once, so fewer than count are returned when the
            // dictionary is smaller.
            return rows("SELECT word, meaning FROM english WHERE added = 0 ORDER BY RANDOM() LIMIT ?", String.valueOf(count));
        } catch (Exception e) {
            Utils.show(e);
        }
        return new ArrayList<String[]>();
    }
}
