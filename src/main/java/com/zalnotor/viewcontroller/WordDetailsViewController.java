package com.zalnotor.viewcontroller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.zalnotor.adapters.AutoCompleteAdapter;
import com.zalnotor.adapters.WordDetailsExpandableListAdapter;
import com.zalnotor.custom.keyboard.CustomKeyboard;
import com.zalnotor.custom.keyboard.LatinKeyboardView;
import com.zalnotor.items.ListItem;
import com.zalnotor.items.UndoRedoManager;
import com.zalnotor.listeners.ActivityResultListener;
import com.zalnotor.ui.ClearableAutoCompleteTextView;
import com.zalnotor.ui.SlidingDrawer;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.LogUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.ne.DictionaryActivity;
import com.galdavia.ne.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Screen controller bound to the word_details layout through the superclass. Every view field
 * stays null until init has looked it up, so methods that read views must not run before the
 * constructor has finished.
 */
public class WordDetailsViewController extends AbstractViewController {

    /**
     * Chooses the English lookup path when true and the other-language path when false. Each
     * action recomputes it just before calling process or addRemoveFromStudyPlan, so its value
     * reflects the last action rather than the text currently in the field.
     */
    public boolean isEnglishMode;
    /**
     * One-shot suppression flag: set before code writes into inputField, so the onTextChanged pass
     * that follows makes handleTextChange install an empty adapter instead of searching;
     * handleTextChange then sets it back to false.
     */
    public boolean hideAutoCompletePopUp;
    /**
     * Word and translation of the last successful English lookup; the share and speak buttons read
     * them. The other-language path never updates them, so they can be null or hold an older
     * English result.
     */
    public String inputText;
    public String outputText;
    /**
     * Backing list shared with mAdapter: process clears and refills it, and each change must be
     * followed by notifyDataSetChanged before the expandable list shows it.
     */
    public final List<ListItem> listItems = new ArrayList<ListItem>();
    public View meaningContainerEng;
    public View meaningContainerOther;
    public ViewAnimator mainViewAnimator;
    public ClearableAutoCompleteTextView inputField = null;
    public SlidingDrawer switchDrawer;
    public TextView outputField = null;
    public TextView topTextView;
    public TextView bottomTextView;
    public View shareButton;
    public View vSpacer;
    public Button prevButton;
    public Button nextButton;
    public Button pronunceButton;
    public Button addToStudyPlanButton;
    public Button clearButton;
    public Button translateButton;
    public View speakOtherButton;
    public View container;
    public View llTop;
    public View buttonsContainer;

    public View innerContainer;
    public View marginLOutView;
    public View marginROutView;
    public View marginTOutView;
    public View marginBOutView;

    public TextView phoneticsField = null;
    public DictionaryActivity dictionaryActivity;
    /**
     * Left alignment until the constructor replaces it with the activity's gravity; the top and
     * output text views use it.
     */
    public int otherLanguageGravity = Gravity.LEFT;
    /**
     * Text sizes in pixels, applied with COMPLEX_UNIT_PX. englishTextSize goes to the input,
     * bottom and phonetics views and otherTextSize to the output and top views;
     * handleFontSizeChanged reloads both.
     */
    public float englishTextSize = 0;
    public float otherTextSize = 0;
    public WordDetailsExpandableListAdapter mAdapter;
    public String phoneticsText;
    /**
     * Maps each other-language suggestion as shown in the drop-down to the word stored in the
     * database. handleTextChange fills it, the item-click handler reads and clears it, and several
     * button handlers clear it as well so stale entries cannot resolve later picks.
     */
    public Map<String, String> wordMapping = new HashMap<String, String>();
    /**
     * Suggestion list reused across searches: handleTextChange clears it first and the English
     * search fills it in place, while the other-language branch uses a local list of the same name
     * and leaves this one empty.
     */
    public List<String> words = new ArrayList<String>();
    /**
     * Mirrors the KEY_AUTO_SEARCH_ON_OFF preference, default true; when false, typing does not
     * search and only disables the study plan button.
     */
    public boolean isAutoSearchEnable;
    /**
     * Button labels loaded once in init; the study plan button shows addToStudyPlan when the
     * current word is not in the plan and removeFromStudyPlan when it is.
     */
    public String addToStudyPlan;
    public String removeFromStudyPlan;
    public TextView tvSwitch1;
    public TextView tvSwitch2;
    // The left margin of the first label, as the layout gave it before any drawer change, so
    // closing the drawer can restore it after opening set it to 0.
    public int tvSwitch1LeftMargin;
    /**
     * Last dot-separated segment of the package name; its first letter builds the fallback toggle
     * labels in handleLanguageButtonVisibility.
     */
    public String packageNameSuffix;
    /**
     * History of looked-up words for the prev and next buttons; process and addRemoveFromStudyPlan
     * insert into it, while navigation calls pass false so moving through history does not add
     * entries.
     */
    public UndoRedoManager undoRedoManager;
    public ExpandableListView elv = null;
    public Typeface toTypeface;

    /**
     * Created only when the activity reports a built-in keyboard, otherwise null; the code paths
     * that use it either test for null or first check isBuiltInKeyboardAvailble.
     */
    public CustomKeyboard customKeyboard;
    /**
     * Whether the built-in keyboard should appear for an empty field. syncKeyboard reads it
     * together with isBuiltinKeyboardButtonVisible, and the drawer listeners, the keyboard popup
     * and preference changes switch it.
     */
    public boolean isBuiltInKeyboardEnabled;

    public View ocrButton;
    public View speechToTextButton;

    /**
     * Drawable applied to the share, speak, speech and OCR buttons; the constructor may swap it
     * per theme before init applies it.
     */
    public int buttonBackgroud = R.drawable.button_background_cerulean;

    /**
     * Mirrors KEY_BUILT_IN_KEYBOARD_ON_OFF, default true, refreshed each time
     * handleLanguageButtonVisibility runs.
     */
    public boolean isBuiltinKeyboardButtonVisible;
    /**
     * When true the language is guessed from the text with P_ENG instead of read from the drawer;
     * it is forced to false when the activity reports a charset similar to English.
     */
    public boolean isAutoDetectLanguage;

    /**
     * Matches any single ASCII letter, so find() counts a text as English if it holds at least
     * one: "word" and "2 word" are English, while "123" or text written only in a non-Latin script
     * is not.
     */
    public static final Pattern P_ENG = Pattern.compile("[A-Za-z]");

    /**
     * Loads activity-level settings into fields, builds the adapter, the undo manager and the
     * optional built-in keyboard, picks the themed button background and then calls init. Any
     * exception is logged and leaves the fields after the failing step unset.
     */
    public WordDetailsViewController(AbstractTabRootManager tabRootManager) {
        super(tabRootManager, R.layout.word_details);

        try {
            dictionaryActivity = (DictionaryActivity) getActivity();
            mAdapter = new WordDetailsExpandableListAdapter(dictionaryActivity, listItems, this);
            undoRedoManager = new UndoRedoManager();
            toTypeface = dictionaryActivity.getToTypeface();

            otherLanguageGravity = dictionaryActivity.getGravity();

            englishTextSize = dictionaryActivity.getEnglishFontSize();
            otherTextSize = dictionaryActivity.getOtherFontSize();

            // The keyboard view is looked up on the activity, not in this controller's layout.
            if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
                customKeyboard = new CustomKeyboard(dictionaryActivity, (LatinKeyboardView) dictionaryActivity.findViewById(R.id.keyboardview));
            }

            // Starts on the system keyboard; the drawer, the popup or a preference change later
            // switch to the built-in one.
            isBuiltInKeyboardEnabled = false;

            // Theme style numbers select the button drawable: 4, 1, 18, 19, 20 and 21 each get
            // their own, 7 and 8 share one, and any other style keeps the default set at the
            // field.
            if (dictionaryActivity.getThemeStyle() == 4) {
                buttonBackgroud = R.drawable.button_background_flatly1;
            } else if (dictionaryActivity.getThemeStyle() == 7) {
                buttonBackgroud = R.drawable.button_background_flatly2;
            } else if (dictionaryActivity.getThemeStyle() == 8) {
                buttonBackgroud = R.drawable.button_background_flatly2;
            } else if (dictionaryActivity.getThemeStyle() == 1) {
                buttonBackgroud = R.drawable.button_background_super_hero;
            } else if (dictionaryActivity.getThemeStyle() == 18) {
                buttonBackgroud = R.drawable.button_background_home_dark1;
            } else if (dictionaryActivity.getThemeStyle() == 19) {
                buttonBackgroud = R.drawable.button_background_home_light1;
            } else if (dictionaryActivity.getThemeStyle() == 20) {
                buttonBackgroud = R.drawable.button_background_home_dark2;
            } else if (dictionaryActivity.getThemeStyle() == 21) {
                buttonBackgroud = R.drawable.button_background_home_light2;
            }

            // init reads buttonBackgroud, the size fields and toTypeface, so it has to run after
            // all of them are set above.
            init();
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    @Override
    public void broadcastMessageReceived(String broadcastKey, String broadcastMessage) {
        try {
            if ("BROADCAST_SEARCH_KEY".equals(broadcastKey)) {
                translateAndShow(broadcastMessage, true);
            } else if ("SYNC_KEYBOARD".equals(broadcastKey)) {
                syncKeyboard();
            }
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    /**
     * Shows a word coming from outside the input field. The language comes from the database
     * first, with an English match winning over an other-language match, and falls back to P_ENG
     * only when neither table has the word, so a word stored in both is treated as English.
     * Suppressing the popup keeps the setText below from opening suggestions. Nothing happens
     * before init has set inputField.
     */
    public final void translateAndShow(String word, boolean insertInUndoList) throws Exception {
        if (inputField != null) {
            hideAutoCompletePopUp = true;
            word = word.trim();

            if (dictionaryActivity.getDatabaseAccessor().isEnglishWord(word)) {
                isEnglishMode = true;
            } else if (dictionaryActivity.getDatabaseAccessor().isOtherWord(word)) {
                isEnglishMode = false;
            } else {
                Matcher m = P_ENG.matcher(word);
                isEnglishMode = m.find();
            }

            // The drawer shows child 0 for English and child 1 for the other language, so XOR with
            // 1 gives 0 when isEnglishMode is true and 1 when it is false.
            int index = isEnglishMode ? 1 : 0;
            switchDrawer.setDisplayedChild(index ^ 1);
            if (isEnglishMode) {
                // English words are shown initial-capped; other-language text is written
                // unchanged.
                inputField.setText(Utils.initCap(word));
            } else {
                inputField.setText(word);
            }

            // Puts the cursor after the last character.
            inputField.setSelection(inputField.length());
            // showToast is false, so a failed lookup from here clears the result without a
            // message.
            process(word, false, insertInUndoList);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            if (dictionaryActivity.isDontPopupKeyboardRequestPending()) {
                dictionaryActivity.celarDontPopupKeyboardRequest();
            } else {
                syncKeyboard();
            }
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    /**
     * Decides which keyboard is shown. With text in the field both keyboards are hidden and OCR is
     * shown; with an empty field the built-in keyboard appears only if it is both enabled and
     * allowed by preference, hiding OCR, and otherwise the system keyboard appears. Focus is
     * requested first so the keyboard has the field to attach to. With no built-in keyboard only
     * the system keyboard is toggled and OCR is left as it is.
     */
    public final void syncKeyboard() {
        try {
            inputField.requestFocus();

            if (inputField.getText().length() > 0) {
                Utils.hideKeyboard(getActivity());
                if (customKeyboard != null) {
                    customKeyboard.hideCustomKeyboard();
                    dictionaryActivity.showOCR();
                }
            } else if (isBuiltInKeyboardEnabled && isBuiltinKeyboardButtonVisible) {
                Utils.hideKeyboard(getActivity());
                if (customKeyboard != null) {
                    customKeyboard.showCustomKeyboard(inputField);
                    dictionaryActivity.hideOCR();
                }
            } else {
                Utils.showKeyboard(getActivity());
                if (customKeyboard != null) {
                    customKeyboard.hideCustomKeyboard();
                    dictionaryActivity.showOCR();
                }
            }
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    @Override
    public boolean onBackPressed() {
        if ((customKeyboard != null) && customKeyboard.isCustomKeyboardVisible()) {
            customKeyboard.hideCustomKeyboard();
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Runs on every edit, including setText calls made by this class, which is why those calls
     * raise hideAutoCompletePopUp first. With auto search off the study plan button is disabled
     * because the result shown no longer matches the edited text.
     */
    public final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (isAutoSearchEnable) {
                    handleTextChange();
                } else {
                    addToStudyPlanButton.setEnabled(false);
                }
            } catch (Exception e) {
                LogUtils.log(dictionaryActivity, e);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Rebuilds the suggestion drop-down for the current field text. Empty text clears every result
     * view and the list; a suppressed pass installs an empty adapter; otherwise the English or
     * other-language word table is searched with the suggestion count and the show-added-words
     * setting taken from the activity.
     */
    public final void handleTextChange() {
        try {
            words.clear();

            String value = inputField.getText().toString();
            // This branch is what empties the screen when all text is deleted or when the clear
            // button sets the field to "".
            if (value.length() == 0) {
                container.setVisibility(View.GONE);
                outputField.setText("");
                phoneticsField.setText("");
                topTextView.setText("");
                bottomTextView.setText("");
                shareButton.setVisibility(View.INVISIBLE);
                speakOtherButton.setVisibility(View.GONE);
                listItems.clear();
                addToStudyPlanButton.setEnabled(false);
                mAdapter.notifyDataSetChanged();
            } else if (!hideAutoCompletePopUp) {
                // Uses the same detection as the button handlers, so suggestions come from the
                // table the later lookup will use.
                if (isAutoDetectLanguage) {
                    Matcher m = P_ENG.matcher(value);
                    isEnglishMode = m.find();
                } else {
                    isEnglishMode = switchDrawer.getDisplayedChild() == 0;
                }

                if (isEnglishMode) {
                    dictionaryActivity.getDatabaseAccessor().searchEnglishWords(value, dictionaryActivity.getNumberOfWordsInSuggestion(), words,
                            dictionaryActivity.isShowAddedWordInWordSuggestion());
                } else {
                    // When formatting changes the input the search gets both forms; when it leaves
                    // it unchanged the single-string overload is used.
                    String formattedString = dictionaryActivity.formatInput(value);

                    List<String> words;
                    if (value.equals(formattedString)) {
                        words = dictionaryActivity.getDatabaseAccessor().searchOtherWords(value, dictionaryActivity.getNumberOfWordsInSuggestion(),
                                dictionaryActivity.isShowAddedWordInWordSuggestion());
                    } else {
                        words = dictionaryActivity.getDatabaseAccessor().searchOtherWords(value, formattedString,
                                dictionaryActivity.getNumberOfWordsInSuggestion(), dictionaryActivity.isShowAddedWordInWordSuggestion());
                    }

                    List<String> values = new ArrayList<String>();
                    List<String> otherValues = new ArrayList<String>();
                    for (int i = 0; i < words.size(); i++) {
                        String otherWord = words.get(i);
                        otherValues.add(otherWord);
                        String displayWord;
                        // Suggestions that do not literally begin with the typed text are shown as
                        // the typed text followed by the rest of the stored word, so the drop-down
                        // matches the field. For typed "xy", formatted "xz" and stored "xzw", the
                        // display is "xy" plus "w", i.e. "xyw", and wordMapping records "xyw" to
                        // "xzw". This relies on each stored word being at least as long as
                        // formattedString.
                        if (!otherWord.startsWith(value)) {
                            displayWord = value + otherWord.substring(formattedString.length());
                        } else {
                            displayWord = otherWord;
                        }
                        values.add(displayWord);
                        wordMapping.put(displayWord, otherWord);
                    }

                    // This adapter receives both the display strings and the stored words; the
                    // shared path below uses a constructor that takes one list.
                    AutoCompleteAdapter suggestionAdapter = new AutoCompleteAdapter(dictionaryActivity, inputField, android.R.layout.simple_list_item_1, values,
                            otherValues, false);

                    inputField.setAdapter(suggestionAdapter);

                    // The return skips the shared adapter setup below, so the flag is reset here
                    // as well.
                    hideAutoCompletePopUp = false;
                    return;
                }
            }

            // Reached for empty text, for an English search and for a suppressed pass; in the last
            // case words is still empty from the clear above, so the drop-down has nothing to show
            // and the next real edit searches again.
            hideAutoCompletePopUp = false;

            AutoCompleteAdapter suggestionAdapter = new AutoCompleteAdapter(dictionaryActivity, inputField, android.R.layout.simple_list_item_1, words, true);

            inputField.setAdapter(suggestionAdapter);
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    @SuppressLint("ResourceType")
    public final void init() throws Exception {
        hideAutoCompletePopUp = false;
        isEnglishMode = true;
        addToStudyPlan = getString(R.string.add_to_study_plan);
        removeFromStudyPlan = getString(R.string.remove_from_study_plan);

        mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
        llTop = findViewById(R.id.ll_top);
        buttonsContainer = findViewById(R.id.buttons_container);

        marginLOutView = findViewById(R.id.margin_l_view);
        marginROutView = findViewById(R.id.margin_r_view);
        marginTOutView = findViewById(R.id.margin_t_view);
        marginBOutView = findViewById(R.id.margin_b_view);

        elv = (ExpandableListView) findViewById(R.id.expandable_list_view);
        meaningContainerEng = findViewById(R.id.meaning_container_english);
        meaningContainerOther = findViewById(R.id.meaning_container_other);

        switchDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
        tvSwitch1 = (TextView) findViewById(R.id.tv_switch_1);
        // Captured here, before handleLanguageButtonVisibility installs drawer listeners that
        // overwrite the margin, so the layout's own value survives.
        tvSwitch1LeftMargin = ((RelativeLayout.LayoutParams) tvSwitch1.getLayoutParams()).leftMargin;
        tvSwitch2 = (TextView) findViewById(R.id.tv_switch_2);
        shareButton = findViewById(R.id.button_share);
        speakOtherButton = findViewById(R.id.button_speak_other);

        shareButton.setBackgroundResource(buttonBackgroud);
        speakOtherButton.setBackgroundResource(buttonBackgroud);
        topTextView = (TextView) findViewById(R.id.top_view);
        bottomTextView = (TextView) findViewById(R.id.bottom_view);
        topTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
        topTextView.setLinkTextColor(dictionaryActivity.getLinkTextColor());
        bottomTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
        bottomTextView.setLinkTextColor(dictionaryActivity.getLinkTextColor());

        // Auto search defaults to on when the preference has never been written.
        isAutoSearchEnable = getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true);
        inputField = (ClearableAutoCompleteTextView) findViewById(R.id.input_text_view);

        // Clearing counts as a user action only when there was text; the empty setText then
        // reaches handleTextChange through the watcher. Exceptions in this listener are dropped
        // without logging.
        inputField.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {
                try {
                    if (inputField.getText().length() > 0) {
                        dictionaryActivity.onActionPerformed(false);
                    }

                    inputField.setText("");
                } catch (Exception e) {
                }
            }
        });

        // The hint template receives a pair such as 'EN'/'XX', where XX is the activity's language
        // code uppercased; Locale.ENGLISH keeps that uppercasing independent of the device locale.
        inputField.setHint(String.format(getString(R.string.enter_word_here), String.format("'EN'/'%s'", dictionaryActivity.getLanguageCode().toUpperCase(Locale.ENGLISH))));

        // Only styles 18, 19 and 20 color the input and button panels; every other style leaves
        // them transparent.
        if (dictionaryActivity.getThemeStyle() == 18) {
            llTop.setBackgroundColor(Utils.getCColor(dictionaryActivity, R.color.dark1_hoome_bg_et_panel));
            buttonsContainer.setBackgroundColor(Utils.getCColor(dictionaryActivity, R.color.dark1_hoome_bg_btn_panel));
        } else if (dictionaryActivity.getThemeStyle() == 19) {
            llTop.setBackgroundColor(Utils.getCColor(dictionaryActivity, R.color.dark2_hoome_bg_et_panel));
            buttonsContainer.setBackgroundColor(Utils.getCColor(dictionaryActivity, R.color.dark2_hoome_bg_btn_panel));
        } else if (dictionaryActivity.getThemeStyle() == 20) {
            llTop.setBackgroundColor(Utils.getCColor(dictionaryActivity, R.color.light1_hoome_bg_et_panel));
            buttonsContainer.setBackgroundColor(Utils.getCColor(dictionaryActivity, R.color.light1_hoome_bg_btn_panel));
        } else {
            llTop.setBackgroundColor(Color.TRANSPARENT);
            buttonsContainer.setBackgroundColor(Color.TRANSPARENT);
        }

        dictionaryActivity.setEditTextProperties(inputField);

        // The framing margin views stay INVISIBLE for the four home styles, keeping their space,
        // and are GONE for all others, which removes the space entirely.
        if (dictionaryActivity.getThemeStyle() == 18 ||
                dictionaryActivity.getThemeStyle() == 20 ||
                dictionaryActivity.getThemeStyle() == 19 ||
                dictionaryActivity.getThemeStyle() == 21) {
            marginLOutView.setVisibility(View.INVISIBLE);
            marginROutView.setVisibility(View.INVISIBLE);
            marginTOutView.setVisibility(View.INVISIBLE);
            marginBOutView.setVisibility(View.INVISIBLE);
        } else {
            marginLOutView.setVisibility(View.GONE);
            marginROutView.setVisibility(View.GONE);
            marginTOutView.setVisibility(View.GONE);
            marginBOutView.setVisibility(View.GONE);
        }

        // The other-language typeface is used in the input only for languages listed in
        // TO_FONT_IN_SEARCH_FIELD, and even then not when the default font is preferred or the
        // code is "bn".
        if (Arrays.asList(Constants.TO_FONT_IN_SEARCH_FIELD).contains(dictionaryActivity.getLanguageCode())) {
            if (dictionaryActivity.isUseDefaultFontForOtherLanguage() || "bn".equals(dictionaryActivity.getLanguageCode())) {
                inputField.setTypeface(Typeface.DEFAULT);
            } else {
                inputField.setTypeface(dictionaryActivity.getToTypeface());
            }
        } else {
            inputField.setTypeface(Typeface.DEFAULT);
        }

        inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
        // Suggestions start after the first typed character.
        inputField.setThreshold(1);
        inputField.setMaxLines(1);

        if (isBuiltInKeyboardEnabled) {
            customKeyboard.registerEditText(inputField);
        }

        topTextView.setTypeface(toTypeface);
        topTextView.setGravity(otherLanguageGravity);
        topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);

        // Packages ending in ".bn" get extra line spacing of 0.4 times the text size, 16px at 40px
        // text; ".my" gets top and bottom padding of 0.48 times the size truncated to int, 19px at
        // 40px text.
        if (dictionaryActivity.getPackageName().endsWith(".bn")) {
            topTextView.setLineSpacing(topTextView.getPaint().getTextSize() * 0.4f, 1.0f);
        } else if (dictionaryActivity.getPackageName().endsWith(".my")) {
            int value = (int) (topTextView.getTextSize() * 0.48f);
            topTextView.setPadding(0, value, 0, value);
        }

        bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);

        speechToTextButton = findViewById(R.id.button_speech_to_text);
        ocrButton = findViewById(R.id.button_ocr);
        // Hands the OCR button to the activity, whose showOCR and hideOCR are called from
        // syncKeyboard.
        dictionaryActivity.setOcrButton(ocrButton);

        vSpacer = findViewById(R.id.spacer);
        prevButton = (Button) findViewById(R.id.button_prev);
        nextButton = (Button) findViewById(R.id.button_next);
        addToStudyPlanButton = (Button) findViewById(R.id.button_add_to_studyplan);
        pronunceButton = (Button) findViewById(R.id.button_pronunce);
        translateButton = (Button) findViewById(R.id.button_translate);
        clearButton = (Button) findViewById(R.id.button_clear);

        prevButton.setTypeface(dictionaryActivity.getRobotoCondensedLightTypeface());
        nextButton.setTypeface(dictionaryActivity.getRobotoCondensedLightTypeface());
        translateButton.setTypeface(dictionaryActivity.getRobotoCondensedLightTypeface());
        pronunceButton.setTypeface(dictionaryActivity.getRobotoCondensedLightTypeface());
        addToStudyPlanButton.setTypeface(dictionaryActivity.getRobotoCondensedLightTypeface());
        clearButton.setTypeface(dictionaryActivity.getRobotoCondensedLightTypeface());

        // All six action buttons share the home button background and text color selector from the
        // activity, so their theme colors come from there rather than from buttonBackgroud.
        int backgroudHomeButtons = dictionaryActivity.getBackgroudHomeButtons();
        ColorStateList buttonTextSelecter = dictionaryActivity.getButtonTextSelecter();

        prevButton.setBackgroundResource(backgroudHomeButtons);
        prevButton.setTextColor(buttonTextSelecter);

        nextButton.setBackgroundResource(backgroudHomeButtons);
        nextButton.setTextColor(buttonTextSelecter);

        translateButton.setBackgroundResource(backgroudHomeButtons);
        translateButton.setTextColor(buttonTextSelecter);

        pronunceButton.setBackgroundResource(backgroudHomeButtons);
        pronunceButton.setTextColor(buttonTextSelecter);

        addToStudyPlanButton.setBackgroundResource(backgroudHomeButtons);
        addToStudyPlanButton.setTextColor(buttonTextSelecter);

        clearButton.setBackgroundResource(backgroudHomeButtons);
        clearButton.setTextColor(buttonTextSelecter);

        container = findViewById(R.id.meanings_container);
        innerContainer = findViewById(R.id.meanings_inner_container);

        // The meanings panel background follows the theme: style 1 a flat dark gray, 18 and 20 one
        // rounded drawable, 19 and 21 another, and all other styles a shadowed inner background.
        if (dictionaryActivity.getThemeStyle() == 1) {
            innerContainer.setBackgroundColor(Color.DKGRAY);
        } else if (dictionaryActivity.getThemeStyle() == 18) {
            innerContainer.setBackgroundResource(R.drawable.bg_rounded_corners_home_dark);
        } else if (dictionaryActivity.getThemeStyle() == 19) {
            innerContainer.setBackgroundResource(R.drawable.bg_rounded_corners_home_light);
        } else if (dictionaryActivity.getThemeStyle() == 20) {
            innerContainer.setBackgroundResource(R.drawable.bg_rounded_corners_home_dark);
        } else if (dictionaryActivity.getThemeStyle() == 21) {
            innerContainer.setBackgroundResource(R.drawable.bg_rounded_corners_home_light);
        } else {
            innerContainer.setBackgroundResource(R.drawable.shadow_inner_background);
        }

        outputField = (TextView) findViewById(R.id.output_view);

        outputField.setTypeface(toTypeface);
        outputField.setGravity(otherLanguageGravity);
        outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
        outputField.setTextColor(dictionaryActivity.getMainTextColor());
        phoneticsField = (TextView) findViewById(R.id.phonetics_view);

        phoneticsField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
        phoneticsField.setTextColor(dictionaryActivity.getSecondaryTextColor());

        String packageName = getActivity().getPackageName();
        // For a package "a.b.xyz" this gives "xyz"; a name with no dot gives the whole name, since
        // lastIndexOf returns -1 and the substring then starts at 0.
        packageNameSuffix = packageName.substring(packageName.lastIndexOf('.') + 1);

        // The study plan button stays disabled until a lookup succeeds; the animator starts on its
        // second child.
        addToStudyPlanButton.setEnabled(false);
        mainViewAnimator.setDisplayedChild(1);

        // Must follow the packageNameSuffix assignment, which the toggle labels use.
        handleLanguageButtonVisibility();

        // Speaks the translation of the last English lookup, passing false as the English flag;
        // nothing happens until one has succeeded.
        speakOtherButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outputText != null && outputText.length() > 0) {
                    dictionaryActivity.getTtsUtils().speak(outputText, false);
                }
            }
        });

        // Toggles the field's word in or out of the study plan. The language is detected again
        // from the field because the text may have been edited since the last lookup; empty text
        // disables the button and shows a message instead.
        addToStudyPlanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.hideKeyboard(getActivity());

                    if (customKeyboard != null) {
                        customKeyboard.hideCustomKeyboard();
                    }

                    String text = inputField.getText().toString();
                    if (text.length() > 0) {
                        if (isAutoDetectLanguage) {
                            Matcher m = P_ENG.matcher(text);
                            isEnglishMode = m.find();
                        } else {
                            isEnglishMode = switchDrawer.getDisplayedChild() == 0;
                        }

                        dictionaryActivity.onActionPerformed(false);
                        // showToast true lets a word missing from the database disable the button
                        // and show a toast.
                        addRemoveFromStudyPlan(text, true);
                    } else {
                        addToStudyPlanButton.setEnabled(false);
                        Utils.showToast(getActivity(), getString(R.string.message_no_text_to_add_to_study_plan), Toast.LENGTH_LONG);
                    }

                    wordMapping.clear();
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }
            }
        });

        // Speaks the field text. English always goes to the speech engine; other-language text is
        // spoken only if a voice for it is available, otherwise a toast names the language taken
        // from resources.
        pronunceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.hideKeyboard(getActivity());

                    if (customKeyboard != null) {
                        customKeyboard.hideCustomKeyboard();
                    }

                    String text = inputField.getText().toString();
                    if (text.length() > 0) {
                        if (isAutoDetectLanguage) {
                            Matcher m = P_ENG.matcher(text);
                            isEnglishMode = m.find();
                        } else {
                            isEnglishMode = switchDrawer.getDisplayedChild() == 0;
                        }

                        if (isEnglishMode) {
                            dictionaryActivity.getTtsUtils().speak(text, isEnglishMode);
                        } else {
                            if (dictionaryActivity.getTtsUtils().isToLanguageTTSAvailable()) {
                                dictionaryActivity.getTtsUtils().speak(text, isEnglishMode);
                            } else {
                                Utils.showToast(getActivity(),
                                        String.format(getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device), getString(R.string.language_name)),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    } else {
                        Utils.showToast(getActivity(), getString(R.string.message_no_text_to_pronounce), Toast.LENGTH_LONG);
                    }

                    wordMapping.clear();
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }
            }
        });

        // Empties the field and runs process on "" without an undo entry; in English mode the task
        // skips the database and hides the result, and syncKeyboard then brings up a keyboard
        // because the field is empty.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (inputField.getText().length() > 0) {
                        dictionaryActivity.onActionPerformed(false);
                    }

                    inputField.setText("");
                    // With auto search on, the empty setText has already cleared the views through
                    // the watcher; this call also clears them when auto search is off.
                    process(inputField.getText().toString(), false, false);
                    syncKeyboard();
                    wordMapping.clear();
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }
            }
        });

        // Moves back through the lookup history. If the returned entry equals the field text
        // ignoring case, peek supplies the entry instead so the press changes the word;
        // translateAndShow is told not to insert, leaving the history as it was. A null entry
        // shows "not found".
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String entry = undoRedoManager.prev();
                    String currentInput = inputField.getText().toString();
                    if (currentInput.equalsIgnoreCase(entry)) {
                        entry = undoRedoManager.peek();
                    }

                    if (entry != null) {
                        dictionaryActivity.onActionPerformed(false);
                        translateAndShow(entry, false);
                    } else {
                        Utils.showToast(getActivity(), getString(R.string.not_found), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }
            }
        });

        // Moves forward; an entry equal to the field text ignoring case is skipped by advancing
        // once more, and a null entry shows "not found".
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String entry = undoRedoManager.next();
                    String currentInput = inputField.getText().toString();
                    if (currentInput.equalsIgnoreCase(entry)) {
                        entry = undoRedoManager.next();
                    }

                    if (entry != null) {
                        dictionaryActivity.onActionPerformed(false);
                        translateAndShow(entry, false);
                    } else {
                        Utils.showToast(getActivity(), getString(R.string.not_found), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }
            }
        });

        // The only call of process with showToast true, so only this button reports a word missing
        // from the database; it also records the action with onActionPerformed(true).
        translateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.hideKeyboard(getActivity());

                    if (customKeyboard != null) {
                        customKeyboard.hideCustomKeyboard();
                    }

                    String text = inputField.getText().toString();
                    if (text.length() > 0) {
                        if (isAutoDetectLanguage) {
                            Matcher m = P_ENG.matcher(text);
                            isEnglishMode = m.find();
                        } else {
                            isEnglishMode = switchDrawer.getDisplayedChild() == 0;
                        }
                        dictionaryActivity.onActionPerformed(true);
                        process(text, true, true);
                    } else {
                        addToStudyPlanButton.setEnabled(false);
                        Utils.showToast(getActivity(), getString(R.string.message_no_text_to_translate), Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }
            }
        });

        // From here on every change to the field, typed or set by code, reaches textWatcher.
        inputField.addTextChangedListener(textWatcher);

        // Runs after a suggestion is picked and reads the field's current text. For the other
        // language the displayed suggestion may differ from the stored word (see
        // handleTextChange), so the stored word replaces it, with the popup suppressed for that
        // setText. The mapping is cleared whether or not a match was found.
        inputField.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Utils.hideKeyboard(getActivity());

                    if (customKeyboard != null) {
                        customKeyboard.hideCustomKeyboard();
                    }

                    String text = inputField.getText().toString();

                    if (isAutoDetectLanguage) {
                        Matcher m = P_ENG.matcher(text);
                        isEnglishMode = m.find();
                    } else {
                        isEnglishMode = switchDrawer.getDisplayedChild() == 0;
                    }

                    if (!isEnglishMode) {
                        String storedWord = wordMapping.get(text);
                        wordMapping.clear();
                        if (storedWord != null && !text.equals(storedWord)) {
                            hideAutoCompletePopUp = true;
                            text = storedWord;
                            inputField.setText(storedWord);
                            inputField.setSelection(inputField.length());
                        }
                    }

                    dictionaryActivity.onActionPerformed(true);
                    process(text, false, true);
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }
            }
        });

        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // With no key event, only the soft keyboard's search action starts a lookup;
                    // with a hardware event, only the key-down of Enter does, so the matching
                    // key-up does not search a second time. Returning true consumes the event, and
                    // every other action returns false and is left to the system.
                    if (event == null ? actionId == EditorInfo.IME_ACTION_SEARCH : (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        // Closes the suggestion list so it does not cover the result.
                        inputField.dismissDropDown();

                        Utils.hideKeyboard(getActivity());

                        if (customKeyboard != null) {
                            customKeyboard.hideCustomKeyboard();
                        }

                        String text = inputField.getText().toString();

                        if (isAutoDetectLanguage) {
                            Matcher m = P_ENG.matcher(text);
                            isEnglishMode = m.find();
                        } else {
                            isEnglishMode = switchDrawer.getDisplayedChild() == 0;
                        }

                        dictionaryActivity.onActionPerformed(true);
                        process(text, false, true);
                        wordMapping.clear();
                        return true;
                    }
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }
                return false;
            }
        });

        // Passes the word and translation of the last English lookup, which may be null or belong
        // to an earlier word.
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dictionaryActivity.onActionPerformed(false);
                dictionaryActivity.showShareOrCopyOption(inputText, outputText);
            }
        });

        // The spacer keeps its space only for styles 18, 19 and 20.
        vSpacer.setVisibility((dictionaryActivity.getThemeStyle() == 18 ||
                dictionaryActivity.getThemeStyle() == 19 ||
                dictionaryActivity.getThemeStyle() == 20) ? View.INVISIBLE : View.GONE);

        // Asks the package manager for activities handling ACTION_RECOGNIZE_SPEECH; with none
        // installed the speech button is hidden and never gets a listener.
        final PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0) {
            speechToTextButton.setVisibility(View.GONE);
        } else {
            if (dictionaryActivity.getThemeStyle() == 18) {
                speechToTextButton.setBackgroundResource(R.drawable.button_background_transparent_s_p);
            } else if (dictionaryActivity.getThemeStyle() == 19) {
                speechToTextButton.setBackgroundResource(R.drawable.button_background_transparent_s_p);
            } else if (dictionaryActivity.getThemeStyle() == 20) {
                speechToTextButton.setBackgroundResource(R.drawable.button_background_transparent_s_p);
            } else {
                speechToTextButton.setBackgroundResource(buttonBackgroud);
            }
            speechToTextButton.setVisibility(View.VISIBLE);
            speechToTextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSpeechToTextActivity();
                }
            });
        }

        // The OCR button appears only when the activity enables OCR and the text recognizer
        // reports itself operational.
        if (dictionaryActivity.isOCREnabled()) {
            if (Utils.isTextRecognizerOperational(dictionaryActivity)) {
                if (dictionaryActivity.getThemeStyle() == 18) {
                    ocrButton.setBackgroundResource(R.drawable.button_background_transparent_s_p);
                } else if (dictionaryActivity.getThemeStyle() == 19) {
                    ocrButton.setBackgroundResource(R.drawable.button_background_transparent_s_p);
                } else if (dictionaryActivity.getThemeStyle() == 20) {
                    ocrButton.setBackgroundResource(R.drawable.button_background_transparent_s_p);
                } else {
                    ocrButton.setBackgroundResource(buttonBackgroud);
                }

                ocrButton.setVisibility(View.VISIBLE);
                ocrButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dictionaryActivity.startOCRActivity();
                    }
                });
            } else {
                ocrButton.setVisibility(View.GONE);
                // registerReceiver with a null receiver returns the current sticky broadcast for
                // the filter without registering anything, so a non-null result means the
                // low-storage broadcast is in effect; then a toast is shown and the message also
                // goes to Utils.show.
                IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
                boolean hasLowStorage = dictionaryActivity.registerReceiver(null, lowstorageFilter) != null;

                if (hasLowStorage) {
                    Toast.makeText(dictionaryActivity, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                    Utils.show(getString(R.string.low_storage_error));
                }
            }
        } else {
            ocrButton.setVisibility(View.GONE);
        }

        // Removes the default expand indicator; the adapter is attached last, over a listItems
        // that is still empty.
        elv.setGroupIndicator(null);
        elv.setAdapter(mAdapter);
    }

    /**
     * Reads the keyboard and auto-detect preferences and shows or hides the direction toggle.
     * Auto-detect is off whenever the activity reports a charset similar to English, since P_ENG
     * then cannot tell the two languages apart. The toggle is hidden only when auto-detect is on
     * and there is no allowed built-in keyboard to switch to; otherwise its labels, colors and
     * open and close listeners are set. It runs from init and again on each relevant preference
     * change, setting the listeners again each time.
     */
    public final void handleLanguageButtonVisibility() throws Exception {
        isBuiltinKeyboardButtonVisible = getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true);
        isAutoDetectLanguage = dictionaryActivity.isCharsetSimilarToEnglish() ? false
                : getSharedPreferences().getBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", true);

        View slidingDrawerContainer = findViewById(R.id.sliding_drawer_container);
        if (isAutoDetectLanguage && (!isBuiltinKeyboardButtonVisible || !dictionaryActivity.isBuiltInKeyboardAvailble())) {
            slidingDrawerContainer.setVisibility(View.GONE);
        } else {
            tvSwitch1.setTypeface(dictionaryActivity.getRobotoCondensedLightTypeface());
            tvSwitch2.setTypeface(dictionaryActivity.getRobotoCondensedLightTypeface());

            // Listed language codes get fixed labels; any other code falls back to the first
            // letter of packageNameSuffix, so suffix "xyz" gives "E>X" and "X>E".
            if ("tl".equals(dictionaryActivity.getLanguageCode())) {
                tvSwitch1.setText("E>F");
                tvSwitch2.setText("F>E");
            } else if ("es".equals(dictionaryActivity.getLanguageCode())) {
                tvSwitch1.setText("E>S");
                tvSwitch2.setText("S>E");
            } else if ("el".equals(dictionaryActivity.getLanguageCode())) {
                tvSwitch1.setText("E>G");
                tvSwitch2.setText("G>E");
            } else if ("ka".equals(dictionaryActivity.getLanguageCode())) {
                tvSwitch1.setText("E>G");
                tvSwitch2.setText("G>E");
            } else if ("de".equals(dictionaryActivity.getLanguageCode())) {
                tvSwitch1.setText("E>G");
                tvSwitch2.setText("G>E");
            } else if ("fa".equals(dictionaryActivity.getLanguageCode())) {
                tvSwitch1.setText("E>P");
                tvSwitch2.setText("P>E");
            } else if ("hy".equals(dictionaryActivity.getLanguageCode())) {
                tvSwitch1.setText("E>A");
                tvSwitch2.setText("A>E");
            } else if ("sq".equals(dictionaryActivity.getLanguageCode())) {
                tvSwitch1.setText("E>A");
                tvSwitch2.setText("A>E");
            } else if ("nl".equals(dictionaryActivity.getLanguageCode())) {
                tvSwitch1.setText("E>D");
                tvSwitch2.setText("D>E");
            } else if ("zh".equals(dictionaryActivity.getLanguageCode())) {
                tvSwitch1.setText("E>C");
                tvSwitch2.setText("C>E");
            } else {
                tvSwitch1.setText("E>" + packageNameSuffix.substring(0, 1).toUpperCase(Locale.ENGLISH));
                tvSwitch2.setText(packageNameSuffix.substring(0, 1).toUpperCase(Locale.ENGLISH) + ">E");
            }

            // Theme coloring sits in its own try, so a failure is reported through Utils.show and
            // the toggle still becomes visible below.
            try {
                // Style 8 has a toggle color of its own here although it shares the button
                // drawable with style 7 in the constructor.
                int toogleButtonColor = Utils.getCColor(dictionaryActivity, R.color.toggle_button_default);
                if (dictionaryActivity.getThemeStyle() == 4) {
                    toogleButtonColor = Utils.getCColor(dictionaryActivity, R.color.toggle_button_flatly1);
                } else if (dictionaryActivity.getThemeStyle() == 7) {
                    toogleButtonColor = Utils.getCColor(dictionaryActivity, R.color.toggle_button_flatly2);
                } else if (dictionaryActivity.getThemeStyle() == 8) {
                    toogleButtonColor = Utils.getCColor(dictionaryActivity, R.color.toggle_button_paper);
                } else if (dictionaryActivity.getThemeStyle() == 1) {
                    toogleButtonColor = Utils.getCColor(dictionaryActivity, R.color.toggle_button_super_hero);
                } else if (dictionaryActivity.getThemeStyle() == 18) {
                    toogleButtonColor = Utils.getCColor(dictionaryActivity, R.color.dark1_toggle_button);
                } else if (dictionaryActivity.getThemeStyle() == 19) {
                    toogleButtonColor = Utils.getCColor(dictionaryActivity, R.color.light1_toggle_button);
                } else if (dictionaryActivity.getThemeStyle() == 20) {
                    toogleButtonColor = Utils.getCColor(dictionaryActivity, R.color.dark2_toggle_button);
                } else if (dictionaryActivity.getThemeStyle() == 21) {
                    toogleButtonColor = Utils.getCColor(dictionaryActivity, R.color.light2_toggle_button);
                }

                ImageView handle = (ImageView) findViewById(R.id.handle);
                GradientDrawable gradient = (GradientDrawable) Utils.getDDrawable(dictionaryActivity, R.drawable.ios_retina_toggle_button);
                // The handle drawable gets a 4dp stroke, converted to pixels, in the toggle color,
                // and the container background, which must be a GradientDrawable for the cast, is
                // filled with the same color.
                gradient.setStroke(Utils.convertDpToPx(4), toogleButtonColor);
                handle.setImageDrawable(gradient);
                ((GradientDrawable) slidingDrawerContainer.getBackground()).setColor(toogleButtonColor);
            } catch (Exception e) {
                Utils.show(Utils.getException(e));
            }

            slidingDrawerContainer.setVisibility(View.VISIBLE);

            // One layout params object is shared by both listeners, which only change its left
            // margin and pass it back with setLayoutParams so the label is laid out again.
            final RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) tvSwitch1.getLayoutParams();

            // Closing the drawer clears the field, switches back to the system keyboard when a
            // built-in one exists and is allowed, resyncs the keyboard and restores the label's
            // original margin. The availability check guarantees customKeyboard is not null before
            // it is used.
            switchDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
                @Override
                public void onDrawerClosed() {
                    try {
                        dictionaryActivity.onActionPerformed(false);

                        if (inputField.getText().length() > 0) {
                            inputField.setText("");
                        }

                        if (dictionaryActivity.isBuiltInKeyboardAvailble() && isBuiltinKeyboardButtonVisible) {
                            isBuiltInKeyboardEnabled = false;
                            customKeyboard.unregisterEditText(inputField);
                            syncKeyboard();
                        } else {
                            syncKeyboard();
                        }

                        LP.leftMargin = tvSwitch1LeftMargin;
                        tvSwitch1.setLayoutParams(LP);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            // Opening the drawer clears the field and, when a built-in keyboard exists and is
            // allowed, either asks through the popup or registers the built-in keyboard at once;
            // the label's left margin is then set to 0.
            switchDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
                @Override
                public void onDrawerOpened() {
                    try {
                        dictionaryActivity.onActionPerformed(false);

                        if (inputField.getText().length() > 0) {
                            inputField.setText("");
                        }

                        if (dictionaryActivity.isBuiltInKeyboardAvailble() && isBuiltinKeyboardButtonVisible) {
                            if (dictionaryActivity.isShowBuiltinKeyboardPopup()) {
                                showBuiltinKeyboardPopup();
                            } else {
                                isBuiltInKeyboardEnabled = true;
                                customKeyboard.registerEditText(inputField);
                                syncKeyboard();
                            }
                        } else {
                            syncKeyboard();
                        }

                        LP.leftMargin = 0;
                        tvSwitch1.setLayoutParams(LP);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
        }
    }

    /**
     * Starts the platform speech recognizer for one result with the web search language model and
     * handles its answer through the activity's result listener. Each error result code shows an
     * alert, and a code not listed, such as a cancel, does nothing.
     */
    public final void startSpeechToTextActivity() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
            intent.putExtra(android.speech.RecognizerIntent.EXTRA_PROMPT, "Speak what you want to translate");
            intent.putExtra(android.speech.RecognizerIntent.EXTRA_MAX_RESULTS, 1);

            dictionaryActivity.launchGeneralActivityResult(intent, new ActivityResultListener() {

                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    try {
                        Utils.show("onSpeechActivityResult");
                        switch (resultCode) {
                            case RecognizerIntent.RESULT_AUDIO_ERROR:
                                Utils.showAlertMessage(getActivity(), "Please check audio settings");
                                break;
                            case RecognizerIntent.RESULT_CLIENT_ERROR:
                                Utils.showAlertMessage(getActivity(), "Client Error");
                                break;
                            case RecognizerIntent.RESULT_NETWORK_ERROR:
                                Utils.showAlertMessage(getActivity(), "Please check network status");
                                break;
                            case RecognizerIntent.RESULT_NO_MATCH:
                                Utils.showAlertMessage(getActivity(), "No result match");
                                break;
                            case RecognizerIntent.RESULT_SERVER_ERROR:
                                Utils.showAlertMessage(getActivity(), "Google Server Error! Please check network status!");
                                break;
                            case Activity.RESULT_OK:

                                // The text put in the field is the first match, initial-capped;
                                // popup suppression keeps the setText from opening suggestions,
                                // and the lookup is recorded for undo.
                                ArrayList<String> matches = data.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS);
                                // An empty match list shows the same alert as RESULT_NO_MATCH.
                                if (matches.size() > 0) {
                                    String text = "";
                                    for (int i = 0; i < matches.size(); i++) {
                                        if (i == 0) {
                                            text = matches.get(i);
                                        } else {
                                            text.concat(" " + matches.get(i));
                                        }
                                    }

                                    hideAutoCompletePopUp = true;
                                    text = Utils.initCap(text);
                                    inputField.setText(text);
                                    inputField.setSelection(inputField.length());

                                    if (isAutoDetectLanguage) {
                                        Matcher m = P_ENG.matcher(text);
                                        isEnglishMode = m.find();
                                    } else {
                                        isEnglishMode = switchDrawer.getDisplayedChild() == 0;
                                    }

                                    // process receives the field text, i.e. the initial-capped
                                    // match.
                                    process(inputField.getText().toString(), false, true);
                                } else {
                                    Utils.showAlertMessage(getActivity(), "No result match");
                                }

                                break;
                        }

                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    /**
     * Shows a dialog asking which keyboard to use, pre-selecting the choice stored in the
     * activity, index 0 for the phone keyboard and 1 for the built-in one. Both buttons apply the
     * choice and update the stored index; the negative button also stops the popup from appearing
     * again and writes the keyboard preference to match. With no radio button checked an alert is
     * shown and the dialog stays open.
     */
    public final void showBuiltinKeyboardPopup() {
        try {
            View view = Utils.getView(dictionaryActivity, R.layout.layout_builtin_keyboard_message);
            final Dialog dialog = Utils.getTransparentDialog(dictionaryActivity, view);

            final RadioGroup rgKeyboard = (RadioGroup) view.findViewById(R.id.rg_keyboard);
            final Button positiveButton = (Button) view.findViewById(R.id.button_positive);
            final Button negativeButton = (Button) view.findViewById(R.id.button_negative);
            // Preference value at the moment the dialog opens; the negative button compares
            // against it and writes the preference only when the choice differs.
            final boolean isBultinKeyboardUsed = getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true);

            int tintColor = dictionaryActivity.getTintColor();
            Utils.setTintColor((RadioButton) rgKeyboard.findViewById(R.id.rb_bulitin_kb), tintColor);
            Utils.setTintColor((RadioButton) rgKeyboard.findViewById(R.id.rb_phone_kb), tintColor);

            if (dictionaryActivity.getSelectedKeyboardIndex() == 0) {
                rgKeyboard.check(R.id.rb_phone_kb);
            } else if (dictionaryActivity.getSelectedKeyboardIndex() == 1) {
                rgKeyboard.check(R.id.rb_bulitin_kb);
            }

            positiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int checkedRadioButtonId = rgKeyboard.getCheckedRadioButtonId();

                        // Only the two known radio ids count as a choice; getCheckedRadioButtonId
                        // returns -1 when none is checked, which leads to the alert.
                        if (checkedRadioButtonId == R.id.rb_phone_kb || checkedRadioButtonId == R.id.rb_bulitin_kb) {
                            if (checkedRadioButtonId == R.id.rb_bulitin_kb) {
                                isBuiltInKeyboardEnabled = true;
                                customKeyboard.registerEditText(inputField);
                                syncKeyboard();

                                // The stored index is written only when it changes.
                                if (dictionaryActivity.getSelectedKeyboardIndex() != 1) {
                                    dictionaryActivity.setSelectedKeyboardIndex(1);
                                }
                            }

                            if (checkedRadioButtonId == R.id.rb_phone_kb) {
                                isBuiltInKeyboardEnabled = false;
                                syncKeyboard();

                                if (dictionaryActivity.getSelectedKeyboardIndex() != 0) {
                                    dictionaryActivity.setSelectedKeyboardIndex(0);
                                }
                            }

                            dialog.dismiss();
                        } else {
                            Utils.showAlertMessage(dictionaryActivity, getString(R.string.please_choose_a_keyboard));
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            negativeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int checkedRadioButtonId = rgKeyboard.getCheckedRadioButtonId();

                        if (checkedRadioButtonId == R.id.rb_phone_kb || checkedRadioButtonId == R.id.rb_bulitin_kb) {
                            // This button turns off future popups before applying the choice.
                            dictionaryActivity.setShowBuiltinKeyboardPopup(false);

                            if (checkedRadioButtonId == R.id.rb_bulitin_kb) {
                                isBuiltInKeyboardEnabled = true;
                                customKeyboard.registerEditText(inputField);
                                syncKeyboard();

                                if (!isBultinKeyboardUsed) {
                                    // commit writes the value synchronously before returning.
                                    getSharedPreferences().edit().putBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true).commit();
                                }

                                if (dictionaryActivity.getSelectedKeyboardIndex() != 1) {
                                    dictionaryActivity.setSelectedKeyboardIndex(1);
                                }
                            }

                            if (checkedRadioButtonId == R.id.rb_phone_kb) {
                                isBuiltInKeyboardEnabled = false;
                                syncKeyboard();

                                if (isBultinKeyboardUsed) {
                                    getSharedPreferences().edit().putBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", false).commit();
                                }

                                if (dictionaryActivity.getSelectedKeyboardIndex() != 0) {
                                    dictionaryActivity.setSelectedKeyboardIndex(0);
                                }
                            }

                            dialog.dismiss();
                        } else {
                            Utils.showAlertMessage(dictionaryActivity, getString(R.string.please_choose_a_keyboard));
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Trims the word, optionally records it for undo and runs a MyAsyncTask down the English or
     * other-language path. Database work sits in doInBackground, which keeps its results on the
     * task and calls publishProgress, and onProgressUpdate fills the views from them; history is
     * written after publishProgress. A null or empty word skips the undo insert and, on the
     * English path, the lookup itself.
     */
    public final void process(String word, final boolean showToast, boolean insertInUndoList) throws Exception {
        boolean hasText = word != null && word.length() > 0;
        if (hasText) {
            word = word.trim();
        }

        // Navigation and the clear button pass false, so only new lookups enter the undo list.
        if (hasText && insertInUndoList) {
            undoRedoManager.insertWord(word);
        }

        // The mode is read once here, so a task keeps the path chosen at call time even if
        // isEnglishMode changes while it runs.
        if (isEnglishMode) {
            final String newText = word;
            // process keeps no reference to earlier tasks and cancels none.
            new MyAsyncTask() {

                public List<List<String>> multipleWords;
                public String[] detailsInfo;

                @Override
                public void onPreExecute() {
                    try {
                        // Shows the English meaning panel up front; the phrase case later swaps to
                        // the other panel.
                        meaningContainerEng.setVisibility(View.VISIBLE);
                        meaningContainerOther.setVisibility(View.GONE);
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }

                @Override
                public void doInBackground() {
                    try {
                        if (newText != null && newText.length() > 0) {
                            // detailsInfo holds the fields read below: [0] the key passed to
                            // history and the study plan, [1] the translation, [2] phonetics, [3]
                            // sense groups as JSON, [4] antonyms as JSON, [5] an example and [6]
                            // definitions as JSON. The flags choose which optional parts are
                            // loaded.
                            detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(newText, dictionaryActivity.isShowPhoneticsSymbol(),
                                    dictionaryActivity.isShowAntonyms(), dictionaryActivity.isShowExample(), dictionaryActivity.isShowDef());

                            if (detailsInfo == null) {
                                // With no single-word match the text is treated as a phrase: each
                                // apostrophe is doubled, the SQL string-literal escape, the text
                                // is uppercased with the English locale and split on runs of
                                // spaces, commas, periods, colons, slashes, !, ?, +, * and |.
                                // "good, morning!" becomes ["GOOD", "MORNING"], since split drops
                                // trailing empty pieces. Only two or more pieces go to the
                                // multi-word lookup.
                                String[] words = newText.replace("'", "''").toUpperCase(Locale.ENGLISH).split("[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*]+");

                                if (words.length > 1) {
                                    multipleWords = dictionaryActivity.getDatabaseAccessor().getDataFromWords(words, true);
                                }
                            }
                        }

                        // After this, a found word is written to history, capped at the activity's
                        // maximum entry count, and the activity is told that history changed.
                        publishProgress();

                        if (detailsInfo != null) {
                            dictionaryActivity.getDatabaseAccessor().addToHistory(detailsInfo[0], newText, System.currentTimeMillis(),
                                    dictionaryActivity.getMaximimNumberOfHistoryEntries());
                            ((DictionaryActivity) getActivity()).setHistoryChanged(true);
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }

                @Override
                public void onPostExecute() {
                }

                @Override
                public void onProgressUpdate(String... progress) {
                    try {
                        // Three outcomes: a phrase with per-word results, no match at all, or a
                        // single word with details.
                        if (multipleWords != null && multipleWords.size() > 0) {
                            if (dictionaryActivity.isEnableLinks()) {
                                Map<String, String> meaningsMap = new HashMap<String, String>();

                                String multimeaning = null;
                                // Builds "word(meaning, meaning)" per entry, joined with " ,":
                                // ["a","x","y"] gives "a(x, y)" and a following ["b","z"] adds "
                                // ,b(z)", giving "a(x, y) ,b(z)". Element 0 is the word and the
                                // rest its meanings, each passed through getFormattedString;
                                // entries with no meanings are skipped.
                                for (int i = 0, n = multipleWords.size(); i < n; i++) {
                                    List<String> word = multipleWords.get(i);

                                    int wordLength = word.size();
                                    if (wordLength > 1) {
                                        String formattedString;
                                        String meaning = null;
                                        for (int j = 1; j < wordLength; j++) {
                                            formattedString = word.get(j);
                                            String value = dictionaryActivity.getFormattedString(formattedString);

                                            // Keyed by the displayed text so a tapped underlined
                                            // run recovers its raw string; when two raw strings
                                            // format alike, the last one wins.
                                            meaningsMap.put(value, formattedString);

                                            if (j == 1) {
                                                if (j == wordLength - 1) {
                                                    meaning = "(<u>" + value + "</u>)";
                                                } else {
                                                    meaning = "(<u>" + value + "</u>, ";
                                                }
                                            } else if (j == wordLength - 1) {
                                                meaning += "<u>" + value + "</u>" + ")";
                                            } else {
                                                meaning += "<u>" + value + "</u>" + ", ";
                                            }
                                        }

                                        // The word is formatted after its meanings but placed
                                        // before them in the text.
                                        formattedString = word.get(0);
                                        String value = dictionaryActivity.getFormattedString(formattedString);

                                        meaningsMap.put(value, formattedString);

                                        if (multimeaning == null) {
                                            multimeaning = "<u>" + value + "</u>" + meaning;
                                        } else {
                                            multimeaning += " ," + "<u>" + value + "</u>" + meaning;
                                        }
                                    }
                                }

                                // Utils.fromHtml parses the <u> markup into spans, and the
                                // SpannableStringBuilder copy allows new spans to be added over
                                // them.
                                CharSequence styledText = Utils.fromHtml(multimeaning);
                                final SpannableStringBuilder strBuilder = new SpannableStringBuilder(styledText);

                                // Each underlined run from the HTML becomes a clickable link that
                                // searches that word in its own language.
                                UnderlineSpan[] underlineSpans = strBuilder.getSpans(0, styledText.length(), UnderlineSpan.class);
                                for (UnderlineSpan span : underlineSpans) {
                                    final int start = strBuilder.getSpanStart(span);
                                    final int end = strBuilder.getSpanEnd(span);
                                    final String message = meaningsMap.get(strBuilder.subSequence(start, end).toString());
                                    int flags = strBuilder.getSpanFlags(span);
                                    strBuilder.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            try {
                                                hideAutoCompletePopUp = true;
                                                // The tapped run may be a word or a meaning, so its
                                                // language is detected with P_ENG and the drawer is
                                                // moved to match before the new lookup, which is
                                                // recorded for undo.
                                                isEnglishMode = P_ENG.matcher(message).find();
                                                switchDrawer.setDisplayedChild(isEnglishMode ? 0 : 1);
                                                inputField.setText(Utils.initCap(message));
                                                inputField.setSelection(inputField.length());
                                                process(message, false, true);
                                            } catch (Exception e) {
                                                LogUtils.log(dictionaryActivity, e);
                                            }
                                        }
                                    }, start, end, flags);
                                }

                                // Without LinkMovementMethod the ClickableSpans would not receive
                                // taps.
                                topTextView.setMovementMethod(LinkMovementMethod.getInstance());
                                topTextView.setText(strBuilder);
                            } else {
                                // Same text as above without underline markup or clickable spans.
                                String multimeaning = null;
                                for (int i = 0, n = multipleWords.size(); i < n; i++) {
                                    List<String> word = multipleWords.get(i);

                                    int wordLength = word.size();
                                    if (wordLength > 1) {
                                        String formattedString;
                                        String meaning = null;
                                        for (int j = 1; j < wordLength; j++) {
                                            formattedString = word.get(j);
                                            String value = dictionaryActivity.getFormattedString(formattedString);

                                            if (j == 1) {
                                                if (j == wordLength - 1) {
                                                    meaning = "(" + value + ")";
                                                } else {
                                                    meaning = "(" + value + ", ";
                                                }
                                            } else if (j == wordLength - 1) {
                                                meaning += value + ")";
                                            } else {
                                                meaning += value + ", ";
                                            }
                                        }

                                        formattedString = word.get(0);
                                        String value = dictionaryActivity.getFormattedString(formattedString);

                                        if (multimeaning == null) {
                                            multimeaning = value + meaning;
                                        } else {
                                            multimeaning += " ," + value + meaning;
                                        }
                                    }
                                }

                                topTextView.setText(multimeaning);
                            }

                            // The phrase view replaces any earlier single-word result: the list is
                            // emptied, the other meaning panel, top view and container are shown,
                            // and share and speak stay hidden.
                            listItems.clear();
                            mAdapter.notifyDataSetChanged();
                            container.setVisibility(View.VISIBLE);

                            outputField.setText("");
                            phoneticsField.setText("");

                            shareButton.setVisibility(View.INVISIBLE);
                            speakOtherButton.setVisibility(View.GONE);
                            topTextView.setVisibility(View.VISIBLE);
                            bottomTextView.setVisibility(View.GONE);
                            meaningContainerEng.setVisibility(View.GONE);
                            meaningContainerOther.setVisibility(View.VISIBLE);
                        } else if (detailsInfo == null) {
                            addToStudyPlanButton.setEnabled(false);

                            if (showToast) {
                                Utils.showToast(getActivity(), getString(R.string.message_no_word_found), Toast.LENGTH_LONG);
                            }

                            listItems.clear();
                            mAdapter.notifyDataSetChanged();
                            container.setVisibility(View.GONE);
                            outputField.setText("");
                            phoneticsField.setText("");
                            shareButton.setVisibility(View.INVISIBLE);
                            speakOtherButton.setVisibility(View.GONE);
                        } else {
                            // The list is rebuilt in a fixed order, antonyms, definitions, example
                            // and then the sense groups, and the adapter is notified only after
                            // all of them are added.
                            listItems.clear();
                            container.setVisibility(View.GONE);
                            outputField.setText("");
                            phoneticsField.setText("");
                            shareButton.setVisibility(View.INVISIBLE);
                            speakOtherButton.setVisibility(View.GONE);

                            String antonymsValue = detailsInfo[4];
                            if (antonymsValue != null && antonymsValue.length() > 0) {

                                // Each detail item holds one row whose first element is null,
                                // followed by the entries; an empty JSON array still adds the
                                // item, with an empty row.
                                ListItem listItemAntonyms = new ListItem();
                                List<List<String>> values = new ArrayList<List<String>>();

                                JSONArray antonyms = new JSONArray(detailsInfo[4]);

                                List<String> rows = new ArrayList<String>();
                                if (antonyms.length() > 0) {
                                    rows.add(null);

                                    for (int j = 0; j < antonyms.length(); j++) {
                                        rows.add(antonyms.getString(j));
                                    }
                                }

                                values.add(rows);

                                listItemAntonyms.setKey("ANTONYMS");
                                listItemAntonyms.setFirstTime(true);
                                listItemAntonyms.setVals(values);

                                listItems.add(listItemAntonyms);
                            }

                            String str = detailsInfo[6];
                            if (str != null && str.length() > 0) {

                                ListItem listItemDefinition = new ListItem();
                                List<List<String>> values = new ArrayList<List<String>>();

                                JSONArray defination = new JSONArray(detailsInfo[6]);

                                List<String> rows = new ArrayList<String>();
                                if (defination.length() > 0) {
                                    rows.add(null);

                                    for (int j = 0; j < defination.length(); j++) {
                                        rows.add(defination.getString(j));
                                    }
                                }

                                values.add(rows);

                                listItemDefinition.setKey("DEFINITION");
                                listItemDefinition.setFirstTime(true);
                                listItemDefinition.setVals(values);

                                listItems.add(listItemDefinition);
                            }

                            str = detailsInfo[5];
                            if (str != null && str.length() > 0) {

                                // The example is one plain string, so its row is just the null
                                // slot and that string.
                                ListItem listItmeExample = new ListItem();
                                List<List<String>> values = new ArrayList<List<String>>();

                                List<String> rows = new ArrayList<String>();
                                rows.add(null);
                                rows.add(detailsInfo[5]);

                                values.add(rows);

                                listItmeExample.setKey("EXAMPLE");
                                listItmeExample.setFirstTime(true);
                                listItmeExample.setVals(values);

                                listItems.add(listItmeExample);
                            }

                            if (detailsInfo[3] != null) {
                                // Each group is a JSON array whose element 0 is an int mapped to a
                                // display key by getForwordMappingValue and whose later elements
                                // are rows; in a row element 0 is kept and any later empty string
                                // is replaced by the searched word. For [3, ["n", "", "x"]] the
                                // item gets the mapped key of 3 and the row ["n", word, "x"]; an
                                // empty row array yields an empty row.
                                JSONArray groupsJson = new JSONArray(detailsInfo[3]);
                                for (int i = 0; i < groupsJson.length(); i++) {
                                    ListItem listItem = new ListItem();

                                    JSONArray groupJson = groupsJson.getJSONArray(i);
                                    List<List<String>> values = new ArrayList<List<String>>();
                                    for (int j = 1; j < groupJson.length(); j++) {
                                        JSONArray rowJson = groupJson.getJSONArray(j);
                                        List<String> rows = new ArrayList<String>();
                                        if (rowJson.length() > 0) {
                                            rows.add(rowJson.getString(0));

                                            for (int k = 1; k < rowJson.length(); k++) {
                                                String rowValue = rowJson.getString(k);
                                                if ("".equals(rowValue)) {
                                                    rows.add(newText);
                                                } else {
                                                    rows.add(rowValue);
                                                }
                                            }
                                        }

                                        values.add(rows);
                                    }

                                    listItem.setKey(dictionaryActivity.getForwordMappingValue(groupJson.getInt(0)));

                                    listItem.setFirstTime(true);
                                    listItem.setVals(values);
                                    listItems.add(listItem);
                                }
                            }

                            // Kept for the share and speak buttons.
                            inputText = newText;
                            outputText = detailsInfo[1];
                            phoneticsText = detailsInfo[2];

                            container.setVisibility(View.VISIBLE);

                            outputField.setText(dictionaryActivity.getFormattedString(outputText));

                            // The phonetics view is hidden entirely when the database gives none.
                            if (phoneticsText != null) {
                                phoneticsField.setText(phoneticsText);
                                phoneticsField.setVisibility(View.VISIBLE);
                            } else {
                                phoneticsField.setText("");
                                phoneticsField.setVisibility(View.GONE);
                            }

                            shareButton.setVisibility(View.VISIBLE);
                            // The speak button appears only if a voice for the other language is
                            // available.
                            speakOtherButton.setVisibility(dictionaryActivity.getTtsUtils().isToLanguageTTSAvailable() ? View.VISIBLE : View.GONE);

                            mAdapter.notifyDataSetChanged();

                            // The label reflects current study plan membership, so the next press
                            // toggles the right way.
                            if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlan(newText)) {
                                addToStudyPlanButton.setText(addToStudyPlan);
                            } else {
                                addToStudyPlanButton.setText(removeFromStudyPlan);
                            }

                            addToStudyPlanButton.setEnabled(true);
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }
            }.start();
        } else {
            final String newText = word;
            new MyAsyncTask() {

                public List<List<String>> multipleWords;
                public String[] detailsInfo;
                public List<String> engWordList;

                @Override
                public void onPreExecute() {
                    try {
                        // Unlike the English path, this one clears every result view before
                        // querying, so nothing from the previous word shows while it runs.
                        meaningContainerEng.setVisibility(View.GONE);
                        meaningContainerOther.setVisibility(View.VISIBLE);

                        listItems.clear();
                        mAdapter.notifyDataSetChanged();
                        container.setVisibility(View.GONE);
                        outputField.setText("");
                        phoneticsField.setText("");
                        shareButton.setVisibility(View.INVISIBLE);
                        speakOtherButton.setVisibility(View.GONE);
                        topTextView.setText("");
                        bottomTextView.setText("");
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }

                @Override
                public void doInBackground() {
                    try {
                        // Loads the word's details, with the second option off and antonyms as the
                        // activity's setting says, and separately the English words that translate
                        // the text.
                        detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromOtherWord(newText, false, dictionaryActivity.isShowAntonyms());
                        engWordList = dictionaryActivity.getDatabaseAccessor().searchEnglishFromOtherWords(newText);

                        if (detailsInfo != null) {
                            // When several English words match, the one tied to detailsInfo[0] is
                            // moved to the front: [b, a, c] with that word a becomes [a, b, c]. If
                            // it is not in the list, remove changes nothing and it is still
                            // inserted at the front.
                            if (engWordList.size() > 1) {
                                String initialWord = dictionaryActivity.getDatabaseAccessor().getEnglisWordFromSerial(detailsInfo[0]);
                                engWordList.remove(initialWord);
                                engWordList.add(0, initialWord);
                            }
                        } else {

                            // The phrase split runs only when neither details nor English words
                            // were found; it keeps the original case and passes false to the
                            // multi-word lookup.
                            if (engWordList.size() == 0) {
                                String[] words = newText.replace("'", "''").split("[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*]+");

                                if (words.length > 1) {
                                    multipleWords = dictionaryActivity.getDatabaseAccessor().getDataFromWords(words, false);
                                }
                            }
                        }

                        publishProgress();

                        // Other-language history uses its own accessor method with the same
                        // maximum entry count.
                        if (detailsInfo != null) {
                            dictionaryActivity.getDatabaseAccessor().addToHistoryOther(detailsInfo[0], newText, System.currentTimeMillis(),
                                    dictionaryActivity.getMaximimNumberOfHistoryEntries());
                            ((DictionaryActivity) getActivity()).setHistoryChanged(true);
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }

                @Override
                public void onPostExecute() {
                }

                @Override
                public void onProgressUpdate(String... progress) {
                    try {
                        // Phrase results show only in the top view, with the bottom view hidden.
                        if (multipleWords != null && multipleWords.size() > 0) {

                            if (dictionaryActivity.isEnableLinks()) {
                                Map<String, String> meaningsMap = new HashMap<String, String>();

                                String multimeaning = null;
                                for (int i = 0, n = multipleWords.size(); i < n; i++) {
                                    List<String> word = multipleWords.get(i);

                                    int wordLength = word.size();
                                    if (wordLength > 1) {
                                        String formattedString;
                                        String meaning = null;
                                        for (int j = 1; j < wordLength; j++) {
                                            formattedString = word.get(j);
                                            String value = dictionaryActivity.getFormattedString(formattedString);

                                            meaningsMap.put(value, formattedString);

                                            if (j == 1) {
                                                if (j == wordLength - 1) {
                                                    meaning = "(<u>" + value + "</u>)";
                                                } else {
                                                    meaning = "(<u>" + value + "</u>, ";
                                                }
                                            } else if (j == wordLength - 1) {
                                                meaning += "<u>" + value + "</u>" + ")";
                                            } else {
                                                meaning += "<u>" + value + "</u>" + ", ";
                                            }
                                        }

                                        formattedString = word.get(0);
                                        String value = dictionaryActivity.getFormattedString(formattedString);

                                        meaningsMap.put(value, formattedString);

                                        if (multimeaning == null) {
                                            multimeaning = "<u>" + value + "</u>" + meaning;
                                        } else {
                                            multimeaning += " ," + "<u>" + value + "</u>" + meaning;
                                        }
                                    }
                                }

                                CharSequence styledText = Utils.fromHtml(multimeaning);
                                final SpannableStringBuilder strBuilder = new SpannableStringBuilder(styledText);

                                UnderlineSpan[] underlineSpans = strBuilder.getSpans(0, styledText.length(), UnderlineSpan.class);
                                // Each link keeps the underline span's range and flags, so it
                                // covers exactly the underlined text.
                                for (UnderlineSpan span : underlineSpans) {
                                    final int start = strBuilder.getSpanStart(span);
                                    final int end = strBuilder.getSpanEnd(span);
                                    final String message = meaningsMap.get(strBuilder.subSequence(start, end).toString());
                                    int flags = strBuilder.getSpanFlags(span);
                                    strBuilder.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            try {
                                                hideAutoCompletePopUp = true;
                                                isEnglishMode = P_ENG.matcher(message).find();
                                                switchDrawer.setDisplayedChild(isEnglishMode ? 0 : 1);
                                                inputField.setText(Utils.initCap(message));
                                                inputField.setSelection(inputField.length());
                                                process(message, false, true);
                                            } catch (Exception e) {
                                                LogUtils.log(dictionaryActivity, e);
                                            }
                                        }
                                    }, start, end, flags);
                                }

                                topTextView.setText(strBuilder);
                                topTextView.setMovementMethod(LinkMovementMethod.getInstance());
                            } else {
                                String multimeaning = null;
                                for (int i = 0, n = multipleWords.size(); i < n; i++) {
                                    List<String> word = multipleWords.get(i);

                                    int wordLength = word.size();
                                    if (wordLength > 1) {
                                        String formattedString;
                                        String meaning = null;
                                        for (int j = 1; j < wordLength; j++) {
                                            formattedString = word.get(j);
                                            String value = dictionaryActivity.getFormattedString(formattedString);

                                            if (j == 1) {
                                                if (j == wordLength - 1) {
                                                    meaning = "(" + value + ")";
                                                } else {
                                                    meaning = "(" + value + ", ";
                                                }
                                            } else if (j == wordLength - 1) {
                                                meaning += value + ")";
                                            } else {
                                                meaning += value + ", ";
                                            }
                                        }

                                        formattedString = word.get(0);
                                        String value = dictionaryActivity.getFormattedString(formattedString);

                                        if (multimeaning == null) {
                                            multimeaning = value + meaning;
                                        } else {
                                            multimeaning += " ," + value + meaning;
                                        }
                                    }
                                }

                                topTextView.setText(multimeaning);
                            }

                            container.setVisibility(View.VISIBLE);
                            topTextView.setVisibility(View.VISIBLE);
                            bottomTextView.setVisibility(View.GONE);
                        } else {
                            // English translations are listed comma-separated and initial-capped
                            // in the bottom view, while the top view shows the searched text
                            // formatted.
                            if (engWordList.size() > 0) {
                                if (dictionaryActivity.isEnableLinks()) {
                                    String englishText = null;

                                    for (int i = 0, n = engWordList.size(); i < n; i++) {
                                        if (englishText == null) {
                                            englishText = "<u>" + Utils.initCap(engWordList.get(i)) + "</u>";
                                        } else {
                                            englishText += ", " + "<u>" + Utils.initCap(engWordList.get(i)) + "</u>";
                                        }
                                    }

                                    CharSequence styledText = Utils.fromHtml(englishText);
                                    final SpannableStringBuilder strBuilder = new SpannableStringBuilder(styledText);

                                    UnderlineSpan[] underlineSpans = strBuilder.getSpans(0, styledText.length(), UnderlineSpan.class);
                                    for (UnderlineSpan span : underlineSpans) {
                                        final int start = strBuilder.getSpanStart(span);
                                        final int end = strBuilder.getSpanEnd(span);
                                        int flags = strBuilder.getSpanFlags(span);
                                        strBuilder.setSpan(new ClickableSpan() {
                                            @Override
                                            public void onClick(View widget) {
                                                try {
                                                    hideAutoCompletePopUp = true;
                                                    // The tap searches the displayed English word
                                                    // itself, already initial-capped, always in English
                                                    // mode and recorded for undo.
                                                    String message = strBuilder.subSequence(start, end).toString();
                                                    switchDrawer.setDisplayedChild(0);
                                                    isEnglishMode = true;
                                                    inputField.setText(Utils.initCap(message));
                                                    inputField.setSelection(inputField.length());
                                                    process(message, false, true);
                                                } catch (Exception e) {
                                                    LogUtils.log(dictionaryActivity, e);
                                                }
                                            }
                                        }, start, end, flags);
                                    }

                                    bottomTextView.setText(strBuilder);
                                    bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
                                } else {
                                    String englishText = null;

                                    for (int i = 0, n = engWordList.size(); i < n; i++) {
                                        if (englishText == null) {
                                            englishText = Utils.initCap(engWordList.get(i));
                                        } else {
                                            englishText += ", " + Utils.initCap(engWordList.get(i));
                                        }
                                    }

                                    bottomTextView.setText(englishText);
                                }

                                container.setVisibility(View.VISIBLE);
                                topTextView.setText(dictionaryActivity.getFormattedString(newText));

                                bottomTextView.setVisibility(View.VISIBLE);

                                // Only antonyms and sense groups are built here; there is no
                                // definition or example item on this path. With English words but
                                // no details, the translations show while the list stays empty and
                                // the study plan button is not changed.
                                if (detailsInfo != null) {
                                    String antonymsValue = detailsInfo[4];
                                    if (antonymsValue != null && antonymsValue.length() > 0) {

                                        ListItem listItemAntonyms = new ListItem();
                                        List<List<String>> values = new ArrayList<List<String>>();

                                        JSONArray antonyms = new JSONArray(detailsInfo[4]);

                                        List<String> rows = new ArrayList<String>();
                                        if (antonyms.length() > 0) {
                                            rows.add(null);

                                            for (int j = 0; j < antonyms.length(); j++) {
                                                rows.add(antonyms.getString(j));
                                            }
                                        }

                                        values.add(rows);

                                        listItemAntonyms.setKey("ANTONYMS");
                                        listItemAntonyms.setFirstTime(true);
                                        listItemAntonyms.setVals(values);

                                        listItems.add(listItemAntonyms);
                                    }

                                    if (detailsInfo[3] != null) {
                                        JSONArray groupsJson = new JSONArray(detailsInfo[3]);
                                        for (int i = 0; i < groupsJson.length(); i++) {
                                            ListItem listItem = new ListItem();

                                            JSONArray groupJson = groupsJson.getJSONArray(i);
                                            List<List<String>> values = new ArrayList<List<String>>();
                                            for (int j = 1; j < groupJson.length(); j++) {
                                                JSONArray rowJson = groupJson.getJSONArray(j);
                                                List<String> rows = new ArrayList<String>();
                                                if (rowJson.length() > 0) {
                                                    rows.add(rowJson.getString(0));

                                                    for (int k = 1; k < rowJson.length(); k++) {
                                                        String rowValue = rowJson.getString(k);
                                                        if ("".equals(rowValue)) {
                                                            rows.add(newText);
                                                        } else {
                                                            rows.add(rowValue);
                                                        }
                                                    }
                                                }

                                                values.add(rows);
                                            }

                                            listItem.setKey(dictionaryActivity.getForwordMappingValue(groupJson.getInt(0)));

                                            listItem.setFirstTime(true);
                                            listItem.setVals(values);
                                            listItems.add(listItem);
                                        }
                                    }

                                    mAdapter.notifyDataSetChanged();

                                    if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlanOther(newText)) {
                                        addToStudyPlanButton.setText(addToStudyPlan);
                                    } else {
                                        addToStudyPlanButton.setText(removeFromStudyPlan);
                                    }

                                    addToStudyPlanButton.setEnabled(true);
                                }
                            } else {
                                // Nothing found: the result area is cleared and hidden, with a
                                // short toast only when requested, where the English path uses a
                                // long one.
                                container.setVisibility(View.GONE);
                                bottomTextView.setText("");
                                topTextView.setText("");
                                bottomTextView.setVisibility(View.GONE);

                                if (showToast) {
                                    Utils.showToast(getActivity(), getString(R.string.message_no_word_found), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }
            }.start();
        }
    }

    /**
     * Toggles a word's study plan membership in the background and records it in history and the
     * undo list. The database changes happen in doInBackground and the button label is set in
     * onPostExecute; each change is broadcast to other tabs under
     * KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME. Unlike process, a non-empty word always goes into
     * the undo list.
     */
    public final void addRemoveFromStudyPlan(String word, final boolean showToast) throws Exception {
        boolean hasText = word != null && word.length() > 0;
        if (hasText) {
            word = word.trim();
        }

        if (hasText) {
            undoRedoManager.insertWord(word);
        }

        if (isEnglishMode) {
            final String newText = word;
            new MyAsyncTask() {

                public String[] detailsInfo;
                public String buttonText = "";

                @Override
                public void onPreExecute() {
                }

                @Override
                public void doInBackground() {
                    try {
                        if (newText != null && newText.length() > 0) {
                            // Every optional part is off because only detailsInfo[0] is needed
                            // here.
                            detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(newText, false, false, false, false);
                        }

                        if (detailsInfo != null) {
                            // An absent word is added with the current time and the label becomes
                            // the remove text; a present one is removed by its key and the label
                            // becomes the add text.
                            if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlan(newText)) {
                                dictionaryActivity.getDatabaseAccessor().addToStudyPlan(detailsInfo[0], newText, System.currentTimeMillis());
                                getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);

                                buttonText = removeFromStudyPlan;
                            } else {
                                dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan((detailsInfo[0]));

                                getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);

                                buttonText = addToStudyPlan;
                            }

                            dictionaryActivity.getDatabaseAccessor().addToHistory(detailsInfo[0], newText, System.currentTimeMillis(),
                                    dictionaryActivity.getMaximimNumberOfHistoryEntries());
                            ((DictionaryActivity) getActivity()).setHistoryChanged(true);
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }

                @Override
                public void onPostExecute() {
                    try {
                        // On success the button offers the opposite action for the next press; on
                        // a miss it is disabled only when showToast is set.
                        if (detailsInfo != null) {
                            addToStudyPlanButton.setText(buttonText);
                            addToStudyPlanButton.setEnabled(true);
                        } else {
                            if (showToast) {
                                addToStudyPlanButton.setEnabled(false);
                                Utils.showToast(getActivity(), getString(R.string.message_no_word_found), Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            }.start();
        } else {
            final String newText = word;
            new MyAsyncTask() {

                public String[] detailsInfo;
                public String buttonText = "";

                @Override
                public void onPreExecute() {
                }

                @Override
                public void doInBackground() {
                    try {
                        // Same toggle against the other-language study plan and history methods.
                        detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromOtherWord(newText, false, false);

                        if (detailsInfo != null) {
                            if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlanOther(newText)) {
                                dictionaryActivity.getDatabaseAccessor().addToStudyPlanOther(detailsInfo[0], newText, System.currentTimeMillis());

                                getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);

                                buttonText = removeFromStudyPlan;
                            } else {
                                dictionaryActivity.getDatabaseAccessor().removeFromStudyPlanOther((detailsInfo[0]));

                                getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);

                                buttonText = addToStudyPlan;
                            }

                            dictionaryActivity.getDatabaseAccessor().addToHistoryOther(detailsInfo[0], newText, System.currentTimeMillis(),
                                    dictionaryActivity.getMaximimNumberOfHistoryEntries());
                            ((DictionaryActivity) getActivity()).setHistoryChanged(true);
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }

                @Override
                public void onPostExecute() {
                    try {
                        if (detailsInfo != null) {
                            addToStudyPlanButton.setText(buttonText);
                            addToStudyPlanButton.setEnabled(true);
                        } else {
                            if (showToast) {
                                addToStudyPlanButton.setEnabled(false);
                                Utils.showToast(getActivity(), getString(R.string.message_no_word_found), Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            }.start();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            if ("KEY_AUTO_SEARCH_ON_OFF".equals(key)) {
                isAutoSearchEnable = getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true);
                words.clear();

                AutoCompleteAdapter suggestionAdapter = new AutoCompleteAdapter(dictionaryActivity, inputField, android.R.layout.simple_list_item_1, words, false);

                inputField.setAdapter(suggestionAdapter);
            } else if ("KEY_BUILT_IN_KEYBOARD_ON_OFF".equals(key)) {
                handleLanguageButtonVisibility();

                // The field is cleared first so syncKeyboard sees it empty and shows the keyboard
                // just chosen.
                if (isBuiltinKeyboardButtonVisible && switchDrawer.isOpened()) {
                    if (inputField.getText().length() > 0) {
                        inputField.setText("");
                    }

                    if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
                        isBuiltInKeyboardEnabled = true;
                        customKeyboard.registerEditText(inputField);
                        syncKeyboard();
                    }
                } else {
                    if (inputField.getText().length() > 0) {
                        inputField.setText("");
                    }

                    if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
                        isBuiltInKeyboardEnabled = false;
                        customKeyboard.unregisterEditText(inputField);
                        syncKeyboard();
                    }
                }
            } else if ("KEY_AUTO_DETECT_LANGUAGE_ON_OFF".equals(key)) {
                handleLanguageButtonVisibility();
                syncKeyboard();
            } else if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
                handleFontSizeChanged();
            }
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    /**
     * Re-reads both sizes from the activity and reapplies them with the same split as init:
     * English size for the input, bottom and phonetics views, other size for the output and top
     * views; the adapter is notified so list rows are bound again.
     */
    public final void handleFontSizeChanged() {
        try {
            englishTextSize = dictionaryActivity.getEnglishFontSize();
            otherTextSize = dictionaryActivity.getOtherFontSize();

            inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
            outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
            topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
            bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
            phoneticsField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    /**
     * Entry point where the caller already knows the language, so no detection runs: English shows
     * drawer child 0 and initial-capped text, otherwise child 1 and the text unchanged. The lookup
     * is recorded for undo and counts as a user action; the adapter receives this controller in
     * the constructor.
     */
    public void textLinkClicked(String value, boolean isEnglishWord) {
        try {
            hideAutoCompletePopUp = true;
            isEnglishMode = isEnglishWord;

            if (isEnglishMode) {
                switchDrawer.setDisplayedChild(0);
                inputField.setText(Utils.initCap(value));
            } else {
                switchDrawer.setDisplayedChild(1);
                inputField.setText(value);
            }

            inputField.setSelection(inputField.length());
            dictionaryActivity.onActionPerformed(true);
            process(value, false, true);
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }
}
