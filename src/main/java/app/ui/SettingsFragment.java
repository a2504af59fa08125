/*
 * Backs the settings screen. It shows the chosen notification sound and the scan interval as
 * summaries, passes changes to the trigger switch and the interval to ReconsiliationService,
 * passes the analytics opt-out switch to AnalyticsHelper, and runs the system ringtone picker.
 * Clicking the sound entry starts the picker with request code 1, and onActivityResult stores the
 * picked URI under notification_sound and refreshes the summary.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.syvonor.fences.Preferences;
import com.syvonor.fences.R;
import com.syvonor.fences.db.ReconsiliationService;
import app.analytics.AnalyticsHelper;

public class SettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	
	private SwitchPreference gaOptOutPreference;
	private ListPreference intervalPreference;
	private Preference soundPreference;
	private Preference triggersDisabledPreference;

	/**
	 * An empty or missing stored URI shows the none string; otherwise the summary uses the
	 * ringtone's own title.
	 */
	private void updateSoundSummary() {
		Context context = getActivity();
		String soundUri = Preferences.getString(context, "notification_sound", null);
		if(soundPreference != null) {
			String title;
			if(TextUtils.isEmpty(soundUri)) {
				title = context.getString(R.string.none);
			} else {
				title = RingtoneManager.getRingtone(context, Uri.parse(soundUri)).getTitle(context);
			}
			soundPreference.setSummary(title);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a completed pick is stored; other results leave the stored sound unchanged.
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			case 1:
				// A null URI is stored as null, which updateSoundSummary then shows as none.
				Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				Preferences.putString(getActivity(), "notification_sound", uri == null ? null : uri.toString());
				updateSoundSummary();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.settings);

		FragmentActivity activity = getActivity();

		triggersDisabledPreference = findPreference("tiggers_disabled");
		triggersDisabledPreference.setOnPreferenceChangeListener(this);
		
		intervalPreference = (ListPreference)findPreference("location_scan_interval");
		// getEntry gives the label for the stored value, so the summary shows readable text
		// instead of the raw value.
		intervalPreference.setSummary(intervalPreference.getEntry());
		intervalPreference.setOnPreferenceChangeListener(this);
		
		SwitchPreference timeFormatPreference = (SwitchPreference)findPreference("time_format");
		// With nothing stored, the switch follows the system 24-hour setting; it gets no change
		// listener here.
		timeFormatPreference.setChecked(Preferences.getBoolean(activity, "time_format", android.text.format.DateFormat.is24HourFormat(activity)));

		soundPreference = findPreference("notification_sound");
		soundPreference.setOnPreferenceClickListener(this);
		updateSoundSummary();
		
		gaOptOutPreference = (SwitchPreference)findPreference("ga_opt_out");
		gaOptOutPreference.setOnPreferenceChangeListener(this);
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean handled = false;
		FragmentActivity activity = getActivity();
		if(preference == intervalPreference) {
			// The new value is not stored yet, so its label is found from newValue: a value at
			// index 2 of the value array shows entry 2.
			intervalPreference.setSummary(intervalPreference.getEntries()[intervalPreference.findIndexOfValue((String)newValue)]);
			// Reschedule
			ReconsiliationService.scheduleLocationUpdate(activity, true);
			handled = true;
		} else if(preference == triggersDisabledPreference) {
			ReconsiliationService.refreshReceivers(activity);
			// Reschedule
			ReconsiliationService.scheduleLocationUpdate(activity, false);
			handled = true;
		} else if(preference == gaOptOutPreference) {
			AnalyticsHelper.setOptOut(activity, (Boolean)newValue);
			handled = true;
		}
		return handled;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean handled = false;
		Context context = getActivity();
		if(preference == soundPreference) {
			String existing = Preferences.getString(context, "notification_sound", null);
			// The picker opens on the stored sound, or on the system default notification sound
			// when none is stored; silent is not offered.
			startActivityForResult(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
				.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, context.getString(R.string.notification_tone_title))
				.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
				.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
				.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, TextUtils.isEmpty(existing) ? Settings.System.DEFAULT_NOTIFICATION_URI : Uri.parse(existing))
				.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI)
				.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION), 1);
			handled = true;
		}
		return handled;
	}
}
