/*
 * Preference screen that loads its definitions from an XML resource and then adjusts them. In the
 * lite version the theme and colour settings are disabled. Otherwise the theme list and colour
 * pickers are set up, and the colour settings are enabled only when the custom theme is selected.
 * The string constants are the keys the list adapter reads.
 */
package com.solsazo.travelphrase;

import android.os.Bundle;

import com.solsazo.common.Preferences;

public class MyPreferences extends Preferences 
{
	public static final String LAST_VERSIONCODE = "lastVersionCode";

	/**
	 * findPreference looks these keys up in the loaded resource, so each must match a key defined
	 * there.
	 */
	public static String CATEGORY_BACKGROUND_COLOR = "categoryBackgroundColorPref";
	public static String CATEGORY_TEXT_COLOR = "categoryTextColorPref";
	public static String PHRASE_BACKGROUND_COLOR = "phraseBackgroundColorPref";
	public static String PHRASE_TEXT_COLOR = "phraseTextColorPref";
	public static String LIST_TEXT_SIZE = "listTextSizePref";
	public static String SHOW_PRONUNCIATION = "showPronunciation";
	public static String HIDE_PHRASE = "hidePhrase";
	public static String HIDE_TRANSLATION = "hideTranslation";
	public static String DATA_MIGRATED = "dataMigrated"; 
	public static String TOUCH_TO_REVEAL = "touchToReveal";
	public static String SELECTED_FILE_NAME = "selectedFileName";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// load preference from res xml
		addPreferencesFromResource(R.xml.preference);

		if(applicationUtility.isLiteVersion())
		{
			findPreference(APP_THEME).setEnabled(false);
			findPreference(CATEGORY_BACKGROUND_COLOR).setEnabled(false);
			findPreference(CATEGORY_TEXT_COLOR).setEnabled(false);
			findPreference(PHRASE_BACKGROUND_COLOR).setEnabled(false);
			findPreference(PHRASE_TEXT_COLOR).setEnabled(false);
		}
		else
		{
			setListPreferenceForString(APP_THEME, CUSTOM_THEME, true);
			
			// An unset theme counts as custom, so the colour options start enabled.
			boolean customTheme = applicationUtility.getPreferences().getString(APP_THEME,CUSTOM_THEME).equalsIgnoreCase(CUSTOM_THEME);
			setEnabledPrefrence(CATEGORY_BACKGROUND_COLOR,customTheme);
			setEnabledPrefrence(CATEGORY_TEXT_COLOR,customTheme);
			setEnabledPrefrence(PHRASE_BACKGROUND_COLOR,customTheme);
			setEnabledPrefrence(PHRASE_TEXT_COLOR,customTheme);
			
			setColorPreference(CATEGORY_BACKGROUND_COLOR, R.color.group_background);
			setColorPreference(CATEGORY_TEXT_COLOR, R.color.normal_text);
			setColorPreference(PHRASE_BACKGROUND_COLOR, R.color.group_background);
			setColorPreference(PHRASE_TEXT_COLOR, R.color.normal_text);
		}
		
		
		// These defaults, true for pronunciation and 16 for text size, match the ones the adapter
		// uses when reading these keys.
		setCheckBoxPreference(SHOW_PRONUNCIATION, true);
		setListPreferenceNumberArray(LIST_TEXT_SIZE, 16);

	}
}
