package com.zalnotor.viewcontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.ne.DictionaryActivity;
import com.galdavia.ne.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the words looked up, newest first, with their meanings and times; a tap searches the word
 * on the search tab. It uses the study plan's layouts without the selection, share, delete and
 * pronounce views.
 */
public class HistoryMenuViewController extends AbstractViewController {

	/**
	 * Each row is a String[3]: 0 word, 1 displayed meaning, 2 time in epoch milliseconds as text.
	 * The list is refilled in place because the adapter reads this same instance.
	 */
	public final List<String[]> historyData;
	public ViewAnimator mainViewAnimator;
	public HistoryListAdapter historyListAdapter;
	public DictionaryActivity dictionaryActivity;
	public Typeface toTypeface;
	public boolean isLoaded;

	public HistoryMenuViewController(final AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.study_plan_or_history);
		// Assigned before the try, so the final list exists even if the view setup below fails.
		historyData = new ArrayList<String[]>();
		try {
			dictionaryActivity = (DictionaryActivity) getActivity();
			toTypeface = dictionaryActivity.getToTypeface();
			mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
			findViewById(R.id.check_box_all).setVisibility(View.GONE);
			findViewById(R.id.button_share).setVisibility(View.GONE);
			findViewById(R.id.button_delete).setVisibility(View.GONE);

			// The adapter reads historyData, so it is created only after the list exists.
			historyListAdapter = new HistoryListAdapter(getActivity());
			((ListView) findViewById(R.id.list_view)).setAdapter(historyListAdapter);
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Loads on the first show, and again after a lookup on the search tab has changed the history.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (!isLoaded || dictionaryActivity.isHistoryChanged()) {
				// Both flags are cleared before loading, so a lookup made during the load sets the
				// history flag again and the next resume reloads.
				isLoaded = true;
				dictionaryActivity.setHistoryChanged(false);
				loadHistoryAndDisplay();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	public final void loadHistoryAndDisplay() {
		new MyAsyncTask() {
			// Filled on the background thread and handed over whole in onPostExecute, so
			// historyData is never touched off the main thread.
			public final List<String[]> rows = new ArrayList<String[]>();

			@Override
			public void onPreExecute() {
				// Child 0 shows while loading; child 1 is the list.
				mainViewAnimator.setDisplayedChild(0);
			}

			@Override
			public void doInBackground() {
				try {
					// Database rows are [id, word, meaning, time].
					for (String[] fromDB : dictionaryActivity.getDatabaseAccessor().getHistoryWidthWord()) {
						// The meaning is formatted here off the main thread; the time stays as
						// text for getView to format.
						rows.add(new String[] { fromDB[1], dictionaryActivity.getFormattedString(fromDB[2]), fromDB[3] });
					}
				} catch (Exception e) {
					// Rows read before a failure are still shown.
					Utils.show(e);
				}
			}

			@Override
			public void onPostExecute() {
				// The shared list is changed only here, on the main thread, so the list view never
				// sees it half filled.
				historyData.clear();
				historyData.addAll(rows);
				historyListAdapter.notifyDataSetChanged();
				mainViewAnimator.setDisplayedChild(1);
			}
		}.start();
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		// Rows take the font sizes each time they are bound.
		if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
			historyListAdapter.notifyDataSetChanged();
		}
	}

	public class HistoryListAdapter extends BaseAdapter {
		public final LayoutInflater mInflater;

		public HistoryListAdapter(final Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return historyData.size();
		}

		@Override
		public Object getItem(final int position) {
			return historyData.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// The position serves as the id, so ids do not follow a word across reloads.
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View view = convertView;
			try {
				// Typeface, colors, background and hidden views are set only when a row is
				// inflated, because recycled rows keep them.
				if (view == null) {
					view = mInflater.inflate(R.layout.study_plan_or_history_list_content, null);
					view.findViewById(R.id.check_box).setVisibility(View.GONE);
					view.findViewById(R.id.view_pronunce).setVisibility(View.GONE);
					view.findViewById(R.id.view_pronunce_b).setVisibility(View.GONE);
					view.setBackgroundResource(dictionaryActivity.getListItemBackgroudResID());
					TextView transTextView = (TextView) view.findViewById(R.id.trans_word);
					transTextView.setTypeface(toTypeface);
					transTextView.setGravity(dictionaryActivity.getGravity());
					transTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
					((TextView) view.findViewById(R.id.english_word)).setTextColor(dictionaryActivity.getMainTextColor());
					((TextView) view.findViewById(R.id.time_view)).setTextColor(dictionaryActivity.getSecondaryTextColor());
				}
				TextView englishTextView = (TextView) view.findViewById(R.id.english_word);
				TextView transTextView = (TextView) view.findViewById(R.id.trans_word);
				TextView timeTextView = (TextView) view.findViewById(R.id.time_view);
				// Sizes are set on every bind, so a font factor change also reaches recycled rows;
				// the time is 0.7 of the English size, 40 px giving 28 px.
				englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize());
				transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getOtherFontSize());
				timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize() * 0.7f);

				// Final for the listener below, which is set again on each bind so a recycled row
				// searches its current word.
				final String[] history = historyData.get(position);
				englishTextView.setText(history[0]);
				transTextView.setText(history[1]);
				// Formatted here, on the main thread, because the shared SimpleDateFormat is not
				// thread-safe.
				timeTextView.setText(StudyPlanViewController.DATE_FORMAT.format(new Date(Long.parseLong(history[2]))));

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// As in the study plan: the search tab (tab 0) looks the word up.
						getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY", history[0]);
						dictionaryActivity.setCurrentTab(0);
					}
				});
			} catch (Exception e) {
				Utils.show(e);
			}
			return view;
		}
	}
}
