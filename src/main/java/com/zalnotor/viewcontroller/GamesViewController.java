package com.zalnotor.viewcontroller;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.ne.DictionaryActivity;
import com.galdavia.ne.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A word quiz: an English word from the dictionary and four Nepali meanings, its own and those of
 * three other random words, in random order. A pick tells right or wrong with the right answer;
 * Next gives a new word.
 */
public class GamesViewController extends AbstractViewController {
	public static final int[] OPTION_IDS = new int[] { R.id.button_option_1, R.id.button_option_2, R.id.button_option_3,
			R.id.button_option_4 };

	public DictionaryActivity dictionaryActivity;
	public TextView wordTextView;
	public TextView resultTextView;
	public final List<Button> optionButtons = new ArrayList<Button>();
	public String word;
	public String rightMeaning;

	public GamesViewController(final AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.games);
		try {
			dictionaryActivity = (DictionaryActivity) getActivity();
			wordTextView = (TextView) findViewById(R.id.word_view);
			resultTextView = (TextView) findViewById(R.id.result_view);
			resultTextView.setTypeface(dictionaryActivity.getToTypeface());

			for (int id : OPTION_IDS) {
				final Button button = (Button) findViewById(id);
				button.setTypeface(dictionaryActivity.getToTypeface());
				// Buttons are uppercased by default; this keeps each meaning as stored.
				button.setAllCaps(false);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The text is read at click time, so it is the meaning set by the latest
						// showNextWord.
						optionPicked(button.getText().toString());
					}
				});
				optionButtons.add(button);
			}

			findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					showNextWord();
				}
			});
			showNextWord();
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * The first of four random words is asked; the meanings of all four are the options.
	 */
	public final void showNextWord() {
		try {
			// One row per button, each row holding the word at 0 and its meaning at 1.
			List<String[]> rows = dictionaryActivity.getDatabaseAccessor().getRandomWords(OPTION_IDS.length);
			// The asked word is taken before shuffling, since the shuffle moves row 0.
			word = rows.get(0)[0];
			// Formatted the same way as the button texts, so the equals in optionPicked can match.
			rightMeaning = dictionaryActivity.getFormattedString(rows.get(0)[1]);
			Collections.shuffle(rows);

			wordTextView.setText(word);
			resultTextView.setText("");
			for (int i = 0; i < optionButtons.size(); i++) {
				optionButtons.get(i).setText(dictionaryActivity.getFormattedString(rows.get(i)[1]));
				// Turns the options back on after the last pick disabled them.
				optionButtons.get(i).setEnabled(true);
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Compares the meaning, not the button, so an option that equals the right meaning is right
	 * too. The options stay off until Next.
	 */
	public final void optionPicked(final String meaning) {
		try {
			String result = getString(rightMeaning.equals(meaning) ? R.string.games_right : R.string.games_wrong);
			// The right meaning is shown whether the pick was right or wrong.
			resultTextView.setText(result + "\n" + word + ": " + rightMeaning);
			for (Button button : optionButtons) {
				button.setEnabled(false);
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}
}
