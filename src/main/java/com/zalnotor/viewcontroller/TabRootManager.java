/*
 * Builds the root of one tab: the constructor pushes one first view controller chosen by tab
 * index, from 0 (word details) through 5 (add words). Any other index leaves the tab with no
 * controller, and an exception from a controller's constructor is only shown through Utils.show,
 * not thrown.
 */
package com.zalnotor.viewcontroller;

import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabActivity;
import com.custom.tab.AbstractTabRootManager;

public class TabRootManager extends AbstractTabRootManager {

	public TabRootManager(final AbstractTabActivity tabActivity, final LayoutInflater inflater, final ViewAnimator viewAnimator,
			final int tabIndex) {
		super(tabActivity, inflater, viewAnimator);

		try {
			switch (tabIndex) {
			case 0:
				pushViewController(new WordDetailsViewController(this));
				break;

			case 1:
				pushViewController(new FavoritesMenuViewController(this));
				break;

			case 2:
				pushViewController(new HistoryMenuViewController(this));
				break;

			case 3:
				pushViewController(new GamesViewController(this));
				break;

			case 4:
				pushViewController(new SettingsViewController(this));
				break;

			case 5:
				pushViewController(new AddWordsViewController(this));
				break;

			default:
				break;
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

}
