package com.zalnotor.viewcontroller;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.zalnotor.utils.Constants;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.ne.DictionaryActivity;
import com.galdavia.ne.R;

/**
 * Writes each setting to the key, and with the default, that its reader uses. A write reaches the
 * open screens through the activity's onSharedPreferenceChanged, and the services read theirs.
 */
public class SettingsViewController extends AbstractViewController {
	/**
	 * Set only when the overlay permission screen is opened, and cleared on the next resume.
	 */
	public boolean isOverlayPermissionRequested;

	public SettingsViewController(final AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.settings);
	}

	/**
	 * The values are read again each time the tab is shown, since the search tab's keyboard popup
	 * also writes KEY_BUILT_IN_KEYBOARD_ON_OFF. Back from the overlay permission screen, the
	 * services are started again as the settings say.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			bindSwitch(R.id.switch_auto_search, "KEY_AUTO_SEARCH_ON_OFF", true);
			bindSwitch(R.id.switch_built_in_keyboard, "KEY_BUILT_IN_KEYBOARD_ON_OFF", true);
			bindSwitch(R.id.switch_auto_detect_language, "KEY_AUTO_DETECT_LANGUAGE_ON_OFF", true);
			bindSeekBar(R.id.seek_bar_font_english, "KEY_FONT_FACTOR_ENGLISH", 50, 200, 100);
			bindSeekBar(R.id.seek_bar_font_other, "KEY_FONT_FACTOR_BENGALI", 50, 200, 100);
			bindSwitch(R.id.switch_show_phonetics, "KEY_SHOW_PHONETICS", true);
			bindSwitch(R.id.switch_show_antonyms, "KEY_SHOW_ANTONYMS", true);
			bindSwitch(R.id.switch_show_example, "KEY_SHOW_EXAMPLE", true);
			bindSwitch(R.id.switch_show_definition, "KEY_SHOW_DEFINITION", true);
			bindSwitch(R.id.switch_enable_links, "KEY_ENABLE_LINKS", true);
			bindSwitch(R.id.switch_show_added_words, "KEY_SHOW_ADDED_WORD_IN_SUGGESTION", true);
			bindSwitch(R.id.switch_copy_scanner, "ENABLE_COPY_SCANNER", true);
			// ClipboardService and NotificationAndClipboardService default this to true.
			bindSwitch(R.id.switch_popup_on_copy, "SHOW_MEANING_AS_POPUP_ON_COPY", true);
			bindSwitch(R.id.switch_icon_on_notif_bar, "SHOW_ICON_ON_NOTIF_BAR", true);
			// The default comes from Constants so this switch and the services that read the key
			// agree.
			bindSwitch(R.id.switch_icon_on_other_apps, "SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
			// Stored as a percent from 20 to 100, which setIconProperties turns into the alpha.
			bindSeekBar(R.id.seek_bar_icon_opacity, "KEY_FLOATING_ICON_OPACITY", 20, 100, 100);
			// Stored in dp from 24 to 96; 48 matches the default in setIconProperties.
			bindSeekBar(R.id.seek_bar_icon_size, "KEY_FLOATING_ICON_SIZE", 24, 96, 48);

			if (isOverlayPermissionRequested) {
				// Cleared first, so the services are started once per permission request.
				isOverlayPermissionRequested = false;
				((DictionaryActivity) getActivity()).startServices();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	public final void bindSwitch(final int viewId, final String key, final boolean defaultValue) {
		CompoundButton compoundButton = (CompoundButton) findViewById(viewId);
		// The listener is detached first, so showing the stored value writes nothing.
		compoundButton.setOnCheckedChangeListener(null);
		compoundButton.setChecked(getSharedPreferences().getBoolean(key, defaultValue));
		compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				try {
					// commit writes synchronously, so the value is stored before the permission
					// screen opens.
					getSharedPreferences().edit().putBoolean(key, isChecked).commit();
					// The floating icon needs the overlay permission; without it the activity
					// runs another service, so the user is sent to grant it.
					if ("SHOW_ICON_ON_OTHER_APPS".equals(key) && isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
							&& !Settings.canDrawOverlays(getActivity())) {
						isOverlayPermissionRequested = true;
						// The "package:" URI opens the permission screen for this app alone.
						getActivity().startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"
								+ getActivity().getPackageName())));
					}
				} catch (Exception e) {
					Utils.show(e);
				}
			}
		});
	}

	/**
	 * The seek bar runs from 0, so its progress is the value less min.
	 */
	public final void bindSeekBar(final int viewId, final String key, final int min, final int max, final int defaultValue) {
		SeekBar seekBar = (SeekBar) findViewById(viewId);
		// Detached so that setMax and setProgress, which may clamp and report progress, write
		// nothing back.
		seekBar.setOnSeekBarChangeListener(null);
		seekBar.setMax(max - min);
		// For example a font factor of 100 with min 50 shows as progress 50 of 150; a stored value
		// outside the range is only clamped on screen.
		seekBar.setProgress(getSharedPreferences().getInt(key, defaultValue) - min);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
				// Progress 0 stores min, for example 50 for a font factor.
				getSharedPreferences().edit().putInt(key, min + progress).commit();
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
			}
		});
	}
}
