/*
 * Builds a tabbed dictionary screen: onCreate makes one ViewAnimator, one TabRootManager and one
 * bar button per title in tab_titles, then selects the first tab, registers for preference
 * changes, starts a clipboard service and handles the launching intent. Text that arrives by a
 * send intent, the clipboard action or OCR is routed the same way: the activity switches to tab 0
 * and broadcasts the text under BROADCAST_SEARCH_KEY to every view controller. The activity also
 * holds what its controllers share: the database, text-to-speech, a per-language string handler,
 * settings read from the default shared preferences, colours and typefaces. Preference changes
 * reach every controller through the base class, and the two icon settings also restart the
 * services.
 */
package com.galdavia.ne;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.preference.PreferenceManager;

import com.custom.tab.AbstractTabActivity;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.zalnotor.database.DatabaseAccessor;
import com.zalnotor.languagehandlers.ArabicHandler;
import com.zalnotor.languagehandlers.BanglaHandler;
import com.zalnotor.languagehandlers.GujratiHandler;
import com.zalnotor.languagehandlers.HebrewHandler;
import com.zalnotor.languagehandlers.HindiHandler;
import com.zalnotor.languagehandlers.MarathiHandler;
import com.zalnotor.languagehandlers.StringHandler;
import com.zalnotor.languagehandlers.TamilHandler;
import com.zalnotor.listeners.ActivityResultListener;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.TtsUtils;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.TabRootManager;

import java.util.Arrays;

/**
 * The launcher: six tabs (search, favorites, history, games, settings, add words), the built-in
 * keyboard below them, the services that watch the clipboard, and the text that other apps share
 * or copy.
 */
public class DictionaryActivity extends AbstractTabActivity {

    /**
     * Action name that both handleIntent and PopupActivity compare against; when it matches, they
     * read the clipboard instead of EXTRA_TEXT.
     */
    public static final String ACTION_CLIPBOARD_POPUP = "com.galdavia.ne.action.clipboard_popup";
    /**
     * The only request code passed to startActivityForResult here; onActivityResult forwards
     * nothing that arrives with any other code.
     */
    public static final int REQUEST_CODE_GENERAL = 1001;
    public static final int THEME_STYLE = 0;

    public DatabaseAccessor databaseAccessor;
    public TtsUtils ttsUtils;
    public StringHandler stringHandler;
    public SharedPreferences sharedPreferences;
    public Typeface toTypeface;
    /**
     * Holds the listener from the latest launchGeneralActivityResult call. Each launch replaces it
     * and a result does not clear it, so only one pending result can be routed at a time.
     */
    public ActivityResultListener activityResultListener;
    /**
     * Set by setOcrButton and null until then, which hideOCR checks for.
     */
    public View ocrButton;
    /**
     * True only while hideOCR has hidden a visible button, so that showOCR restores only what
     * hideOCR took away.
     */
    public boolean isOCRHidden;
    /**
     * Set by handleIntent before it broadcasts text, and stays set until
     * celarDontPopupKeyboardRequest clears it; the OCR lookup does not set it.
     */
    public boolean isDontPopupKeyboardRequest;
    /**
     * Only stored and read back through its setter and getter here.
     */
    public boolean isHistoryChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every step sits in one try. A failure anywhere, such as a missing view id, goes to
        // Utils.show, and the remaining setup, including service start and intent handling, is
        // skipped.
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            databaseAccessor = new DatabaseAccessor(this);
            // Both use the code from getLanguageCode. For a code outside the seven cases of
            // createStringHandler the handler is null, and the formatting methods then pass text
            // through unchanged.
            ttsUtils = new TtsUtils(this, getLanguageCode());
            stringHandler = createStringHandler(getLanguageCode());

            // The layout must be set before the findViewById calls that follow, or they return
            // null.
            setContentView(R.layout.dictionary);
            tabsViewAnimator = (ViewAnimator) findViewById(R.id.tabs_view_animator);
            LinearLayout tabBar = (LinearLayout) findViewById(R.id.tab_bar);
            LayoutInflater inflater = LayoutInflater.from(this);
            String[] tabTitles = getResources().getStringArray(R.array.tab_titles);
            // One pass per title keeps three lists in step. The child index in tabsViewAnimator,
            // the manager's position in tabRootManagers and the button's index in the bar must
            // agree, because getCurrentTabRootManager and setCurrentTab look all of them up by the
            // same number.
            for (int i = 0; i < tabTitles.length; i++) {
                ViewAnimator viewAnimator = new ViewAnimator(this);
                tabsViewAnimator.addView(viewAnimator);
                // The object is not kept in a local. getCurrentTabRootManager finds a tab's
                // manager only by its position in tabRootManagers, so it must end up there at
                // index i, matching the ViewAnimator just added.
                new TabRootManager(this, inflater, viewAnimator, i);

                // The anonymous listener needs a final copy of i; each button then selects its own
                // tab, for example the third button calls setCurrentTab(2).
                final int tabIndex = i;
                Button tabButton = new Button(this);
                tabButton.setText(tabTitles[i]);
                tabButton.setAllCaps(false);
                tabButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                tabButton.setSingleLine(true);
                tabButton.setPadding(0, 0, 0, 0);
                tabButton.setBackgroundResource(R.drawable.tab_background);
                tabButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCurrentTab(tabIndex);
                    }
                });
                // Width 0 with weight 1 gives each button an equal share of the bar, so with six
                // titles each button takes one sixth.
                tabBar.addView(tabButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            // Goes through the override, so the first button is marked selected and tab 0's top
            // controller is resumed. At least one title is needed, since the manager is fetched at
            // index 0.
            setCurrentTab(0);

            // Registered only after all tabs exist, because the base handler walks every manager's
            // controllers.
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            startServices();
            // Handles a send or clipboard intent that launched the activity; later intents arrive
            // through onNewIntent.
            handleIntent(getIntent());
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Also marks the tab's button as the selected one.
     */
    @Override
    public void setCurrentTab(int index) {
        // The base call switches the displayed child and resumes the tab's top controller before
        // the buttons are updated.
        super.setCurrentTab(index);
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.tab_bar);
        // Every button is set, so only the one at index is selected and the previous one is
        // cleared; an index past the last button leaves none selected.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent rather than the one that first
        // started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Text shared to the app, or the clipboard's text for the clipboard action, is looked up on
     * the search tab without popping up the keyboard.
     */
    public final void handleIntent(Intent intent) {
        try {
            String text = null;
            // Any other action, including a plain launcher start, leaves text null, so nothing
            // happens.
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                text = intent.getStringExtra(Intent.EXTRA_TEXT);
            } else if (ACTION_CLIPBOARD_POPUP.equals(intent.getAction())) {
                text = Utils.getClipboardText((ClipboardManager) getSystemService(CLIPBOARD_SERVICE), this, sharedPreferences, true);
            }
            // Whitespace-only text is ignored: "  " trims to length 0.
            if (text != null && text.trim().length() > 0) {
                // The flag is set before the broadcast, so a receiver that checks
                // isDontPopupKeyboardRequestPending while handling it already sees it.
                isDontPopupKeyboardRequest = true;
                setCurrentTab(0);
                // The message reaches every controller of every tab, not only the search tab's,
                // and the text is sent untrimmed.
                sendBroadcastMessage("BROADCAST_SEARCH_KEY", text);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Runs the one clipboard service that the settings choose: the floating icon when it is on and
     * overlays are allowed, else the notification-bar icon when it is on, else the plain one.
     */
    public final void startServices() {
        try {
            // The version test short-circuits, so Settings.canDrawOverlays, which exists only from
            // API 23 (M), is never called on older devices. Example: on API 26 with the floating
            // setting on but overlay permission denied, showFloatingIcon is false and the choice
            // falls to the notification-bar setting.
            boolean showFloatingIcon = sharedPreferences.getBoolean("SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS)
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this));
            Class<?> serviceClass;
            if (showFloatingIcon) {
                serviceClass = FloatingViewAndClipboardService.class;
            } else if (sharedPreferences.getBoolean("SHOW_ICON_ON_NOTIF_BAR", true)) {
                serviceClass = NotificationAndClipboardService.class;
            } else {
                serviceClass = ClipboardService.class;
            }
            // The two services not chosen are stopped first, so a previously chosen service does
            // not keep running beside the new one.
            for (Class<?> other : new Class<?>[]{FloatingViewAndClipboardService.class, NotificationAndClipboardService.class, ClipboardService.class}) {
                if (other != serviceClass) {
                    stopService(new Intent(this, other));
                }
            }
            Intent intent = new Intent(this, serviceClass);
            // From API 26 (O), a service started with startForegroundService must call
            // startForeground shortly after it starts; the other two services use plain
            // startService.
            if (serviceClass == NotificationAndClipboardService.class && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The base class first forwards the change to every controller of every tab.
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // Only the two icon settings restart the services. Changing KEY_FONT_FACTOR_ENGLISH, for
        // example, reaches the controllers but leaves the running service alone.
        if ("SHOW_ICON_ON_OTHER_APPS".equals(key) || "SHOW_ICON_ON_NOTIF_BAR".equals(key)) {
            startServices();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed first, so no preference change arrives while text-to-speech and
        // the database are being shut down.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        ttsUtils.shutdown();
        databaseAccessor.close();
        super.onDestroy();
    }

    /**
     * Picks a handler by exact, case-sensitive match: "hi" gives a new HindiHandler, while "HI" or
     * any code not listed gives null. Switching on a null string throws NullPointerException.
     */
    public static StringHandler createStringHandler(String languageCode) {
        switch (languageCode) {
            case "ar":
                return new ArabicHandler();
            case "bn":
                return new BanglaHandler();
            case "gu":
                return new GujratiHandler();
            case "he":
                return new HebrewHandler();
            case "hi":
                return new HindiHandler();
            case "mr":
                return new MarathiHandler();
            case "ta":
                return new TamilHandler();
            default:
                return null;
        }
    }

    public String getFormattedString(String str) {
        // Null input or a missing handler returns the input as it is, so callers can get null
        // back.
        return stringHandler == null || str == null ? str : stringHandler.formatToDisplay(str);
    }

    public String formatInput(String str) {
        return stringHandler == null || str == null ? str : stringHandler.formatInput(str);
    }

    public DatabaseAccessor getDatabaseAccessor() {
        return databaseAccessor;
    }

    public TtsUtils getTtsUtils() {
        return ttsUtils;
    }

    /**
     * The last part of the package name, "ne" for this app.
     */
    public String getLanguageCode() {
        // Takes what follows the last dot, so "a.b.xy" gives "xy". With no dot, lastIndexOf gives
        // -1, so the whole name is returned.
        return getPackageName().substring(getPackageName().lastIndexOf('.') + 1);
    }

    public boolean isBuiltInKeyboardAvailble() {
        // The code is compared with a leading dot, for example ".xy", by exact equality against
        // the entries of Constants.BUILT_IN_KEYBOARD; the next method does the same with
        // ENGLISH_LIKE_CHAR_SET.
        return Arrays.asList(Constants.BUILT_IN_KEYBOARD).contains("." + getLanguageCode());
    }

    public boolean isCharsetSimilarToEnglish() {
        return Arrays.asList(Constants.ENGLISH_LIKE_CHAR_SET).contains("." + getLanguageCode());
    }

    /**
     * A group's title by its number, from the forword_mapping array; an unknown number has none.
     */
    public String getForwordMappingValue(int number) {
        String[] titles = getResources().getStringArray(R.array.forword_mapping);
        // With four titles, numbers 0 to 3 return a title, while 4 or -1 return the empty string
        // instead of throwing.
        return number >= 0 && number < titles.length ? titles[number] : "";
    }

    public boolean isDontPopupKeyboardRequestPending() {
        return isDontPopupKeyboardRequest;
    }

    public void celarDontPopupKeyboardRequest() {
        isDontPopupKeyboardRequest = false;
    }

    public void setHistoryChanged(boolean isHistoryChanged) {
        this.isHistoryChanged = isHistoryChanged;
    }

    public boolean isHistoryChanged() {
        return isHistoryChanged;
    }

    /**
     * Called on each user action of the search screen; nothing else in the app reacts to it.
     */
    public void onActionPerformed(boolean isSearch) {
    }

    // Settings read from the settings tab's keys.

    public boolean isShowPhoneticsSymbol() {
        // Each display setting below is read afresh from the default preferences on every call,
        // and defaults to true when the key was never written.
        return sharedPreferences.getBoolean("KEY_SHOW_PHONETICS", true);
    }

    public boolean isShowAntonyms() {
        return sharedPreferences.getBoolean("KEY_SHOW_ANTONYMS", true);
    }

    public boolean isShowExample() {
        return sharedPreferences.getBoolean("KEY_SHOW_EXAMPLE", true);
    }

    public boolean isShowDef() {
        return sharedPreferences.getBoolean("KEY_SHOW_DEFINITION", true);
    }

    public boolean isEnableLinks() {
        return sharedPreferences.getBoolean("KEY_ENABLE_LINKS", true);
    }

    public boolean isShowAddedWordInWordSuggestion() {
        return sharedPreferences.getBoolean("KEY_SHOW_ADDED_WORD_IN_SUGGESTION", true);
    }

    public boolean isShowBuiltinKeyboardPopup() {
        return sharedPreferences.getBoolean("KEY_SHOW_BUILTIN_KEYBOARD_POPUP", true);
    }

    public void setShowBuiltinKeyboardPopup(boolean show) {
        // commit writes to storage on the calling thread before returning.
        sharedPreferences.edit().putBoolean("KEY_SHOW_BUILTIN_KEYBOARD_POPUP", show).commit();
    }

    /**
     * 0 the phone's keyboard, 1 the built-in one, -1 none chosen yet.
     */
    public int getSelectedKeyboardIndex() {
        return sharedPreferences.getInt("KEY_SELECTED_KEYBOARD_INDEX", -1);
    }

    public void setSelectedKeyboardIndex(int index) {
        sharedPreferences.edit().putInt("KEY_SELECTED_KEYBOARD_INDEX", index).commit();
    }

    public boolean isUseDefaultFontForOtherLanguage() {
        // This and the next two methods return fixed values rather than reading a setting.
        return false;
    }

    public int getMaximimNumberOfHistoryEntries() {
        return 100;
    }

    public int getNumberOfWordsInSuggestion() {
        return 10;
    }

    /**
     * Text sizes in pixels: 18sp scaled by the font factor setting, in percent.
     */
    public float getEnglishFontSize() {
        return getFontSize("KEY_FONT_FACTOR_ENGLISH");
    }

    public float getOtherFontSize() {
        return getFontSize("KEY_FONT_FACTOR_BENGALI");
    }

    public final float getFontSize(String key) {
        // The 18sp base is converted to pixels with the display's scaled density, then multiplied
        // by the stored percent in float, so nothing is truncated. Example: at a scaled density of
        // 2.0 the base is 36px, and a factor of 150 gives 36 * 150 / 100 = 54px; a missing key
        // counts as 100 and gives 36px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics())
                * sharedPreferences.getInt(key, 100) / 100f;
    }

    // Fonts, colours and the theme.

    public Typeface getToTypeface() {
        // Loaded from assets on the first call and cached in the field; later calls return the
        // same Typeface.
        if (toTypeface == null) {
            toTypeface = Typeface.createFromAsset(getAssets(), "typeface.ttf");
        }
        return toTypeface;
    }

    public Typeface getRobotoCondensedLightTypeface() {
        return Typeface.create("sans-serif-condensed-light", Typeface.NORMAL);
    }

    public int getThemeStyle() {
        return THEME_STYLE;
    }

    public int getGravity() {
        return Gravity.LEFT;
    }

    /**
     * Colours are resolved through Utils.getCColor on each call. Expandable lists share the main
     * text colour, and the normal button image shares the tint colour.
     */
    public int getMainTextColor() {
        return Utils.getCColor(this, R.color.main_text);
    }

    public int getSecondaryTextColor() {
        return Utils.getCColor(this, R.color.secondary_text);
    }

    public int getLinkTextColor() {
        return Utils.getCColor(this, R.color.link_text);
    }

    public int getExpandableListTextColor() {
        return Utils.getCColor(this, R.color.main_text);
    }

    public int getTintColor() {
        return Utils.getCColor(this, R.color.tint);
    }

    public int getColorButtonImageNormal() {
        return Utils.getCColor(this, R.color.tint);
    }

    public int getColorButtonImagePressed() {
        return Utils.getCColor(this, R.color.link_text);
    }

    public int getBackgroudHomeButtons() {
        return R.drawable.button_background_cerulean;
    }

    public ColorStateList getButtonTextSelecter() {
        // Context.getColorStateList(int) exists only from API 23.
        return getColorStateList(R.color.button_text);
    }

    public int getListItemBackgroudResID() {
        return R.drawable.shadow_inner_clear_background;
    }

    public void setEditTextProperties(EditText editText) {
        editText.setTextColor(getMainTextColor());
        editText.setHintTextColor(getSecondaryTextColor());
    }

    public void setBackgroundResourcesSmallPadding(View view, int[] viewIds) {
        // 6dp is converted to pixels once and used on all four sides of each view.
        int padding = Utils.convertDpToPx(6);
        for (int viewId : viewIds) {
            View child = view.findViewById(viewId);
            // The padding is set after the background because setting a background can replace a
            // view's padding with the drawable's own. Each id must exist under view, or
            // findViewById returns null and the next line throws.
            child.setBackgroundResource(getBackgroudHomeButtons());
            child.setPadding(padding, padding, padding, padding);
        }
    }

    // Other activities: share, speech, OCR.

    /**
     * Offers to share the word and its meaning with another app, or to copy them.
     */
    public void showShareOrCopyOption(final String word, final String meaning) {
        // Word "cat" with meaning "x" gives "cat: x"; a null meaning appears as "null".
        final String text = word + ": " + meaning;
        new AlertDialog.Builder(this).setItems(new String[]{getString(R.string.share), getString(R.string.copy)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is Share and any other item is Copy. The copied clip is labelled
                        // with the word alone, while its text holds both word and meaning.
                        if (which == 0) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            // The chooser makes the system ask every time instead of using a
                            // default app.
                            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                        } else {
                            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(word, text));
                            Utils.showToast(DictionaryActivity.this, getString(R.string.copied), Toast.LENGTH_SHORT);
                        }
                    }
                }).show();
    }

    /**
     * Starts the activity for a result and hands the result to the listener.
     */
    public void launchGeneralActivityResult(Intent intent, ActivityResultListener listener) {
        // Stored before the launch so that onActivityResult can route the result; a second call
        // before the first result returns replaces the first listener.
        activityResultListener = listener;
        startActivityForResult(intent, REQUEST_CODE_GENERAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, and so are results that arrive before any listener was
        // set.
        if (requestCode == REQUEST_CODE_GENERAL && activityResultListener != null) {
            activityResultListener.onActivityResult(resultCode, data);
        }
    }

    public boolean isOCREnabled() {
        return true;
    }

    public void setOcrButton(View ocrButton) {
        this.ocrButton = ocrButton;
    }

    /**
     * Shows the OCR button again only when hideOCR hid it; the search screen shows it at first
     * only when the text recognizer can run.
     */
    public void showOCR() {
        if (isOCRHidden) {
            isOCRHidden = false;
            ocrButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideOCR() {
        // A null or already hidden button leaves the flag untouched, so showOCR will not later
        // show a button that other code hid.
        if (ocrButton != null && ocrButton.getVisibility() == View.VISIBLE) {
            isOCRHidden = true;
            ocrButton.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a picture or picks one, reads its text with the text recognizer and looks it up.
     */
    public void startOCRActivity() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        // The chooser lists apps that return an image, with the camera's capture action added as
        // an extra first choice.
        Intent chooser = Intent.createChooser(pickIntent, getString(R.string.ocr));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)});
        launchGeneralActivityResult(chooser, new ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                try {
                    // A cancelled pick or an empty result returns quietly, without a message.
                    if (resultCode != RESULT_OK || data == null) {
                        return;
                    }
                    Bitmap bitmap;
                    // A picked image arrives as a URI and is decoded from its file with 1024 by
                    // 1024 passed to the decoder. A camera capture without an output URI has no
                    // URI, only a small bitmap in the "data" extra.
                    if (data.getData() != null) {
                        bitmap = ImageUtils.decodeSampledBitmapFromFile(ImageUtils.convertImageUriToFile(data.getData(), DictionaryActivity.this).getAbsolutePath(), 1024, 1024);
                    } else {
                        bitmap = (Bitmap) data.getExtras().get("data");
                    }
                    // recognizeText returns null when the recognizer cannot run and an empty
                    // string when it finds no text; both cases end in the same toast.
                    String text = recognizeText(bitmap);
                    if (text != null && text.length() > 0) {
                        // Unlike handleIntent, this path does not set the keyboard flag before
                        // switching to the search tab.
                        setCurrentTab(0);
                        sendBroadcastMessage("BROADCAST_SEARCH_KEY", text);
                    } else {
                        Utils.showToast(DictionaryActivity.this, getString(R.string.message_no_text_in_picture), Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    Utils.show(e);
                }
            }
        });
    }

    /**
     * The picture's text blocks joined by spaces, or null when the recognizer cannot run.
     */
    public final String recognizeText(Bitmap bitmap) {
        // A new recognizer is built on every call and released in finally, even after the early
        // null return.
        TextRecognizer textRecognizer = new TextRecognizer.Builder(this).build();
        try {
            if (!textRecognizer.isOperational()) {
                return null;
            }
            // Blocks are read in the SparseArray's key order, so blocks "cat" and "dog" give "cat
            // dog". The first block has no leading separator and the result is trimmed, so an
            // image with no blocks gives "".
            SparseArray<TextBlock> textBlocks = textRecognizer.detect(new Frame.Builder().setBitmap(bitmap).build());
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < textBlocks.size(); i++) {
                text.append(i == 0 ? "" : " ").append(textBlocks.valueAt(i).getValue());
            }
            return text.toString().trim();
        } finally {
            textRecognizer.release();
        }
    }
}
