/*
 * Shows the study plan as a selectable list. Rows are loaded from the database accessor on a
 * background task and rebuilt as six-slot String arrays in studyPlanData, which the inner adapter
 * binds. Row checkboxes and the select-all box write the selected flag in slot 5, and the share
 * and delete actions read that flag. While loading or deleting, the animator shows child 0, then
 * child 1. A broadcast of the update-time key only marks the list as stale, and onResume does the
 * reload.
 */
package com.zalnotor.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.ne.DictionaryActivity;
import com.galdavia.ne.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StudyPlanViewController extends AbstractViewController {
	/**
	 * Formats each row's stored time, which is read as epoch milliseconds. The fixed English
	 * locale keeps the month-day hour:minute text the same on every device language.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm", Locale.ENGLISH);
	/**
	 * Buttons whose backgrounds the activity sets up with small padding in the constructor.
	 */
	public static final int[] VIEW_IDS_SMALL_PADDING = new int[] {

	R.id.button_share, R.id.button_delete,

	};

	/**
	 * Slots of each entry: 0 id, 1 word, 2 meaning formatted for display, 3 raw meaning, 4
	 * formatted time, 5 selected flag ("1" or "0"). The load and delete tasks change this list,
	 * and the adapter reads it.
	 */
	public final List<String[]> studyPlanData;
	public ViewAnimator mainViewAnimator;
	public CheckBox checkBoxAll;
	public StudyPlanListAdapter studyPlanListAdapter;
	public ListView listView;
	/**
	 * Left only until the constructor copies the activity's gravity.
	 */
	public int gravity = Gravity.LEFT;
	public DictionaryActivity dictionaryActivity;
	/**
	 * Passed unchanged to getStudyPlanWidthWord to order the loaded rows.
	 */
	public String ordering;
	public Typeface toTypeface;

	/**
	 * Set by broadcastMessageReceived and cleared by onResume when it starts a reload.
	 */
	public boolean isStudyPlanChanged;
	public Drawable pronounceDrawable;
	/**
	 * A value of -1 means no tint is applied to the checkboxes.
	 */
	public int tintColor;

	public StudyPlanViewController(final AbstractTabRootManager tabRootManager, final String ordering) {
		super(tabRootManager, R.layout.study_plan_or_history);
		studyPlanData = new ArrayList<String[]>();
		try {
			this.ordering = ordering;
			// The host activity must be a DictionaryActivity; every later step uses it. Any
			// exception stops the constructor there and is only shown, so later fields can stay
			// null.
			dictionaryActivity = (DictionaryActivity) getActivity();
			tintColor = dictionaryActivity.getTintColor();
			pronounceDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_pronounce,
					dictionaryActivity.getColorButtonImageNormal(), dictionaryActivity.getColorButtonImagePressed());

			// The adapter constructor reads dictionaryActivity, so it must come after the cast
			// above.
			studyPlanListAdapter = new StudyPlanListAdapter(getActivity());
			dictionaryActivity.setBackgroundResourcesSmallPadding(getView(), VIEW_IDS_SMALL_PADDING);
			isStudyPlanChanged = false;

			listView = (ListView) findViewById(R.id.list_view);
			mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);

			checkBoxAll = (CheckBox) findViewById(R.id.check_box_all);
			if (tintColor != -1) {
				Utils.setTintColor(checkBoxAll, tintColor);
			}

			findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					shareWordsFromStudyPlan();
				}
			});

			findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					deleteSelectedWordsFromStudyPlan();
				}
			});

			// Rewrites slot 5 of every row, then refreshes so the visible row checkboxes redraw.
			// getView detaches each row's listener before setting its state, so the redraw does
			// not write back into the rows.
			checkBoxAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					try {
						int i;
						int size;

						if (isChecked) {
							for (i = 0, size = studyPlanData.size(); i < size; i++) {
								studyPlanData.get(i)[5] = "1";
							}
						} else {
							for (i = 0, size = studyPlanData.size(); i < size; i++) {
								studyPlanData.get(i)[5] = "0";
							}
						}

						studyPlanListAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});

			// Read before the first load because getView applies them only when it inflates a new
			// row.
			toTypeface = ((DictionaryActivity) getActivity()).getToTypeface();
			gravity = ((DictionaryActivity) getActivity()).getGravity();

			listView.setAdapter(studyPlanListAdapter);
			// Started last, so the adapter is attached before the task's post-execute refresh.
			loadStudyPlanAndDisplay();

		} catch (Exception e) {
			Utils.show(e);
		}
	}

	@Override
	public void broadcastMessageReceived(final String key, final String value) {
		// Only marks the list as stale; the reload waits until the controller resumes.
		if ("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME".equals(key)) {
			isStudyPlanChanged = true;
		}
	}

	/**
	 * Asks for confirmation first; choosing no closes the dialog with no change.
	 */
	public final void deleteSelectedWordsFromStudyPlan() {
		try {

			Utils.showAlertMessage(getActivity(), getString(R.string.message_delete_selected_words_confirm_studyplan),
					getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							deleteSelectedWordsFromStudyPlanConfirmed();
						}
					}, getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
						}
					});

		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Deletes the selected rows from memory and from the database in the background, then
	 * refreshes the list. If no rows remain, it shows an alert whose OK finishes this controller.
	 */
	public final void deleteSelectedWordsFromStudyPlanConfirmed() {

		MyAsyncTask myAsyncTask = new MyAsyncTask() {

			@Override
			public void doInBackground() {
				try {
					List<String> wordsList = new ArrayList<String>();
					// Walking backwards lets remove(i) shift only rows already visited. Example:
					// with rows 1 and 2 of 0..3 selected, i=2 removes a row and row 3 drops into
					// an index already passed, then i=1 removes the other.
					for (int i = studyPlanData.size() - 1; i >= 0; i--) {
						if ("1".equals(studyPlanData.get(i)[5])) {
							wordsList.add(studyPlanData.get(i)[0]);
							studyPlanData.remove(i);
						}
					}

					// The database is called only when at least one row was selected, and then
					// once for all the ids.
					if (wordsList.size() > 0) {
						dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(wordsList);
					}
				} catch (Exception e) {
					Utils.show(e);
				}
			}

			@Override
			public void onPostExecute() {
				try {
					studyPlanListAdapter.notifyDataSetChanged();

					if (studyPlanData.size() <= 0) {
						Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_studyplan),
								getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										finish();
									}
								});
					}
					mainViewAnimator.setDisplayedChild(1);

				} catch (Exception e) {
					Utils.show(e);
				}
			}

			@Override
			public void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);

				} catch (Exception e) {
					Utils.show(e);
				}
			}
		};
		myAsyncTask.start();
	}

	/**
	 * The adapter is null if the constructor failed before creating it.
	 */
	public final void handleFontSizeChanged() {
		try {
			if (studyPlanListAdapter != null) {
				studyPlanListAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	public final void loadStudyPlanAndDisplay() {
		MyAsyncTask myAsyncTask = new MyAsyncTask() {
			@Override
			public void doInBackground() {
				// Errors are caught inside, so the post-execute step still runs and shows whatever
				// rows were loaded.
				loadStudyPlanFromDatabase();
			}

			@Override
			public void onPostExecute() {
				try {
					studyPlanListAdapter.notifyDataSetChanged();
					mainViewAnimator.setDisplayedChild(1);
					if (studyPlanData.size() <= 0) {
						Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_studyplan),
								getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										finish();
									}
								});
					}
				} catch (Exception e) {
					Utils.show(e);
				}
			}

			@Override
			public void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch (Exception e) {
					Utils.show(e);
				}
			}
		};
		myAsyncTask.start();
	}

	/**
	 * Expects each database row as [id, word, meaning, time in ms]. Each reload resets every
	 * selection to "0". The list is cleared only after the query returns, so a failing query keeps
	 * the old rows, while a failure inside the loop leaves the rows added so far.
	 */
	public final void loadStudyPlanFromDatabase() {
		try {
			List<String[]> studyPlan = dictionaryActivity.getDatabaseAccessor().getStudyPlanWidthWord(ordering);
			studyPlanData.clear();

			for (int i = 0; i < studyPlan.size(); i++) {
				String[] fromDB = studyPlan.get(i);
				String[] toMemory = new String[6];
				toMemory[0] = fromDB[0];// id
				toMemory[1] = fromDB[1];// word
				toMemory[3] = fromDB[2];// meaning
				// A time that is not a number throws NumberFormatException, which ends the loop
				// through the catch below.
				toMemory[4] = DATE_FORMAT.format(new Date(Long.parseLong(fromDB[3])));// time
				toMemory[5] = "0";// selected
				// Derived from the raw meaning in slot 3, so it must be set after slot 3.
				toMemory[2] = ((DictionaryActivity) getActivity()).getFormattedString(toMemory[3]);// displayed meaning
				studyPlanData.add(toMemory);
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Utils.hideKeyboard(getActivity());

			if (isStudyPlanChanged) {
				// Cleared before reloading, so further resumes do not reload again until another
				// update broadcast.
				isStudyPlanChanged = false;
				loadStudyPlanAndDisplay();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		try {
			// The adapter sets the font sizes on every bind, so this refresh resizes the shown rows.
			if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
				handleFontSizeChanged();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Shares the selected rows as "word:meaning" lines using the raw meaning in slot 3. Because
	 * the loop runs backwards, the lines come out in reverse list order. For example, selected
	 * rows a/x then b/y give "b:y\na:x\n". The collected ids are used only to tell whether
	 * anything was selected.
	 */
	public final void shareWordsFromStudyPlan() {
		try {
			List<String> wordsList = new ArrayList<String>();
			String shareText = "";
			for (int i = studyPlanData.size() - 1; i >= 0; i--) {
				if ("1".equals(studyPlanData.get(i)[5])) {
					wordsList.add(studyPlanData.get(i)[0]);
					shareText = shareText + studyPlanData.get(i)[1] + ":" + studyPlanData.get(i)[3] + "\n";
				}
			}
			if (wordsList.size() > 0) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				getActivity().startActivity(Intent.createChooser(sendIntent, "Share"));
			} else {
				Utils.showAlertMessage(getActivity(), getString(R.string.no_words_selected));
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Binds studyPlanData to the list view. getItemId returns 0 for every row.
	 */
	public class StudyPlanListAdapter extends BaseAdapter {
		public final LayoutInflater mInflater;
		public final int backgroundResourceID;

		public StudyPlanListAdapter(final Context context) {
			mInflater = LayoutInflater.from(context);
			backgroundResourceID = dictionaryActivity.getListItemBackgroudResID();
		}

		@Override
		public int getCount() {
			return studyPlanData.size();
		}

		@Override
		public Object getItem(final int position) {
			// Returns null for a position past the end instead of throwing.
			return studyPlanData != null && studyPlanData.size() > position ? studyPlanData.get(position) : null;
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		/**
		 * New rows are inflated and styled once, with their views cached in a ViewHolder tag.
		 * Every bind resets text sizes, text, the checkbox state and click listeners that capture
		 * this position's array.
		 */
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final ViewHolder viewHolder;
			View view = convertView;

			try {
				if (view == null) {
					view = mInflater.inflate(R.layout.study_plan_or_history_list_content, null);
					viewHolder = new ViewHolder();
					viewHolder.englishTextView = (TextView) view.findViewById(R.id.english_word);
					viewHolder.transTextView = (TextView) view.findViewById(R.id.trans_word);
					viewHolder.checkbox = (CheckBox) view.findViewById(R.id.check_box);
					viewHolder.pronounceView = view.findViewById(R.id.view_pronunce);
					viewHolder.pronounceViewB = view.findViewById(R.id.view_pronunce_b);

					viewHolder.transTextView.setTypeface(toTypeface);
					viewHolder.transTextView.setGravity(gravity);
					viewHolder.timeTextView = (TextView) view.findViewById(R.id.time_view);

					viewHolder.englishTextView.setTextColor(dictionaryActivity.getMainTextColor());
					viewHolder.transTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
					viewHolder.timeTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
					// Each row gets its own copy of the drawable, so pressed-state changes on one
					// pronounce view do not show on the others.
					viewHolder.pronounceView.setBackground(pronounceDrawable.mutate().getConstantState().newDrawable());
					viewHolder.pronounceViewB.setBackground(pronounceDrawable.mutate().getConstantState().newDrawable());
					view.setBackgroundResource(backgroundResourceID);
					if (tintColor != -1) {
						Utils.setTintColor(viewHolder.checkbox, tintColor);
					}
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) view.getTag();
				}

				// The sizes are set on every bind, so a font size changed in the settings reaches
				// the rows already made too.
				viewHolder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity())
						.getEnglishFontSize());
				viewHolder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity())
						.getOtherFontSize());
				// The time uses 70% of the English font size; for example, 40 px gives 28 px.
				viewHolder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f);

				final String[] studyPlan = studyPlanData.get(position);

				viewHolder.englishTextView.setText(studyPlan[1]);
				viewHolder.transTextView.setText(studyPlan[2]);
				viewHolder.timeTextView.setText(studyPlan[4]);
				// The recycled view's old listener would otherwise write this row's state into the
				// array of the row it last showed.
				viewHolder.checkbox.setOnCheckedChangeListener(null);
				viewHolder.checkbox.setChecked("1".equals(studyPlan[5]));
				// Writes straight into this row's array, so the selection survives scrolling and
				// is seen by share and delete.
				viewHolder.checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
						if (isChecked) {
							studyPlan[5] = "1";
						} else {
							studyPlan[5] = "0";
						}
					}
				});

				viewHolder.pronounceView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						dictionaryActivity.getTtsUtils().speak(studyPlan[1], true);
					}
				});

				viewHolder.pronounceViewB.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The second button speaks the displayed meaning in slot 2, with the flag
						// false instead of true.
						dictionaryActivity.getTtsUtils().speak(studyPlan[2], false);
					}
				});

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Sends the word as a search key to the other controllers, then switches
						// to tab 0.
						getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY", studyPlan[1]);
						((DictionaryActivity) getActivity()).setCurrentTab(0);

					}
				});

			} catch (Exception e) {
				Utils.show(e);
			}
			return view;
		}

		public class ViewHolder {
			public TextView englishTextView;
			public TextView transTextView;
			public TextView timeTextView;
			public View pronounceView, pronounceViewB;
			public CheckBox checkbox;
		}
	}
}
