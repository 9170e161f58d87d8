/*
 * Robolectric tests for DictionaryActivity's tab shell: tab switching and each tab's root screen,
 * text arriving through a share intent or the clipboard action, back navigation through a tab's
 * pushed screens, and messages sent between tabs. The tests read the activity's tabRootManagers
 * list and each manager's viewControllers stack, whose top is the screen shown. Lookups finish off
 * the main thread, so the tests that check results poll with waitForText rather than asserting
 * right after setup.
 */
package com.galdavia.ne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.zalnotor.database.DatabaseAccessor;
import com.zalnotor.viewcontroller.AddWordsViewController;
import com.zalnotor.viewcontroller.FavoritesMenuViewController;
import com.zalnotor.viewcontroller.GamesViewController;
import com.zalnotor.viewcontroller.HistoryMenuViewController;
import com.zalnotor.viewcontroller.SettingsViewController;
import com.zalnotor.viewcontroller.StudyPlanViewController;
import com.zalnotor.viewcontroller.WordDetailsViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest {

    /**
     * Lets the lookups' background threads and the main looper run until the view shows the text.
     */
    static void waitForText(DictionaryActivity activity, int viewId, String text) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds; a timeout returns quietly, so callers
        // assert the text afterwards to fail with a clear message.
        for (int i = 0; i < 250 && !text.equals(textShown(activity, viewId)); i++) {
            // idle runs the tasks that the background lookups posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String textShown(DictionaryActivity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    @Test
    public void startsOnTheSearchTabWithSixTabs() {
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        // Listed in tab order: entry i is the root screen expected on tab i.
        Class<?>[] roots = {WordDetailsViewController.class, FavoritesMenuViewController.class, HistoryMenuViewController.class,
                GamesViewController.class, SettingsViewController.class, AddWordsViewController.class};
        ViewGroup tabBar = activity.findViewById(R.id.tab_bar);

        assertEquals(0, activity.getCurrentTab());
        assertEquals(6, tabBar.getChildCount());
        assertTrue(tabBar.getChildAt(0).isSelected());
        for (int i = 0; i < roots.length; i++) {
            // performClick goes through the tab button's own click handler, as a user's tap does,
            // not through setCurrentTab.
            tabBar.getChildAt(i).performClick();
            assertEquals(i, activity.getCurrentTab());
            assertTrue(tabBar.getChildAt(i).isSelected());
            AbstractTabRootManager tab = activity.tabRootManagers.get(i);
            // Nothing has been pushed, so the top of each stack is that tab's root screen.
            assertEquals(roots[i], tab.viewControllers.peek().getClass());
            assertTrue(tab.viewControllers.peek().getView().isShown());
        }
    }

    @Test
    public void sharedAndCopiedTextIsLookedUpWithoutTheKeyboard() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "water");
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class, send).setup().get();
        // The shared text is looked up on start, without any tap.
        waitForText(activity, R.id.output_view, "पानी");
        assertEquals("पानी", textShown(activity, R.id.output_view));
        assertFalse(activity.isDontPopupKeyboardRequestPending());

        // The clipboard action looks up the clipboard's text in the running activity.
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "house"));
        // Starting on tab 3, the games tab, checks that the clipboard action also brings the
        // search tab back.
        activity.setCurrentTab(3);
        // Called directly, as happens when an intent reaches the activity that is already running.
        activity.onNewIntent(new Intent(DictionaryActivity.ACTION_CLIPBOARD_POPUP));
        waitForText(activity, R.id.output_view, "घर");
        assertEquals(0, activity.getCurrentTab());
        assertEquals("घर", textShown(activity, R.id.output_view));
    }

    @Test
    public void backPopsAPushedScreenThenLeaves() {
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        activity.setCurrentTab(1);
        AbstractTabRootManager tab = activity.tabRootManagers.get(1);
        // Built with tab 1's manager, as the favorites menu does on a tap.
        StudyPlanViewController studyPlan = new StudyPlanViewController(tab, DatabaseAccessor.ORDER_NEWEST_FIRST);
        tab.pushViewController(studyPlan);
        assertTrue(studyPlan.getView().isShown());

        // The first back pops the study plan, so tab 1's root screen is shown again.
        activity.onBackPressed();
        assertEquals(1, tab.viewControllers.size());
        assertTrue(tab.viewControllers.peek().getView().isShown());
        assertFalse(activity.isFinishing());

        // With only a root screen left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void broadcastReachesTheControllersOfOtherTabs() {
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        AbstractTabRootManager tab = activity.tabRootManagers.get(1);
        StudyPlanViewController studyPlan = new StudyPlanViewController(tab, DatabaseAccessor.ORDER_NEWEST_FIRST);
        tab.pushViewController(studyPlan);
        // Sent through tab 0's manager with no payload, yet the pushed screen on tab 1 receives
        // it, so messages reach pushed screens of other tabs, not only their roots.
        activity.tabRootManagers.get(0).sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
        assertTrue(studyPlan.isStudyPlanChanged);
    }
}
