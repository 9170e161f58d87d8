/*
 * Robolectric tests that run the app's clipboard scanners, floating icon, notification, snooze
 * receiver and popup activity inside the simulated Android system. The fields hold the
 * application, its default preferences, the clipboard and the notification manager, and every test
 * drives them. copy() puts text on the clipboard and drains the main looper so that listeners
 * react at once. startedByTheApp() takes the service start that DictionaryActivity recorded and
 * builds that service with SDK_INT forced to 30, and restoreSdk() puts the real level back after
 * each test. Most tests set preferences, build the activity, copy or touch, then inspect the next
 * started activity or service.
 */
package com.galdavia.ne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * The copy scanner, the floating icon, the notification-bar icon, the snooze receiver and the
 * popup, each run as the system runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * JUnit builds a new instance for each test, so these are looked up again per test; the
     * preference keys the tests write are the ones the app's services and activities react to.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void restoreSdk() {
        // startedByTheApp() overwrites the static SDK_INT, so without this reset a later test in
        // the same sandbox could run with level 30 instead of the configured one.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
    }

    void copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", text));
        // Clipboard-change listeners are delivered through the main looper; idling it makes their
        // effects, such as a started popup, visible before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clipboard service that the app started, run as Android 11 runs it, the last that hands it copies. */
    <T extends Service> ServiceController<T> startedByTheApp(Class<T> serviceClass) {
        // Each call pops the oldest recorded service start, so the first start is the one the
        // activity made during setup.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(serviceClass.getName(), started.getComponent().getClassName());
        // Set before create() so the service takes its Android 11 path from its first callback on.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        // startCommand(0, 1) delivers the start intent with no flags and start id 1, as the system
        // does for a first start.
        return Robolectric.buildService(serviceClass, started).create().startCommand(0, 1);
    }

    @Test
    public void copyOpensOnePopupThoughTheAppStartedTheScannerTwice() {
        prefs.edit().putBoolean("SHOW_ICON_ON_NOTIF_BAR", false).commit();
        Robolectric.buildActivity(DictionaryActivity.class).setup();
        Robolectric.buildActivity(DictionaryActivity.class).setup();
        // Each of the two activity setups records one start; the first creates the service and the
        // second is delivered below to the same instance as start id 2.
        ServiceController<ClipboardService> scanner = startedByTheApp(ClipboardService.class);
        scanner.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        copy("water");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("water", started.getStringExtra(Intent.EXTRA_TEXT));
        // A second started activity here would mean the repeated start had added a second
        // clipboard listener.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void copyWithPopupOffIsLookedUpOnTheSearchTab() throws Exception {
        // With the popup off, a copy starts DictionaryActivity itself instead of PopupActivity.
        prefs.edit().putBoolean("SHOW_ICON_ON_NOTIF_BAR", false).putBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", false).commit();
        ActivityController<DictionaryActivity> controller = Robolectric.buildActivity(DictionaryActivity.class).setup();
        DictionaryActivity activity = controller.get();
        startedByTheApp(ClipboardService.class);
        // Pairs of copied text and the meaning expected; an English word's meaning appears in
        // output_view and a Nepali word's English words in bottom_view, as shownIn pairs them.
        String[][] copies = {{"water", "पानी"}, {"घर", "House, Home"}};
        int[] shownIn = {R.id.output_view, R.id.bottom_view};
        for (int i = 0; i < copies.length; i++) {
            // Leaving tab 3 each round is what lets the tab-0 assertion prove that the copy
            // switched to the search tab.
            activity.setCurrentTab(3);
            copy(copies[i][0]);
            // The started intent reaches the already running activity through newIntent, as the
            // system delivers it to a live activity.
            controller.newIntent(shadowOf(app).getNextStartedActivity());
            DictionaryActivityTest.waitForText(activity, shownIn[i], copies[i][1]);
            assertEquals(0, activity.getCurrentTab());
            assertEquals(copies[i][1], DictionaryActivityTest.textShown(activity, shownIn[i]));
        }
    }

    @Test
    public void floatingIconCopyOpensThePopupByDefault() {
        // Without the overlay permission the floating icon cannot be added to the window.
        ShadowSettings.setCanDrawOverlays(true);
        prefs.edit().putBoolean("SHOW_ICON_ON_OTHER_APPS", true).commit();
        Robolectric.buildActivity(DictionaryActivity.class).setup();
        startedByTheApp(FloatingViewAndClipboardService.class);
        copy("water");
        assertEquals(PopupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void floatingIconDragsTapsAndRestyles() {
        // Only created, never started: the floating view is added in onCreate.
        FloatingViewAndClipboardService service = Robolectric.buildService(FloatingViewAndClipboardService.class).create().get();
        assertTrue(service.mFloatingView.isAttachedToWindow());
        // Advances the main looper's clock by 600 ms so work posted with a delay up to then runs
        // before the collapsed icon is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals(View.VISIBLE, service.mCollapsedView.getVisibility());

        // A drag of 35 x 60 px from the default place (20, 0) is kept.
        View root = service.mFloatingView.findViewById(R.id.root_container);
        touch(root, MotionEvent.ACTION_DOWN, 100, 100);
        touch(root, MotionEvent.ACTION_MOVE, 135, 160);
        touch(root, MotionEvent.ACTION_UP, 135, 160);
        // The stored x is the default 20 plus the 35 px move (135 − 100), giving 55; y is 0 plus
        // 160 − 100, giving 60.
        assertEquals(55, prefs.getInt("FVS_X", 0));
        assertEquals(60, prefs.getInt("FVS_Y", 0));
        // A drag that far must not count as a tap.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A quick tap opens the popup on the clipboard.
        touch(root, MotionEvent.ACTION_DOWN, 50, 50);
        // A move of only 2 px by 1 px still counts as a tap.
        touch(root, MotionEvent.ACTION_UP, 52, 51);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(DictionaryActivity.ACTION_CLIPBOARD_POPUP, started.getAction());

        // The settings' opacity reaches the icon through the registered listener.
        prefs.edit().putInt("KEY_FLOATING_ICON_OPACITY", 40).commit();
        // The stored 40 becomes an alpha of 40 / 100 = 0.4.
        assertEquals(0.4f, service.mCollapsedImage.getAlpha(), 0.001f);
    }

    @Test
    public void notificationOpensApp() {
        Robolectric.buildService(NotificationAndClipboardService.class).create().startCommand(0, 1);
        // The service posts its notification under id 131.
        Notification notification = shadowOf(notificationManager).getNotification(131);
        // getSavedIntent() gives the intent wrapped in the notification's PendingIntent.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DictionaryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DictionaryActivity.ACTION_CLIPBOARD_POPUP, intent.getAction());
    }

    @Test
    public void snoozeHidesNotificationFor3To72Hours() {
        for (int hours : new int[]{3, 24, 72}) {
            // A notification is posted under id 134 before each run so that its removal by the
            // receiver can be checked.
            notificationManager.notify(134, new Notification.Builder(app, "c").setSmallIcon(R.drawable.notification_icon).build());
            long before = System.currentTimeMillis();
            // The receiver reads the duration from the action text, such as "24 h".
            new NotifcationReceiver().onReceive(app, new Intent(hours + " h"));
            long until = prefs.getLong("KEY_NOTIFICATION_REMOVED_UNTIL", 0);
            // The stored time must lie between the start plus the duration and the end plus the
            // duration; for 3 h that is 3 × 3,600,000 = 10,800,000 ms.
            assertTrue(until >= before + hours * 3600000L && until <= System.currentTimeMillis() + hours * 3600000L);
            assertNull(shadowOf(notificationManager).getNotification(134));
        }
    }

    /**
     * Builds the popup through its full lifecycle with the given intent and returns the shown word
     * and meaning, in that order.
     */
    String[] popup(Intent intent) {
        PopupActivity activity = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
        return new String[]{((TextView) activity.findViewById(R.id.popup_word)).getText().toString(),
                ((TextView) activity.findViewById(R.id.popup_meaning)).getText().toString()};
    }

    @Test
    public void popupShowsMeaningOrNotFound() {
        String[] shown = popup(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "water"));
        assertEquals("water", shown[0]);
        assertTrue(shown[1], shown[1].contains("पानी"));
        // The floating icon's tap: the clipboard's text; a Nepali word gives its English words.
        copy("पानी");
        // ACTION_CLIPBOARD_POPUP carries no text, so the popup looks up the clipboard's "पानी"
        // copied just above.
        shown = popup(new Intent(DictionaryActivity.ACTION_CLIPBOARD_POPUP));
        assertTrue(shown[1], shown[1].contains("water"));
        // A word absent from the dictionary shows the not-found message as its meaning.
        assertEquals(app.getString(R.string.message_no_word_found), popup(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "qwzxv"))[1]);
    }

    @Test
    public void popupOpensApp() {
        PopupActivity activity = Robolectric.buildActivity(PopupActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "water")).setup().get();
        activity.findViewById(R.id.popup_open).performClick();
        // The popup's button sends the word on to DictionaryActivity as a plain-text ACTION_SEND
        // and then closes itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("text/plain", started.getType());
        assertEquals("water", started.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appStartsTheServiceThatSettingsChoose() {
        prefs.edit().putBoolean("SHOW_ICON_ON_OTHER_APPS", false).putBoolean("SHOW_ICON_ON_NOTIF_BAR", true).commit();
        Robolectric.buildActivity(DictionaryActivity.class).setup();
        // With both icons off or only the notification icon on, setup starts
        // NotificationAndClipboardService.
        assertEquals(NotificationAndClipboardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Turning the notification-bar icon off in the settings switches to the plain scanner.
        prefs.edit().putBoolean("SHOW_ICON_ON_NOTIF_BAR", false).commit();
        // No looper idle runs between the commit and this check, so the switch to ClipboardService
        // happens while the commit's change listeners run.
        assertEquals(ClipboardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
