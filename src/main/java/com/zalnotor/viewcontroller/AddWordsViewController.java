/*
 * Screen for adding a word pair: the constructor inflates add_words, gives the meaning field the
 * activity's target-language typeface, applies the activity's edit-text settings to both fields
 * and wires the Add button to addWord. addWord trims both inputs and passes them to the activity's
 * database accessor, and a toast reports the outcome.
 */
package com.zalnotor.viewcontroller;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.ne.DictionaryActivity;
import com.galdavia.ne.R;

/**
 * Adds the user's own English word and Nepali meaning to the dictionary; it is then looked up like
 * any other word.
 */
public class AddWordsViewController extends AbstractViewController {
	public DictionaryActivity dictionaryActivity;
	public EditText englishEditText;
	public EditText meaningEditText;

	public AddWordsViewController(final AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.add_words);
		try {
			// This screen works only in a DictionaryActivity; the typeface, field settings and
			// database all come from it.
			dictionaryActivity = (DictionaryActivity) getActivity();
			englishEditText = (EditText) findViewById(R.id.edit_text_english);
			meaningEditText = (EditText) findViewById(R.id.edit_text_meaning);
			meaningEditText.setTypeface(dictionaryActivity.getToTypeface());
			dictionaryActivity.setEditTextProperties(englishEditText);
			dictionaryActivity.setEditTextProperties(meaningEditText);

			findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					addWord();
				}
			});
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Both fields are required; the accessor refuses an English word that it has already.
	 */
	public final void addWord() {
		try {
			String english = englishEditText.getText().toString().trim();
			String meaning = meaningEditText.getText().toString().trim();
			// Trimming first means a field holding only spaces counts as empty.
			if (english.length() == 0 || meaning.length() == 0) {
				Utils.showToast(getActivity(), getString(R.string.add_words_message_fields_required), Toast.LENGTH_SHORT);
			} else if (dictionaryActivity.getDatabaseAccessor().addWord(english, meaning)) {
				englishEditText.setText("");
				meaningEditText.setText("");
				Utils.showToast(getActivity(), getString(R.string.add_words_message_added), Toast.LENGTH_SHORT);
			} else {
				Utils.showToast(getActivity(), getString(R.string.add_words_message_exists), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}
}
