/*
 * Responds to three notification actions that each select a snooze length in hours. It stores the
 * time until which the notification stays removed, reports the hours in a toast, and cancels the
 * notification with id 134.
 */
package com.galdavia.ne;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.zalnotor.utils.Utils;

import java.util.Locale;

public class NotifcationReceiver extends BroadcastReceiver {
    public static String ACTION_1 = "3 h";
    public static String ACTION_2 = "24 h";
    public static String ACTION_3 = "72 h";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            final long DAY_MILLISECONDS = 24L * 60 * 60 * 1000;
            final long hours;

            // An unknown action gives 0 hours, so the stored time is just now. A null action
            // throws NullPointerException, which skips the save and the toast.
            if (intent.getAction().equals(ACTION_1)) {
                hours = 3;
            } else if (intent.getAction().equals(ACTION_2)) {
                hours = 24;
            } else if (intent.getAction().equals(ACTION_3)) {
                hours = 72;
            } else {
                hours = 0;
            }
            // hours × DAY / 24 converts the hours to milliseconds. For example, 3 h
            // gives 3 × 86,400,000 / 24 = 10,800,000 ms. The multiplication is done before the
            // division, so the result stays exact.
            sharedPreferences.edit().putLong("KEY_NOTIFICATION_REMOVED_UNTIL",
                    System.currentTimeMillis() + (hours * DAY_MILLISECONDS / 24)).commit();

            // The message's format string receives the hours as a String. Locale.ENGLISH fixes the
            // formatting regardless of device locale.
            Toast.makeText(context, String.format(Locale.ENGLISH,
                    context.getString(R.string.message_notification_removed),
                    Long.toString(hours)), Toast.LENGTH_LONG).show();

                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(134);
       } catch (Exception e) {
            // Exceptions, including a null action, end up here and are passed to Utils.show.
            Utils.show(e);
        }
    }
}
