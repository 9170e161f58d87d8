/*
 * Keeps an ongoing foreground notification that opens the dictionary screen, and on SDK R and
 * below also turns copied text into a popup or dictionary lookup. onStartCommand stops the service
 * when the SHOW_ICON_ON_NOTIF_BAR preference is off. Otherwise it goes foreground once, tracked by
 * isForgrounded, after creating a notification channel. It builds the notification with the
 * platform builder on O and later and with the compat builder before O. It then registers a single
 * clipboard listener that defers only to FloatingViewAndClipboardService, while ClipboardService
 * defers to this service as well. onDestroy unregisters that listener.
 */
package com.galdavia.ne;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.zalnotor.utils.Utils;

import java.io.File;
import java.util.Locale;

public class NotificationAndClipboardService extends Service {

    /**
     * Null until registration on SDK R or lower; it guards against adding a second listener on
     * repeated start commands and is what onDestroy removes.
     */
    public ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;
    /**
     * Set true only after startForeground returns without throwing, so a failed attempt is retried
     * on the next start command.
     */
    public boolean isForgrounded= false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Defaults to true, so a fresh install with no saved preference shows the
            // notification.
            boolean show_icon_on_notif_bar = sharedPreferences.getBoolean("SHOW_ICON_ON_NOTIF_BAR",true);
            if (show_icon_on_notif_bar==false){
                // In this branch no clipboard listener is registered, and START_STICKY is still
                // returned below.
                stopSelf();
            }else{
                if(show_icon_on_notif_bar==true){
                    if (isForgrounded==false){
                        try {
                            Intent notificationIntent = new Intent(this, DictionaryActivity.class);
                            // CLEAR_TOP with SINGLE_TOP reuses an existing DictionaryActivity at
                            // the top of its task instead of stacking a new copy, and NEW_TASK
                            // allows the launch from outside an activity.
                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Above P the tap carries the clipboard_popup action; on P and below
                            // it carries the main action.
                            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.P){
                                notificationIntent.setAction("com.galdavia.ne.action.clipboard_popup");
                            }else {
                                notificationIntent.setAction("com.galdavia.ne.action.main");
                            }
                            // FLAG_UPDATE_CURRENT makes a later start replace the stored intent
                            // for request code 131 instead of keeping the old one; from M on the
                            // mutable flag is added.
                            int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                pendingIntentFlags = pendingIntentFlags | PendingIntent.FLAG_MUTABLE;
                            }
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 131,notificationIntent, pendingIntentFlags);
                            // Formatting uses Locale.ENGLISH, and the app name is wrapped in
                            // single quotes before it fills the tap_to_open placeholder.
                            String title=String.format(Locale.ENGLISH,getString(R.string.tap_to_open), "'" + getString(R.string.app_name) + "'");
                            String text=getString(R.string.instruction_to_remove);
                            // Prefixing the package name gives the same channel id on every start,
                            // so repeated calls target one channel.
                            String channelId = "c_"+getPackageName();
                            String channelName = getString(R.string.app_name);
                            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            // The channel is created before startForeground because on O and later
                            // a notification must name an existing channel.
                            createNotificationChannel(channelId, channelName);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // The id 131 is reused on every call, so the foreground
                                // notification is replaced rather than duplicated.
                                startForeground(131, getNotification(channelId,title,text,pendingIntent,soundUri));
                            }else{
                                startForeground(131,  getNotificationBelowOrio(channelId,title,text,pendingIntent,soundUri));
                            }
                            isForgrounded=true;
                        }catch (Exception e){
                            Utils.show(e);
                        }
                    }
                }else{
                    if (isForgrounded==true){
                        stopForeground(true);
                        isForgrounded=false;
                    }
                }
                try {
                    // Registered once per service instance; the version gate inside means later
                    // versions never get a listener.
                    if (onPrimaryClipChangedListener==null){
                        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.R){
                            final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                                public void onPrimaryClipChanged() {
                                    try {
                                        // Unlike ClipboardService, this listener does not check
                                        // for NotificationAndClipboardService. When both services
                                        // run, this one handles the copy.
                                        if (Utils.isServiceRunning(NotificationAndClipboardService.this,FloatingViewAndClipboardService.class)== false){
                                            if (sharedPreferences.getBoolean("ENABLE_COPY_SCANNER",true)==true){
                                                String text = Utils.getClipboardText(clipboard,NotificationAndClipboardService.this, sharedPreferences,false);
                                                if (text!=null){
                                                    long time = System.currentTimeMillis();
                                                    // The same timestamp goes into both time keys, and
                                                    // commit() writes synchronously before any activity
                                                    // is launched.
                                                    sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING",true).putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME",time).putLong("LAST_COPY_SCANNER_START_TIME",time).commit();
                                                    if (sharedPreferences.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY",true)==true){
                                                        sharedPreferences.edit().putLong("KEY_FINISH_MAIN_APP",System.currentTimeMillis()).commit();
                                                        Intent intent_ = new Intent(NotificationAndClipboardService.this, PopupActivity.class);
                                                        intent_.setAction(Intent.ACTION_SEND);
                                                        intent_.putExtra(Intent.EXTRA_TEXT,text);
                                                        intent_.putExtra("KEY_FROM_COPY_SCANNER_SERVICE",true);
                                                        // NEW_TASK is required because the activity is
                                                        // started from a service context.
                                                        intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent_);
                                                    }else{
                                                        Intent intent_ = new Intent(NotificationAndClipboardService.this, DictionaryActivity.class);
                                                        intent_.setAction(Intent.ACTION_SEND);
                                                        intent_.putExtra(Intent.EXTRA_TEXT,text);
                                                        intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent_);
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
                    }
                }catch (Exception e){
                    Utils.show(e);
                }
            }
        }catch (Exception e){
            Utils.show(e);
        }
        // START_STICKY has the system recreate the service after it is killed. The new instance
        // starts with isForgrounded false, so it goes foreground again.
        return START_STICKY;

    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        try {
            // Removal uses the same version gate as registration.
            if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.R){
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
            }
        }catch (Exception e){
            Utils.show(e);
        }
        super.onDestroy();
    }

    /**
     * Does nothing below O. On O and later it builds a high-importance channel with its sound set
     * to null, so the channel plays no sound. Re-creating an id that already exists reuses that
     * channel.
     */
    public final void createNotificationChannel(String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setSound(null, null);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds the pre-O notification with the compat builder; the channel id has no effect before
     * O. It is ongoing and not auto-cancelled, and the method returns null if building throws,
     * after reporting through Utils.show.
     */
    public final Notification getNotificationBelowOrio(String channelId, String title,String text,PendingIntent pendingIntent,Uri soundUri){
        Notification notification = null;
        try {
            notification = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(Utils.getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setColor(getResources().getColor(R.color.notification_background))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setContentIntent(pendingIntent)
                    .build();
        } catch (Exception e) {
            Utils.show(e);
        }
        return notification;
    }

    /**
     * Builds the O-and-later notification with the platform builder tied to channelId. On these
     * versions the channel's importance, not setPriority, decides how the notification is shown.
     * It returns null if building throws.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public final Notification getNotification(String channelId, String title,String text,PendingIntent pendingIntent,Uri soundUri) {
        Notification notification = null;
        try {
            notification = new Notification.Builder(this, channelId)
                    .setSmallIcon(Utils.getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setColor(getResources().getColor(R.color.notification_background))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setContentIntent(pendingIntent)
                    .build();
        } catch (Exception e) {
            Utils.show(e);

        }
        return notification;
    }

    @Override
    public File getDatabasePath(String name) {
        // Delegates to the application context so database paths match those used elsewhere in the
        // app.
        return getApplication().getDatabasePath(name);
    }
}
