/*
 * Static helpers shared by the screens and services: dp conversion, zlib inflation, regex scans
 * for digits and English words, clipboard reading, dialogs, keyboard and toast display, and a
 * debug log. show is the common error sink: it logs a Throwable's full stack trace, built by
 * getException, or any other object's text under TAG at debug level, and the helpers that catch
 * their own failures send them there and return a fallback value instead of throwing.
 */
package com.zalnotor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.galdavia.ne.R;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

/**
 * Abstract and holding only static members, so it is used without an instance.
 */
public abstract class Utils {

    public static final String TAG = "Dictionary";
    /**
     * Both patterns are ASCII-only, so Devanagari letters and digits never match either of them.
     */
    public static final Pattern P_NUMBER = Pattern.compile("[0-9]+");
    public static final Pattern P_WORD = Pattern.compile("[A-Za-z]+");

    public static int convertDpToPx(int dp) {
        // Uses the system display metrics; at density 3.0, 16 dp gives 48 px, and at 1.5, 5 dp
        // gives 7.5, which rounds to 8.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Inflates zlib-deflated bytes, as the files that FileUtils downloads are stored.
     */
    public static byte[] decompress(byte[] bytes) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        // The buffer starts at the input's size and grows as needed, since inflated data is
        // usually larger.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bytes.length);
        byte[] buffer = new byte[4096];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            // A zero count while the inflater wants more input or a preset dictionary means the
            // stream ended before its end marker; looping again would spin forever, so it is
            // reported as a DataFormatException.
            if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new java.util.zip.DataFormatException("truncated data");
            }
            outputStream.write(buffer, 0, count);
        }
        // end releases the inflater's native memory once the whole stream is out.
        inflater.end();
        return outputStream.toByteArray();
    }

    /**
     * Returns the runs of digits in str, in order, for example "a12 b3" gives ["12", "3"].
     */
    public static String[] findNumbers(String str) {
        List<String> numbers = new ArrayList<String>();
        Matcher matcher = P_NUMBER.matcher(str);
        while (matcher.find()) {
            numbers.add(matcher.group());
        }
        // An input with no digits gives an empty array, never null.
        return numbers.toArray(new String[0]);
    }

    public static CharSequence fromHtml(String html) {
        // Legacy mode separates block elements such as paragraphs with blank lines.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static int getCColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    /**
     * The primary clip's text, trimmed, or null when the clipboard holds no text.
     */
    public static String getClipboardText(ClipboardManager clipboard, Context context, SharedPreferences sharedPreferences, boolean isFromApp) {
        try {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                // coerceToText also turns URI and intent items into text; text that is only
                // whitespace counts as none.
                CharSequence text = clip.getItemAt(0).coerceToText(context);
                if (text != null && text.toString().trim().length() > 0) {
                    return text.toString().trim();
                }
            }
        } catch (Exception e) {
            // Any failure while reading the clip is logged and treated as no text.
            show(e);
        }
        return null;
    }

    public static Drawable getDDrawable(Context context, int drawableResId) {
        // mutate gives this drawable its own state, so tinting it does not change other drawables
        // loaded from the same resource.
        return ContextCompat.getDrawable(context, drawableResId).mutate();
    }

    public static String getException(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    /**
     * Underlines each English word of a line, so that each becomes a link, for example "to run"
     * gives "<u>to</u> <u>run</u>".
     */
    public static String getModifiedLinkedString(String str) {
        // $0 is the whole match, so each run of letters is wrapped; any other character splits a
        // word, e.g. "don't" gives "<u>don</u>'<u>t</u>".
        return P_WORD.matcher(str).replaceAll("<u>$0</u>");
    }

    public static int getNotificationIcon() {
        return R.drawable.notification_icon;
    }

    public static Dialog getTransparentDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, which Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public static View getView(Context context, int layoutResId) {
        // With no parent, the layout root's own layout_ attributes are not applied.
        return LayoutInflater.from(context).inflate(layoutResId, null);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's window token still names the window whose
            // keyboard should close.
            view = activity.getWindow().getDecorView();
        }
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String initCap(String str) {
        // null and "" come back unchanged; "water" gives "Water", and the rest of the string is
        // kept as it is.
        if (str == null || str.length() == 0) {
            return str;
        }
        // Locale.ENGLISH keeps the result the same whatever the device's locale is.
        return str.substring(0, 1).toUpperCase(Locale.ENGLISH) + str.substring(1);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // MAX_VALUE sets no limit on the count; since Android 8.0 the list holds only the caller's
        // own services, which is all a check for this app's services needs.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks Google Play services' text recognizer whether it can run; without Play services it
     * cannot.
     */
    public static boolean isTextRecognizerOperational(Context context) {
        try {
            TextRecognizer textRecognizer = new TextRecognizer.Builder(context).build();
            boolean operational = textRecognizer.isOperational();
            // release frees the detector right after the check; Throwable is caught so that
            // Errors, such as a missing class, also give false.
            textRecognizer.release();
            return operational;
        } catch (Throwable e) {
            show(e.toString());
            return false;
        }
    }

    /**
     * The floating icon's opacity (percent) and size (dp) from KEY_FLOATING_ICON_OPACITY and
     * KEY_FLOATING_ICON_SIZE.
     */
    public static void setIconProperties(View view, SharedPreferences sharedPreferences, float density) {
        // An opacity of 60 gives alpha 0.6.
        view.setAlpha(sharedPreferences.getInt("KEY_FLOATING_ICON_OPACITY", 100) / 100f);
        // 48 dp at density 3.0 gives 144 px; the cast drops any fraction.
        int size = (int) (sharedPreferences.getInt("KEY_FLOATING_ICON_SIZE", 48) * density);
        // The view must already have layout params, normally from being added to a parent.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        // Setting the params again makes the view lay itself out at the new size.
        view.setLayoutParams(layoutParams);
    }

    public static void setTintColor(CompoundButton compoundButton, int color) {
        compoundButton.setButtonTintList(ColorStateList.valueOf(color));
    }

    public static void show(Object object) {
        // A null object is logged as the text "null".
        Log.d(TAG, object instanceof Throwable ? getException((Throwable) object) : String.valueOf(object));
    }

    public static void showAlertMessage(Context context, String message) {
        // A null listener still closes the dialog when OK is tapped.
        showAlertMessage(context, message, context.getString(R.string.ok), null);
    }

    public static void showAlertMessage(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(positiveText, positiveListener).show();
    }

    public static void showAlertMessage(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                                        String negativeText, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).show();
    }

    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view nothing is shown; SHOW_IMPLICIT is a request the system may
        // decline.
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
