/*
 * Menu with two buttons that each push a new StudyPlanViewController onto this tab's stack, each
 * with a different DatabaseAccessor ordering; popping that screen shows this menu again.
 */
package com.zalnotor.viewcontroller;

import android.view.View;

import com.zalnotor.database.DatabaseAccessor;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.ne.R;

/**
 * The favorites tab's first screen: one entry per study-plan ordering, each opening the study plan
 * in that order on this tab.
 */
public class FavoritesMenuViewController extends AbstractViewController {

	public FavoritesMenuViewController(final AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.favorites_menu);
		try {
			setMenuEntry(R.id.button_newest_first, DatabaseAccessor.ORDER_NEWEST_FIRST);
			setMenuEntry(R.id.button_a_to_z, DatabaseAccessor.ORDER_A_TO_Z);
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * The click listener captures ordering, so every tap builds a fresh study plan screen in that
	 * order instead of reusing an earlier one.
	 */
	public final void setMenuEntry(final int viewId, final String ordering) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				try {
					getTabRootManager().pushViewController(new StudyPlanViewController(getTabRootManager(), ordering));
				} catch (Exception e) {
					Utils.show(e);
				}
			}
		});
	}
}
