package com.custom.tab;

import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import java.util.Stack;

/**
 * One tab's stack of view controllers. The top one is the displayed child of viewAnimator.
 */
public abstract class AbstractTabRootManager {

    public final AbstractTabActivity tabActivity;
    public final LayoutInflater inflater;
    public final ViewAnimator viewAnimator;
    public final Stack<AbstractViewController> viewControllers = new Stack<AbstractViewController>();

    public AbstractTabRootManager(AbstractTabActivity tabActivity, LayoutInflater inflater, ViewAnimator viewAnimator) {
        this.tabActivity = tabActivity;
        this.inflater = inflater;
        this.viewAnimator = viewAnimator;
        // Registering here fixes this tab's index as the number of managers that were built before
        // it.
        tabActivity.addTabRootManager(this);
    }

    public AbstractTabActivity getTabActivity() {
        return tabActivity;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Shows the controller on top of the stack. The tab's root controller is resumed later, when
     * its tab is shown.
     */
    public void pushViewController(AbstractViewController viewController) {
        viewControllers.push(viewController);
        viewAnimator.addView(viewController.getView());
        // The view just added is the last child, so it is the one shown.
        viewAnimator.setDisplayedChild(viewAnimator.getChildCount() - 1);
        // The root controller is not resumed here. setCurrentTab or the activity's onResume
        // resumes it once its tab is shown.
        if (viewControllers.size() > 1) {
            viewController.onResume();
        }
    }

    /**
     * Removes the controller when it is on top of the stack and is not the tab's root, then
     * resumes the one below it.
     */
    public void popViewController(AbstractViewController viewController) {
        // The root is never removed, and a call for a controller that is not on top does nothing.
        if (viewControllers.size() > 1 && viewControllers.peek() == viewController) {
            viewControllers.pop();
            viewAnimator.removeView(viewController.getView());
            // After the removal, the last child is the view of the new top controller.
            viewAnimator.setDisplayedChild(viewAnimator.getChildCount() - 1);
            resumeTopViewController();
        }
    }

    public void resumeTopViewController() {
        if (!viewControllers.isEmpty()) {
            viewControllers.peek().onResume();
        }
    }

    /**
     * Returns true when the press was used: by the top controller, or by popping it.
     */
    public boolean onBackPressed() {
        if (viewControllers.isEmpty()) {
            return false;
        }
        if (viewControllers.peek().onBackPressed()) {
            return true;
        }
        if (viewControllers.size() > 1) {
            // Popping also resumes the controller that is now on top.
            popViewController(viewControllers.peek());
            return true;
        }
        // At the root the press is left to the activity, which then leaves.
        return false;
    }

    public void sendBroadcastMessage(String key, String value) {
        tabActivity.sendBroadcastMessage(key, value);
    }
}
