package com.custom.tab;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity of tabs. Each tab is an AbstractTabRootManager with its own stack of view
 * controllers, shown in one child of tabsViewAnimator; the tab index is the child index.
 */
public abstract class AbstractTabActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * A tab's index is its position here and also its child index in tabsViewAnimator. Managers
     * add themselves when they are constructed, so they must be built in the same order as their
     * views are added.
     */
    public final List<AbstractTabRootManager> tabRootManagers = new ArrayList<AbstractTabRootManager>();
    public ViewAnimator tabsViewAnimator;

    public void addTabRootManager(AbstractTabRootManager tabRootManager) {
        tabRootManagers.add(tabRootManager);
    }

    public int getCurrentTab() {
        return tabsViewAnimator.getDisplayedChild();
    }

    public AbstractTabRootManager getCurrentTabRootManager() {
        // Throws IndexOutOfBoundsException when the shown child has no manager at that index.
        return tabRootManagers.get(getCurrentTab());
    }

    /**
     * Shows the tab and resumes the controller on top of its stack.
     */
    public void setCurrentTab(int index) {
        tabsViewAnimator.setDisplayedChild(index);
        // ViewAnimator wraps an index that is out of range to the other end, so this resumes
        // whichever tab is actually shown.
        getCurrentTabRootManager().resumeTopViewController();
    }

    /**
     * Every controller of every tab receives the message, the hidden ones too.
     */
    public void sendBroadcastMessage(String key, String value) {
        // Both lists are copied, so a controller may push, pop or finish while it handles the
        // message without upsetting the loop.
        for (AbstractTabRootManager tabRootManager : new ArrayList<AbstractTabRootManager>(tabRootManagers)) {
            for (AbstractViewController viewController : new ArrayList<AbstractViewController>(tabRootManager.viewControllers)) {
                viewController.broadcastMessageReceived(key, value);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        for (AbstractTabRootManager tabRootManager : tabRootManagers) {
            // The stack is copied so that a controller can pop itself while it handles the change.
            for (AbstractViewController viewController : new ArrayList<AbstractViewController>(tabRootManager.viewControllers)) {
                viewController.onSharedPreferenceChanged(sharedPreferences, key);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This can run before onCreate has set up the tabs, for example after setup failed, so it
        // checks first.
        if (tabsViewAnimator != null && tabRootManagers.size() > getCurrentTab()) {
            getCurrentTabRootManager().resumeTopViewController();
        }
    }

    /**
     * The top controller may use the press first; then the tab pops back; at a tab's root the app
     * leaves.
     */
    @Override
    public void onBackPressed() {
        if (!getCurrentTabRootManager().onBackPressed()) {
            super.onBackPressed();
        }
    }
}
