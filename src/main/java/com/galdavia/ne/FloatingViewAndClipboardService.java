/*
 * Shows a small overlay window at a position kept in default preferences and lets the user drag
 * it. A release that barely moved opens PopupActivity or DictionaryActivity. Below Android S,
 * onCreate also adds a clipboard listener that sends copied text to one of those same two
 * activities. Both launch paths first commit pending-popup flags and timestamps. onDestroy undoes
 * the preference, overlay and clipboard registrations that onCreate made.
 */
package com.galdavia.ne;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.zalnotor.utils.Utils;

import java.io.File;

/**
 * Keeps a draggable floating icon on screen, and below Android S it also watches the clipboard to
 * open a lookup for copied text. It registers itself as the preference listener in onCreate, so
 * a change of the icon's opacity or size restyles it, and unregisters in onDestroy.
 */
public class FloatingViewAndClipboardService extends Service implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Inflated overlay root, added to the window manager in onCreate. onDestroy calls removeView
     * only when this is non-null.
     */
    public View mFloatingView;
    public WindowManager mWindowManager;
    public View mCollapsedView;
    public View mCollapsedImage;
    /**
     * Set in onCreate only below Android S. onDestroy removes it under the same version check.
     */
    public ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;
    /**
     * Default preferences, holding the saved icon position, the scanner switches and the popup
     * flags read and written here.
     */
    public SharedPreferences sharedPreferences;

    /**
     * Delegates to the application context, so database lookups made through this service resolve
     * to the path the Application returns.
     */
    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding clients receive no interface, so the service only does work while started.
        return null;
    }

    @Override
    public void onCreate() {
        // All setup sits in one try. If a step throws, for example addView, the later steps (touch
        // listener, clipboard listener) are skipped and the exception goes to Utils.show.
        try {
            super.onCreate();

            //Inflate the floating view layout we created
            mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // From here on, onSharedPreferenceChanged runs for every later edit, including the
            // position writes made on each release.
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            int layoutFlag;
            // Apps must use TYPE_APPLICATION_OVERLAY from Android O on; TYPE_PHONE is only used on
            // older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // FLAG_NOT_FOCUSABLE leaves key input to the windows beneath, and WRAP_CONTENT sizes
            // the window to its content. params is final because the touch listener changes and
            // re-applies this same object.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    layoutFlag,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            //Specify the view position
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;        //Anchored to the vertically centered left edge

            // x and y are offsets from the left, vertically centred anchor. The defaults put the
            // icon 20 px in from the left edge at the vertical centre, and saved values restore
            // the last drop position.
            params.x = sharedPreferences.getInt("FVS_X", 20);
            params.y = sharedPreferences.getInt("FVS_Y", 0);

            //Add the view to the window
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            mWindowManager.addView(mFloatingView, params);

            //The root element of the collapsed view layout
            mCollapsedView = mFloatingView.findViewById(R.id.collapse_view);
            //The collapsed icon
            mCollapsedImage = mFloatingView.findViewById(R.id.iv_collapse);
            // The same call reruns in onSharedPreferenceChanged when opacity or size changes.
            Utils.setIconProperties(mCollapsedImage, sharedPreferences, getResources().getDisplayMetrics().density);

            // Runs 500 ms after the window is added. It has its own try because it executes after
            // onCreate's try has ended.
            mCollapsedView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mCollapsedView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            }, 500);

            //Drag and move floating view using user's touch action.
            mFloatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
                // Listener fields persist across the events of one gesture. ACTION_DOWN fills
                // them, and MOVE and UP read them.
                public int initialX;
                public int initialY;
                public float initialTouchX;
                public float initialTouchY;
                public long pressTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        switch (event.getAction()) {                    //get the user's touch action
                            case MotionEvent.ACTION_DOWN:
                                // Used by onActionUp to tell a quick tap from a long press.
                                pressTime = System.currentTimeMillis();
                                // Raw screen coordinates are used because the view itself moves,
                                // so view-relative coordinates would shift during the drag.
                                initialX = params.x;
                                initialY = params.y;
                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();
                                return true;
                            case MotionEvent.ACTION_UP:
                                // Total finger displacement since ACTION_DOWN, passed to
                                // onActionUp for the tap test.
                                int dx = (int) (event.getRawX() - initialTouchX);
                                int dy = (int) (event.getRawY() - initialTouchY);
                                // Same formula as ACTION_MOVE, so the next onCreate restores the
                                // drop point. Example: start x 20, down at raw 100, up at raw 160,
                                // stores FVS_X 80 with dx 60, which is not a tap.
                                sharedPreferences.edit().putInt("FVS_X", initialX
                                                + (int) (event.getRawX() - initialTouchX))
                                        .putInt("FVS_Y", initialY
                                                + (int) (event.getRawY() - initialTouchY))
                                        .commit();
                                // Hold duration in milliseconds, cast to int.
                                onActionUp(dx, dy, (int) (System.currentTimeMillis() - pressTime));
                                return true;
                            // New offset is start offset plus finger delta, and updateViewLayout
                            // moves the window on every move event.
                            case MotionEvent.ACTION_MOVE:
                                //Calculate the X and Y coordinates of the view.
                                params.x = initialX
                                        + (int) (event.getRawX() - initialTouchX);
                                params.y = initialY
                                        + (int) (event.getRawY() - initialTouchY);

                                //Update the layout with new X & Y coordinates
                                mWindowManager.updateViewLayout(mFloatingView, params);
                                return true;
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                    // Other actions such as ACTION_CANCEL, and any caught exception, return false,
                    // so the event is not consumed.
                    return false;
                }
            });

            // The clipboard reference is final so the anonymous listener can read it.
            if (onPrimaryClipChangedListener == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    @Override
                    public void onPrimaryClipChanged() {
                        try {
                            // ENABLE_COPY_SCANNER defaults to true, so copies are scanned until
                            // the user turns it off.
                            if (sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true)) {
                                String textFromClip = Utils.getClipboardText(clipboard, FloatingViewAndClipboardService.this, sharedPreferences, false);
                                // A null result from getClipboardText opens nothing.
                                if (textFromClip != null) {
                                    Intent intent;
                                    final long now = System.currentTimeMillis();
                                    // commit writes synchronously, so these values are stored
                                    // before startActivity runs. Both timestamps get the same now.
                                    sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                                            .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", now)
                                            .putLong("LAST_COPY_SCANNER_START_TIME", now)
                                            .commit();
                                    // Defaults to true, which selects PopupActivity.
                                    // DictionaryActivity gets the text but no
                                    // KEY_FROM_COPY_SCANNER_SERVICE extra.
                                    if (sharedPreferences.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", true)) {
                                        intent = new Intent(FloatingViewAndClipboardService.this, PopupActivity.class);
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_TEXT, textFromClip);
                                        intent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", true);
                                        // Starting an activity from a Service context requires
                                        // FLAG_ACTIVITY_NEW_TASK.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } else {
                                        intent = new Intent(FloatingViewAndClipboardService.this, DictionaryActivity.class);
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_TEXT, textFromClip);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Both Utils.getException(e) and e itself are passed to Utils.show.
                            Utils.show(Utils.getException(e));
                            Utils.show(e);
                        }
                    }
                };
                clipboard.addPrimaryClipChangedListener(onPrimaryClipChangedListener);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Steps run in one try, so a failure skips the ones after it, while super.onDestroy
            // still runs afterwards.
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            // Stays null when inflation failed in onCreate.
            if (mFloatingView != null) {
                mWindowManager.removeView(mFloatingView);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Only opacity and size restyle the icon. Position and flag keys written by this
            // service fall through, and without braces only the next statement belongs to the if.
            if ("KEY_FLOATING_ICON_OPACITY".equals(key)
                    || "KEY_FLOATING_ICON_SIZE".equals(key))
            Utils.setIconProperties(mCollapsedImage, sharedPreferences, getResources().getDisplayMetrics().density);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Acts only when the release moved under 20 px on both axes. A hold under 500 ms with the
     * scanner enabled opens PopupActivity; otherwise DictionaryActivity opens. Example: dx 5, dy
     * -3 and 300 ms gives the popup, while 800 ms gives the dictionary. A move of 20 px or more
     * does nothing beyond the saved position.
     */
    public final void onActionUp(int dx, int dy, int timeDiff) {
        // Only treat the release as a tap when the icon barely moved
        if (Math.abs(dx) < 20 && Math.abs(dy) < 20) {
            try {
                final boolean copyScannerEnabled = sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true);
                if (timeDiff < 500 && copyScannerEnabled) {
                    // Only the popup path also sets KEY_FINISH_MAIN_APP to the current time.
                    sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                            .putInt("KEY_POPUP_WINDOW_ALERT_COUNT", 0)
                            .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", System.currentTimeMillis())
                            .putLong("KEY_FINISH_MAIN_APP", System.currentTimeMillis()).commit();
                    Intent intent = new Intent(this, PopupActivity.class);
                    intent.setAction("com.galdavia.ne.action.clipboard_popup");
                    intent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                            .putInt("KEY_POPUP_WINDOW_ALERT_COUNT", 0)
                            .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", System.currentTimeMillis()).commit();
                    Intent intent = new Intent(this, DictionaryActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a DictionaryActivity already on top of its
                    // task, delivering the intent through onNewIntent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The custom action is attached only while the scanner is enabled.
                    if (copyScannerEnabled) {
                        intent.setAction("com.galdavia.ne.action.clipboard_popup");
                    }
                    startActivity(intent);
                }
            } catch (Exception e) {
                Utils.show(e);
            }
        }
    }
}
