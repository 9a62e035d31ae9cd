/*
 * Drives the app's activity under Robolectric the way a user would. Each test starts the activity
 * with a fresh preference store and app folder, acts through taps, long-press menus, the options
 * menu, dialogs and synthetic drags, and then checks both the screen and the list file read back
 * from disk. Helpers at the end turn flat list positions into row views, find the latest dialog
 * and press its buttons, and idle the main looper after every step so that posted work is done
 * before anything is checked.
 */
package com.solsazo.travelphrase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The jobs of the app, each run as a user would from the app's start, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = TravelPhraseTest.ShadowManagedDialogs.class)
public class TravelPhraseTest
{
	/**
	 * Indexes of the long-press menu's entries, as clickOnItem picks them in the dialog showing
	 * that menu.
	 */
	private static final int EDIT = 0, DELETE = 1, NEW_PHRASE = 2;
	/**
	 * Opened elements that are never closed, so reading a list file with this content fails.
	 */
	private static final String BROKEN = "<travelPhrase><category name='Rome'>";

	/**
	 * Robolectric's showDialog prepares a dialog before creating it, and only on its first show;
	 * this one does as Android does: creates it once, then prepares it before every show.
	 */
	@Implements(Activity.class)
	public static class ShadowManagedDialogs extends ShadowActivity
	{
		@RealObject
		private Activity realActivity;
		private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

		/**
		 * create runs before the first prepare so that onPrepareDialog can find the dialog's
		 * views. The map lives on the shadow, so each new activity starts with no dialogs.
		 */
		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args)
		{
			TravelPhraseActivity activity = (TravelPhraseActivity) realActivity;
			if (!dialogs.containsKey(id))
			{
				dialogs.put(id, activity.onCreateDialog(id));
				dialogs.get(id).create();
			}
			activity.onPrepareDialog(id, dialogs.get(id));
			dialogs.get(id).show();
			return true;
		}
	}

	private ActivityController<TravelPhraseActivity> controller;
	private TravelPhraseActivity activity;
	private ExpandableListView list;

	// 1. Start
	@Test
	public void startWritesTheBundledListAndShowsTheRememberedOne() throws Exception
	{
		// A second list file beside the bundled one is remembered as selected. The start must
		// therefore write the bundled file and also open this one, and the spinner lists both
		// files.
		write(folder(), "trip_italian.xml", "<travelPhrase><category name='Rome'></category></travelPhrase>");
		prefs().edit().putString(MyPreferences.SELECTED_FILE_NAME, "trip_italian").commit();
		start();
		assertTrue(Files.readString(new File(folder(), "phrase_italian.xml").toPath()).contains("Buongiorno"));
		assertEquals(2, ((Spinner) activity.findViewById(R.id.listSpinner)).getCount());
		assertEquals(Arrays.asList("Rome"), groupNames());
	}

	// 2. Browse
	@Test
	public void aCategoryExpandsToItsPhrasesInTheDefaultColoursAndSize()
	{
		start();
		// Tapping flat position 0 expands the first category, so row 1 is its first phrase, read
		// as English, Italian and pronunciation.
		tap(0);
		assertEquals("Hello Ciao chow ", StartApp.text(row(1)));
		TextView phrase = row(1).findViewById(R.id.phraseTextView);
		// 16 is the default list text size, the same value the settings test reads as "16".
		assertEquals(16f, phrase.getTextSize(), 0.01);
		assertEquals(activity.getColor(R.color.normal_text), phrase.getCurrentTextColor());
		assertEquals(activity.getColor(R.color.child_background),
				((ColorDrawable) row(1).findViewById(R.id.phraseLinearLayout).getBackground()).getColor());
	}

	// 3. Expand all / collapse all
	@Test
	public void expandAllAndCollapseAllFromTheButtonsAndTheMenu()
	{
		start();
		// The buttons and the menu items are each tried from the opposite state, so a handler that
		// did nothing would fail.
		click(R.id.imageButtonExpand);
		assertAllExpanded(true);
		click(R.id.imageButtonCollapse);
		assertAllExpanded(false);
		menu(R.id.expandAll);
		assertAllExpanded(true);
		menu(R.id.collapseAll);
		assertAllExpanded(false);
	}

	// 4. Hide/show English and Italian
	@Test
	public void hidingShowsTheTipOnceAndATapRevealsWhatIsHidden()
	{
		start();
		tap(0);
		click(R.id.imageButtonShowHideEnglish);
		// The first hide shows the touch-to-reveal tip; ticking don't-show-again stores its key
		// false.
		AlertDialog tip = dialog();
		assertTrue(dialogText().contains(activity.getString(R.string.messageTouchToReveal)));
		dontShowAgain(tip);
		View phrase = row(1).findViewById(R.id.phraseTextView);
		assertEquals(View.INVISIBLE, phrase.getVisibility());
		// Tapping a hidden phrase's row reveals the phrase in that row.
		row(1).findViewById(R.id.phraseInsideLinearLayout).performClick();
		assertEquals(View.VISIBLE, phrase.getVisibility());

		menu(R.id.hideTranslation);
		// The latest dialog is still the old tip, so no new tip opened: showTips ran its listener
		// at once because the key is now false.
		assertEquals(tip, dialog());
		View translation = row(1).findViewById(R.id.translationTextView);
		assertEquals(View.INVISIBLE, translation.getVisibility());
		row(1).findViewById(R.id.phraseTextView).performClick();
		assertEquals(View.VISIBLE, translation.getVisibility());
		// A second hideTranslation shows the translations again and stores the choice as false.
		menu(R.id.hideTranslation);
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.translationTextView).getVisibility());
		assertFalse(prefs().getBoolean(MyPreferences.HIDE_TRANSLATION, true));
	}

	// 5. Show/hide pronunciation
	@Test
	public void thePronunciationButtonHidesAndShowsThePronunciation()
	{
		start();
		tap(0);
		click(R.id.imageButtonShowHidePronunciation);
		// Pronunciation is removed with GONE, not INVISIBLE, so its space goes too.
		assertEquals(View.GONE, row(1).findViewById(R.id.pronunciationTextView).getVisibility());
		click(R.id.imageButtonShowHidePronunciation);
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.pronunciationTextView).getVisibility());
	}

	// 6. Speak
	@Test
	public void aPassedSpeechCheckMakesAnItalianEngineThatSpeaksTheTappedTranslation()
	{
		start();
		// The start asked for the speech-data check through startActivityForResult; receiveResult
		// sends the pass result back to onActivityResult.
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// onInit is invoked by hand with SUCCESS so that the helper sets the language.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Locale.ITALY, engine.getCurrentLanguage());
		tap(0);
		// Tapping the Italian text speaks it.
		row(1).findViewById(R.id.translationTextView).performClick();
		assertEquals("Ciao", engine.getLastSpokenText());
		// Destroying the activity must shut the engine down.
		controller.pause().stop().destroy();
		assertTrue(engine.isShutdown());
	}

	@Test
	public void aFailedSpeechCheckStartsTheDataInstall()
	{
		start();
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		// Any result other than a pass starts the install screen instead of making an engine.
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
	}

	// 7. Search, from the first phrase of the first category on, and its wrap
	@Test
	public void findNextGoesFromMatchToMatchThenSaysNoMoreAndStartsAgain()
	{
		start();
		menu(R.id.searchList);
		View panel = activity.findViewById(R.id.searchLinearLayout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		((EditText) activity.findViewById(R.id.searchEditText)).setText("hel");
		// "hel" matches only in categories 0 and 5; each Find Next opens the next category with a
		// match after the last one found.
		assertEquals(0, findNext());
		assertEquals(5, findNext());
		// Past the last match nothing opens and a toast says so; the next press starts again from
		// the first category.
		assertEquals(-1, findNext());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("No more found"));
		assertEquals(0, findNext());

		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The keyboard is opened first, so that closing the panel is seen to hide it.
		keyboard.showSoftInput(activity.findViewById(R.id.searchEditText), 0);
		click(R.id.closeButton);
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	// 8. Edit through the long-press menu
	@Test
	public void theLongPressMenuRenamesAndDeletesACategoryAndAnEmptyNameChangesNothing()
	{
		start();
		longPress(0, EDIT);
		assertEquals("Greetings", editText(R.id.categoryEditText).getText().toString());
		// An empty name is ignored: the shown category keeps its name.
		editText(R.id.categoryEditText).setText("");
		ok(dialog());
		assertEquals("Greetings", group(0).getName());
		longPress(0, EDIT);
		editText(R.id.categoryEditText).setText("Saluti");
		ok(dialog());
		// The rename is written to the file at once; saved reads it back from disk.
		assertEquals("Saluti", saved().get(0).getName());
		longPress(0, DELETE);
		assertEquals("Delete category 'Saluti'?", shadowOf(dialog()).getMessage().toString());
		ok(dialog());
		// Deleting the first category leaves Basics, previously second, at the front.
		assertEquals("Basics", saved().get(0).getName());
	}

	@Test
	public void theLongPressMenuEditsAddsAndDeletesPhrases()
	{
		start();
		tap(0);
		longPress(1, EDIT);
		EditText translation = editText(R.id.translationEditText);
		// Selecting characters 2 to 4 of Ciao, "ao", and pressing the à button replaces the
		// selection: Ci plus à gives Cià.
		translation.setSelection(2, 4);
		letterButton("à").performClick();
		ok(dialog());
		assertEquals("Cià", saved().get(0).getPhrases().get(0).getTranslation());

		// A new phrase made from row 2's menu lands last in that row's category.
		longPress(2, NEW_PHRASE);
		editText(R.id.phraseEditText).setText("Good night");
		editText(R.id.translationEditText).setText("Buonanotte");
		ok(dialog());
		List<Phrase> phrases = saved().get(0).getPhrases();
		assertEquals("Buonanotte", phrases.get(phrases.size() - 1).getTranslation());

		// Deleting row 1, the edited first phrase, leaves Good morning first.
		longPress(1, DELETE);
		ok(dialog());
		assertEquals("Good morning", saved().get(0).getPhrases().get(0).getName());
	}

	// 9. New Category, and the lite check
	@Test
	public void newCategoryShowsThePurchasePromptInTheLiteEdition()
	{
		start();
		menu(R.id.newCategory);
		// The lite edition, told by a package name ending in lite, asks for the full version
		// instead of adding, so the six categories stay six.
		assertTrue(dialogText().contains("full version"));
		assertEquals(6, groupNames().size());
	}

	// 10. Sort
	@Test
	public void sortOrdersEachCategorysPhrasesByTheirEnglish()
	{
		start();
		menu(R.id.sortList);
		// Each category is checked against its own names sorted ignoring case; after sorting, the
		// first phrase of Greetings is Good evening.
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
		{
			List<String> names = names(group(i).getPhrases());
			List<String> sorted = new ArrayList<String>(names);
			sorted.sort(String.CASE_INSENSITIVE_ORDER);
			assertEquals(sorted, names);
		}
		assertEquals("Good evening", group(0).getPhrases().get(0).getName());
	}

	// 11. Drag and drop
	@Test
	public void aCategoryDraggedOntoAnotherIsMovedAndSaved()
	{
		start();
		// With all categories collapsed, flat positions equal category indexes. Greetings dropped
		// on index 2 takes that place, and the two categories after it move up.
		drag(0, 2);
		assertEquals(Arrays.asList("Basics", "Directions", "Greetings"), names(saved()).subList(0, 3));
	}

	// 12. Backup and Restore
	@Test
	public void backupSaysWhereAndRestoreShowsTheBackedUpList()
	{
		start();
		menu(R.id.backup);
		// The backup folder lies inside the list folder, and the dialog names it.
		assertTrue(shadowOf(dialog()).getMessage().toString().contains(folder() + "backup"));
		longPress(0, DELETE);
		ok(dialog());
		assertEquals("Basics", group(0).getName());
		menu(R.id.restore);
		// restore recreates the activity, so the controller hands out the new instance and its
		// list.
		activity = controller.get();
		list = activity.getExpandableListView();
		// The deleted Greetings is back first, read from the backed-up file.
		assertEquals("Greetings", group(0).getName());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("restored"));
	}

	// 13. Help, Release notes, About
	@Test
	public void helpReleaseNotesAndAboutShowTheirText()
	{
		start();
		menu(R.id.help);
		assertTrue(dialogText().contains("Find Next"));
		menu(R.id.releaseNotes);
		assertTrue(dialogText().contains("Release notes"));
		menu(R.id.about);
		// The title is the app's label and the message is "Version" plus the version name, as
		// showAbout builds them.
		assertEquals("TravelPhrase Italian Lite", shadowOf(dialog()).getTitle().toString());
		assertEquals("Version 1.0", shadowOf(dialog()).getMessage().toString());
	}

	// 14. Settings, with theme and colours disabled in lite
	@Test
	public void settingsKeepTextSizeAndPronunciationAndTheListShowsThem()
	{
		start();
		menu(R.id.settings);
		// The settings activity is built from the very intent the app started for a result.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		MyPreferences settings = Robolectric.buildActivity(MyPreferences.class, intent).setup().get();
		for (String key : new String[] { MyPreferences.APP_THEME, MyPreferences.CATEGORY_BACKGROUND_COLOR,
				MyPreferences.CATEGORY_TEXT_COLOR, MyPreferences.PHRASE_BACKGROUND_COLOR, MyPreferences.PHRASE_TEXT_COLOR })
		{
			// The theme and colour settings are disabled in the lite edition.
			assertFalse(key, settings.findPreference(key).isEnabled());
		}
		ListPreference size = (ListPreference) settings.findPreference(MyPreferences.LIST_TEXT_SIZE);
		assertEquals("16", size.getValue());
		// Calling the change listener stores 20 as the float the list reads.
		size.getOnPreferenceChangeListener().onPreferenceChange(size, "20");
		((CheckBoxPreference) settings.findPreference(MyPreferences.SHOW_PRONUNCIATION)).setChecked(false);
		settings.finish();
		assertEquals(20f, prefs().getFloat(MyPreferences.LIST_TEXT_SIZE, 0), 0);

		// The cancelled result still reaches onActivityResult; the activity is then fetched again
		// from the controller in case that rebuilt it.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		idle();
		activity = controller.get();
		list = activity.getExpandableListView();
		tap(0);
		assertEquals(20f, ((TextView) row(1).findViewById(R.id.phraseTextView)).getTextSize(), 0.01);
		assertEquals(View.GONE, row(1).findViewById(R.id.pronunciationTextView).getVisibility());
	}

	// 15. Update, and the merge rule
	@Test
	public void aNewVersionMergesNewBundledCategoriesAndPhrasesAndKeepsTheUsersOwn() throws Exception
	{
		// An older file: a lower-case greetings category with the user's own translation for
		// hello, plus a category of the user's own.
		write(folder(), "phrase_italian.xml", "<travelPhrase><category name='greetings'>"
				+ "<phrase name='hello' translation='Salve' pronunciation='SAL-veh'></phrase></category>"
				+ "<category name='Mine'><phrase name='Mine'></phrase></category></travelPhrase>");
		// No version code is stored, so this start counts as an update and merges the bundled list
		// into the file.
		start();
		ArrayList<Category> merged = saved();
		// Categories match ignoring case: the user's categories keep their place and name, and
		// bundled ones not yet present follow in bundled order.
		assertEquals(Arrays.asList("greetings", "Mine", "Basics", "Directions", "Food and Drink", "Shopping", "Emergencies"),
				names(merged));
		// greetings ends with 7 phrases: the user's hello, kept with Salve, plus the six bundled
		// phrases it lacked, since bundled Hello matched hello ignoring case.
		assertEquals(7, merged.get(0).getPhrases().size());
		assertEquals("Salve", merged.get(0).getPhrases().get(0).getTranslation());
		assertEquals("Good morning", merged.get(0).getPhrases().get(1).getName());
		// The user's own category keeps just its one phrase.
		assertEquals(1, merged.get(1).getPhrases().size());
	}

	@Test
	public void theSameVersionLeavesTheUsersListAsItIs() throws Exception
	{
		write(folder(), "phrase_italian.xml", "<travelPhrase><category name='Mine'></category></travelPhrase>");
		// A stored version code of 1, the app's own, means no update, so nothing is merged.
		prefs().edit().putInt(MyPreferences.LAST_VERSIONCODE, 1).commit();
		start();
		assertEquals(Arrays.asList("Mine"), names(saved()));
	}

	// 16. Migration
	@Test
	public void oldListsAreCopiedOnceAndTheStorageTipShowsUntilDontShowAgain() throws Exception
	{
		// Making a DataHelper sets OLD_FULLPATH, which the write below needs.
		folder();
		write(DataHelper.OLD_FULLPATH, "phrase_italian.xml", "<travelPhrase><category name='Old'></category></travelPhrase>");
		start();
		// With no list in the new folder, the old folder's list is copied in and shown.
		assertEquals("Old", group(0).getName());
		AlertDialog tip = dialog();
		assertTrue(dialogText().contains("Storage change"));
		dontShowAgain(tip);

		// The old file changes, but a second start must not copy it again.
		write(DataHelper.OLD_FULLPATH, "phrase_italian.xml", "<travelPhrase><category name='Older'></category></travelPhrase>");
		controller.pause().stop().destroy();
		// Clearing the dialogs recorded so far lets a null latest dialog show that the storage tip
		// did not appear.
		ShadowAlertDialog.reset();
		start();
		assertEquals("Old", group(0).getName());
		assertNull(dialog());
	}

	// 17. Errors
	@Test
	public void aListThatCannotBeReadShowsTheLoadFailureAlert() throws Exception
	{
		write(folder(), "phrase_italian.xml", BROKEN);
		// The version code is set so that the start does not merge into the broken file and
		// rewrite it.
		prefs().edit().putInt(MyPreferences.LAST_VERSIONCODE, 1).commit();
		start();
		assertEquals(activity.getString(R.string.messageFailToLoadList), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void withNoListFileTheStartShowsTheNoFileAlert() throws Exception
	{
		// A plain file takes the list folder's path, so neither the folder nor a list file can be
		// made there.
		assertTrue(new File(folder()).createNewFile());
		start();
		List<String> messages = new ArrayList<String>();
		// Several alerts can appear on this start, so all shown dialogs are searched, not just the
		// latest.
		for (Dialog shown : ShadowDialog.getShownDialogs())
		{
			messages.add(shadowOf((AlertDialog) shown).getMessage().toString());
		}
		assertTrue(messages.contains(activity.getString(R.string.messageNoPhraseFileFound)));
	}

	@Test
	public void aFailedSaveShowsTheSaveFailureAlert() throws Exception
	{
		start();
		File folder = new File(folder());
		for (File f : folder.listFiles())
		{
			f.delete();
		}
		folder.delete();
		// After the start the folder is replaced by a plain file, so the next save cannot write.
		assertTrue(folder.createNewFile());
		longPress(0, EDIT);
		editText(R.id.categoryEditText).setText("Saluti");
		ok(dialog());
		assertEquals(activity.getString(R.string.messageFailToSaveList), shadowOf(dialog()).getMessage().toString());
	}

	// Rules: the drop rules beside the category reorder of job 11
	@Test
	public void dropsMovePhrasesWithinAndAcrossCategoriesAndOntoHeadersAndIgnoreCategoriesOnPhrases()
	{
		start();
		list.expandGroup(0);
		list.expandGroup(1);
		idle();
		// Greetings at 0 with 7 phrases at 1..7, Basics at 8 with 8 phrases at 9..16
		drag(1, 3);
		// Hello, dropped on the third phrase, takes that index; Good morning and Good evening move
		// up.
		assertEquals(Arrays.asList("Good morning", "Good evening", "Hello"), names(saved().get(0).getPhrases()).subList(0, 3));
		// Good morning, now row 1, is dropped on the second phrase of Basics at row 10 and goes in
		// at index 1 of Basics.
		drag(1, 10);
		assertEquals(Arrays.asList("Yes", "Good morning", "No"), names(saved().get(1).getPhrases()).subList(0, 3));
		// Greetings now has six phrases at 1 to 6, so row 7 is the Basics header; a phrase dropped
		// on a header goes first in that category.
		drag(1, 7);
		assertEquals(Arrays.asList("Good evening", "Yes", "Good morning"), names(saved().get(1).getPhrases()).subList(0, 3));
		// A category dropped on a phrase row is ignored, so Greetings stays first.
		drag(0, 9);
		assertEquals("Greetings", saved().get(0).getName());
	}

	// Rules: a list saved and loaded again keeps special characters and writes missing values empty
	@Test
	public void aListSavesAndLoadsSpecialCharactersAndMissingAttributes() throws Exception
	{
		// The &amp; entity loads as &, and the bare phrase has neither a translation nor a
		// pronunciation.
		write(folder(), "phrase_italian.xml", "<travelPhrase><category name='A &amp; B'>"
				+ "<phrase name='bare'></phrase><phrase name='x' translation='y'></phrase></category></travelPhrase>");
		prefs().edit().putInt(MyPreferences.LAST_VERSIONCODE, 1).commit();
		start();
		tap(0);
		// The two empty text views still add their spaces after "bare".
		assertEquals("bare   ", StartApp.text(row(1)));
		String special = "Tom's \"5 < 6\" & 7 > 3";
		// Row 2 is the phrase x; its name and translation are set to text holding every character
		// HtmlEncode escapes.
		longPress(2, EDIT);
		editText(R.id.phraseEditText).setText(special);
		editText(R.id.translationEditText).setText(special);
		ok(dialog());
		Category category = saved().get(0);
		assertEquals("A & B", category.getName());
		// The missing translation was saved back as an empty value.
		assertEquals("", category.getPhrases().get(0).getTranslation());
		assertEquals(special, category.getPhrases().get(1).getName());
		assertEquals(special, category.getPhrases().get(1).getTranslation());
	}

	private void start()
	{
		// setup runs create, start, post-create and resume and makes the window visible, so the
		// list has laid out its rows.
		controller = Robolectric.buildActivity(TravelPhraseActivity.class).setup();
		activity = controller.get();
		list = activity.getExpandableListView();
		idle();
	}

	private static void idle()
	{
		// Runs every task already queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences prefs()
	{
		// The same default store that ApplicationUtility.getPreferences uses, so values put here
		// are what the app reads.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The app's folder of list files, as the app names it. */
	private static String folder()
	{
		// Only the side effect is needed: the constructor sets the static paths.
		new DataHelper(RuntimeEnvironment.getApplication());
		return DataHelper.FULLPATH;
	}

	private static void write(String folder, String name, String xml) throws Exception
	{
		// Makes the folder first, then writes the text.
		new File(folder).mkdirs();
		Files.writeString(new File(folder, name).toPath(), xml);
	}

	/** The current list as its file holds it. */
	private ArrayList<Category> saved()
	{
		ArrayList<Category> categories = new ArrayList<Category>();
		// A fresh DataHelper reads the file, so this sees what was saved rather than what the
		// screen holds.
		new DataHelper(activity).loadList("phrase_italian", categories);
		return categories;
	}

	private static List<String> names(List<? extends com.solsazo.common.Item> items)
	{
		List<String> names = new ArrayList<String>();
		for (com.solsazo.common.Item item : items)
		{
			names.add(item.getName());
		}
		return names;
	}

	private Category group(int i)
	{
		return (Category) list.getExpandableListAdapter().getGroup(i);
	}

	private List<String> groupNames()
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
		{
			names.add(group(i).getName());
		}
		return names;
	}

	private void assertAllExpanded(boolean expanded)
	{
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
		{
			assertEquals(expanded, list.isGroupExpanded(i));
		}
	}

	/** The options menu as the activity makes it, and the item chosen from it. */
	private void menu(int id)
	{
		// A popup menu supplies a Menu to fill, so the activity's own create, prepare and select
		// handlers run without an action bar.
		PopupMenu popup = new PopupMenu(activity, list);
		activity.onCreateOptionsMenu(popup.getMenu());
		activity.onPrepareOptionsMenu(popup.getMenu());
		activity.onOptionsItemSelected(popup.getMenu().findItem(id));
		idle();
	}

	private void click(int id)
	{
		activity.findViewById(id).performClick();
		idle();
	}

	private View row(int flatPosition)
	{
		// getChildAt counts from the first row on screen, so the flat position is shifted by it;
		// the tall screen keeps every needed row on screen.
		return list.getChildAt(flatPosition - list.getFirstVisiblePosition());
	}

	private void tap(int flatPosition)
	{
		// A click on a category row expands or collapses it, as a user's tap would.
		list.performItemClick(row(flatPosition), flatPosition, 0);
		idle();
	}

	private void longPress(int flatPosition, int menuItem)
	{
		// Opens the row's context menu, then picks an entry by its index in the dialog that shows
		// the menu.
		list.showContextMenuForChild(row(flatPosition));
		idle();
		shadowOf(dialog()).clickOnItem(menuItem);
		idle();
	}

	/** A row held by its right edge, moved over another row and let go there. */
	private void drag(int from, int to)
	{
		// Five pixels from the right edge is inside the grip, so the list takes the gesture as a
		// drag.
		float x = list.getWidth() - 5;
		touch(MotionEvent.ACTION_DOWN, x, row(from));
		touch(MotionEvent.ACTION_MOVE, x, row(to));
		touch(MotionEvent.ACTION_UP, x, row(to));
		idle();
	}

	private void touch(int action, float x, View row)
	{
		// Each event lands at the vertical middle of the given row; down time and event time are 0
		// and no meta keys are set.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, row.getTop() + row.getHeight() / 2f, 0));
	}

	/** Presses Find Next, with all categories collapsed first; gives the category it opened, or -1. */
	private int findNext()
	{
		// Collapsing first means the one expanded category after the search is the one it opened.
		click(R.id.imageButtonCollapse);
		click(R.id.searchButton);
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
		{
			if (list.isGroupExpanded(i))
			{
				return i;
			}
		}
		return -1;
	}

	private static AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog dialog)
	{
		// Idling after the click lets the button's handler and its posted work finish.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String dialogText()
	{
		return StartApp.text(dialog().getWindow().getDecorView());
	}

	/** Ticks a tip's don't-show-again and continues. */
	private static void dontShowAgain(AlertDialog tip)
	{
		((CheckBox) ((ViewGroup) shadowOf(tip).getView()).getChildAt(1)).setChecked(true);
		// The box ticked above is child 1, after the tip's text view in showTips' layout; Continue
		// then stores the key false.
		ok(tip);
	}

	private static EditText editText(int id)
	{
		return (EditText) dialog().findViewById(id);
	}

	private static Button letterButton(String letter)
	{
		// Only the first row of letter buttons is searched; a missing letter fails the test.
		ViewGroup letters = (ViewGroup) dialog().findViewById(R.id.letterLinearLayout1);
		for (int i = 0; i < letters.getChildCount(); i++)
		{
			if (((Button) letters.getChildAt(i)).getText().toString().equals(letter))
			{
				return (Button) letters.getChildAt(i);
			}
		}
		throw new AssertionError("no button " + letter);
	}
}
