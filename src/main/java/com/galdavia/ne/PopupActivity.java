/*
 * Builds a one-shot lookup card. onCreate reads the text from the clipboard or from the intent's
 * EXTRA_TEXT, queries a DatabaseAccessor that it opens and closes itself, and fills the word,
 * phonetics and meaning views. The text is kept in a field because the Open button's listener runs
 * later and hands that same text to DictionaryActivity. All setup runs in one try, so a failure
 * leaves the remaining views unset and goes to Utils.show.
 */
package com.galdavia.ne;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zalnotor.database.DatabaseAccessor;
import com.zalnotor.utils.Utils;

import java.util.List;

/**
 * A small dialog over other apps with the meaning of the text that the services send: the copied
 * text (ACTION_SEND), or the clipboard's text for the floating icon's tap (the clipboard_popup
 * action). Open in app looks the text up in DictionaryActivity.
 */
public class PopupActivity extends Activity {

    public String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.popup);
            // Anything other than the clipboard action, including an intent with no action, is
            // read from EXTRA_TEXT; either way, text can be null.
            if (DictionaryActivity.ACTION_CLIPBOARD_POPUP.equals(getIntent().getAction())) {
                text = Utils.getClipboardText((ClipboardManager) getSystemService(CLIPBOARD_SERVICE), this,
                        PreferenceManager.getDefaultSharedPreferences(this), true);
            } else {
                text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            }
            String meaning = null;
            String phonetics = null;
            // With null text no database is opened: the word view gets null and the meaning view
            // shows the not-found message.
            if (text != null) {
                DatabaseAccessor databaseAccessor = new DatabaseAccessor(this);
                // An English word gives its Nepali meaning and phonetics; a Nepali word gives its
                // English words.
                String[] data = databaseAccessor.getDataFromWord(text, true, false, false, false);
                if (data != null) {
                    meaning = data[1];
                    phonetics = data[2];
                } else {
                    // Used only when the first lookup returns null. An empty list leaves meaning
                    // null, while ["cat", "kitten"] joins to "cat, kitten".
                    List<String> englishWords = databaseAccessor.searchEnglishFromOtherWords(text);
                    if (englishWords.size() > 0) {
                        meaning = TextUtils.join(", ", englishWords);
                    }
                }
                databaseAccessor.close();
            }
            ((TextView) findViewById(R.id.popup_word)).setText(text);
            TextView phoneticsView = (TextView) findViewById(R.id.popup_phonetics);
            // An empty phonetics string is hidden just like a missing one.
            if (phonetics != null && phonetics.length() > 0) {
                phoneticsView.setText(phonetics);
            } else {
                phoneticsView.setVisibility(View.GONE);
            }
            TextView meaningView = (TextView) findViewById(R.id.popup_meaning);
            if (meaning != null) {
                // The asset typeface is loaded only for a found meaning; the not-found message
                // keeps the default font.
                meaningView.setTypeface(Typeface.createFromAsset(getAssets(), "typeface.ttf"));
                meaningView.setText(meaning);
            } else {
                meaningView.setText(R.string.message_no_word_found);
            }
            findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.popup_open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(PopupActivity.this, DictionaryActivity.class);
                        // Sending ACTION_SEND with EXTRA_TEXT makes
                        // DictionaryActivity.handleIntent look the text up on its search tab;
                        // handleIntent ignores null or blank text.
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // finish then removes the popup, leaving only the main screen.
                        finish();
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
        } catch (Exception e) {
            Utils.show(e);
        }
    }
}
