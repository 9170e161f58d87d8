package com.custom.tab;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import androidx.preference.PreferenceManager;

/**
 * One screen of a tab: owns the layout it inflates, and is told when it is resumed, when back is
 * pressed, of broadcasts and of preference changes.
 */
public abstract class AbstractViewController {

    public final AbstractTabRootManager tabRootManager;
    public final View view;

    public AbstractViewController(AbstractTabRootManager tabRootManager, int layoutResId) {
        this.tabRootManager = tabRootManager;
        // The layout is inflated with no parent, so its root's layout params are ignored. The view
        // is attached only when the controller is pushed.
        view = tabRootManager.getInflater().inflate(layoutResId, null);
    }

    public Activity getActivity() {
        return tabRootManager.getTabActivity();
    }

    public View getView() {
        return view;
    }

    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public String getString(int resId) {
        return getActivity().getString(resId);
    }

    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    public AbstractTabRootManager getTabRootManager() {
        return tabRootManager;
    }

    /**
     * Pops this controller off its tab's stack.
     */
    public void finish() {
        // This has an effect only when this controller is on top and is not its tab's root.
        tabRootManager.popViewController(this);
    }

    public void onResume() {
    }

    /**
     * Returns true when the controller used the press.
     */
    public boolean onBackPressed() {
        // Returning false by default lets the tab pop this controller.
        return false;
    }

    public void broadcastMessageReceived(String key, String value) {
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
