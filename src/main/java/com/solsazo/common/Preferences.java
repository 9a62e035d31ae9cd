/*
 * Base settings activity: it applies the stored theme before building itself and offers helpers
 * that load a preference's stored value into its widget and keep its summary in step. Each helper
 * looks its preference up by key and casts it. A helper can therefore be called only after the
 * preference screen is loaded, and only with a key that names a preference of the matching kind.
 */
package com.solsazo.common;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * The settings screen's base: the shared keys and the helpers that bind a preference to its stored
 * value.
 */
public class Preferences extends PreferenceActivity
{
	public static final String APP_THEME = "appThemePref";
	public static final String CUSTOM_THEME = "Custom";
	public static final String LIGHT_THEME = "Light";
	public static final String SHOW_STORAGE_CHANGE_PROMPT = "showStorageChangePrompt";

	protected ApplicationUtility applicationUtility;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		applicationUtility = new ApplicationUtility(this);
		applicationUtility.setActivityTheme(this);
		// The theme is set before super.onCreate so that it is in place before any view is made.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Shows the stored value, or defaultValue, and keeps the chosen entry as the summary;
	 * recreate rebuilds the screen after a change, so a new theme shows at once.
	 */
	protected void setListPreferenceForString(String key, String defaultValue, final boolean recreate)
	{
		final ListPreference preference = (ListPreference) findPreference(key);
		preference.setValue(applicationUtility.getPreferences().getString(key, defaultValue));
		// getEntry is the label for the current value, used here as the summary.
		preference.setSummary(preference.getEntry());
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference p, Object newValue) {
				// newValue is not stored yet when the listener runs, so the summary comes from the
				// entry at newValue's index rather than from getEntry. Returning true lets the
				// preference store the value.
				preference.setSummary(preference.getEntries()[preference.findIndexOfValue((String) newValue)]);
				if (recreate)
				{
					recreate();
				}
				return true;
			}
		});
	}

	protected void setEnabledPrefrence(String key, boolean enabled)
	{
		findPreference(key).setEnabled(enabled);
	}

	/**
	 * A colour list whose unset value is the given colour resource.
	 */
	protected void setColorPreference(String key, int defaultColorId)
	{
		// The current colour is formatted as eight hex digits, for example opaque white as
		// #FFFFFFFF, the form getColor parses back with Color.parseColor.
		setListPreferenceForString(key, String.format("#%08X", applicationUtility.getColor(key, defaultColorId)), false);
	}

	protected void setCheckBoxPreference(String key, boolean defaultValue)
	{
		((CheckBoxPreference) findPreference(key)).setChecked(applicationUtility.getPreferences().getBoolean(key, defaultValue));
	}

	/**
	 * A list of numbers whose choice is kept as a float under key; the list preference itself
	 * stores nothing.
	 */
	protected void setListPreferenceNumberArray(final String key, float defaultValue)
	{
		final ListPreference preference = (ListPreference) findPreference(key);
		// The float is rounded to a whole-number string to match the list's values: a stored 16.0
		// becomes "16".
		preference.setValue(String.valueOf(Math.round(applicationUtility.getPreferences().getFloat(key, defaultValue))));
		preference.setSummary(preference.getEntry());
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference p, Object newValue) {
				applicationUtility.getPreferences().edit().putFloat(key, Float.parseFloat((String) newValue)).commit();
				preference.setValue((String) newValue);
				preference.setSummary(preference.getEntry());
				// Returning false stops the preference from applying the change itself. The float
				// was saved above, and the shown value and summary are set by hand.
				return false;
			}
		});
	}
}
