/*
 * Watches the primary clipboard on SDK R and below and forwards newly copied text to a popup
 * screen or to the dictionary screen. onStartCommand builds one listener and registers it with the
 * ClipboardManager. On each clip change, the listener does nothing if either of the two other
 * clipboard services reports running. Otherwise it checks the copy-scanner preference and the text
 * Utils.getClipboardText returns, stores timestamps in the default shared preferences, and then
 * launches an activity. onDestroy unregisters the listener, and database lookups go through the
 * application context.
 */
package com.galdavia.ne;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import androidx.preference.PreferenceManager;

import com.zalnotor.utils.Utils;

import java.io.File;

@SuppressLint("NewApi")
public class ClipboardService extends Service{

    /**
     * Null until the first start command on SDK R or lower; it serves both as the registered-once
     * flag and as the object onDestroy passes back to the clipboard manager.
     */
    public ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Declared final so the listener closure can read the same preferences object on every
            // later clip change.
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (onPrimaryClipChangedListener==null && Build.VERSION.SDK_INT<=Build.VERSION_CODES.R){
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Registers only once for the life of this instance, so repeated start commands
                // do not stack listeners, and onDestroy removes the one there is.
                onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    public void onPrimaryClipChanged() {
                        try {
                            // When either sibling service reports running, this listener stays
                            // silent so the copy is not also handled here.
                            if (Utils.isServiceRunning(ClipboardService.this,FloatingViewAndClipboardService.class)== false){
                                if (Utils.isServiceRunning(ClipboardService.this,NotificationAndClipboardService.class)== false){
                                    if (sharedPreferences.getBoolean("ENABLE_COPY_SCANNER",true)==true){
                                        String text = Utils.getClipboardText(clipboard,ClipboardService.this, sharedPreferences,false);
                                        // A null result means there is nothing to look up, so no
                                        // preference is written and no screen opens.
                                        if (text!=null){
                                            long time = System.currentTimeMillis();
                                            // One timestamp goes into both time keys. commit()
                                            // writes synchronously, so the pending flag is saved
                                            // before either activity is launched.
                                            sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING",true).putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME",time).putLong("LAST_COPY_SCANNER_START_TIME",time).commit();
                                            if (sharedPreferences.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY",true)==true){
                                                sharedPreferences.edit().putLong("KEY_FINISH_MAIN_APP",System.currentTimeMillis()).commit();
                                                Intent intent_ = new Intent(ClipboardService.this, PopupActivity.class);
                                                intent_.setAction(Intent.ACTION_SEND);
                                                intent_.putExtra(Intent.EXTRA_TEXT,text);
                                                intent_.putExtra("KEY_FROM_COPY_SCANNER_SERVICE",true);
                                                // NEW_TASK is required because the activity is
                                                // started from a service context rather than from an
                                                // activity.
                                                intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent_);
                                            }else{
                                                Intent intent_ = new Intent(ClipboardService.this, DictionaryActivity.class);
                                                intent_.setAction(Intent.ACTION_SEND);
                                                intent_.putExtra(Intent.EXTRA_TEXT,text);
                                                intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent_);
                                            }
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){
                            Utils.show(Utils.getException(e));
                            Utils.show(e);
                        }
                    }
                };
                clipboard.addPrimaryClipChangedListener(onPrimaryClipChangedListener);
            }
        }catch (Exception e){
            Utils.show(e);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and re-registers the listener.
        return START_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        try {
            // Uses the same version gate as registration, so removal is attempted only where a
            // listener could have been added.
            if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.R){
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
            }
        }catch (Exception e){
            Utils.show(e);
        }
        super.onDestroy();
    }
    @Override
    public File getDatabasePath(String name) {
        // Resolves database paths through the application context, so this service opens the same
        // database files as the rest of the app.
        return getApplication().getDatabasePath(name);
    }
}
