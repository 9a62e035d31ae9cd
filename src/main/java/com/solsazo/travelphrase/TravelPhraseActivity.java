/*
 * Shows the phrase lists of one language as an expandable list of categories, each holding
 * phrases, and keeps that list in an XML file in the application folder. onCreate moves files from
 * the old folder once, creates the phrase file from a bundled raw resource or merges newly bundled
 * entries into it, picks the file to use through a hidden spinner and a stored preference, and
 * loads it into the categories list. Edits made through the context menu, the detail dialogs and
 * drag and drop all change that shared list in place and then call saveList. Search resumes from
 * the last match, and the show/hide buttons and menu items flip preference flags before refreshing
 * the rows.
 */
package com.solsazo.travelphrase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.FileUtility;
import com.solsazo.common.MovableExpandableListView;
import com.solsazo.common.OnContinueButtonClickListener;
import com.solsazo.common.TextToSpeechHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class TravelPhraseActivity extends ExpandableListActivity {

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; the
     * _NEW ids reuse the same builders with isNew set to true.
     */
    private static final int CATEGORY_DETAIL = 20;
    private static final int PHRASE_DETAIL = 21;
    private static final int CATEGORY_DETAIL_NEW = 22;
    private static final int PHRASE_DETAIL_NEW = 23;
    /**
     * Item ids of the context menu built in onCreateContextMenu and read back in
     * onContextItemSelected.
     */
    private static final int EDIT = 1;
    private static final int DELETE = 2;
    private static final int NEW_PHRASE = 3;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; the speech code is
     * passed to the speech helper's data check.
     */
    private static final int SETTINGS = 24;
    private static final int TEXT_TO_SPEECH = 25;
    
    /**
     * Compared with appType ignoring case to pick the speech locale and the accent buttons of the
     * phrase dialog; any other app type gets neither.
     */
    private static String FRENCH = "French";
    private static String ITALIAN = "Italian";

    /**
     * Set by onContextItemSelected from the pressed row and read by onPrepareDialog and the dialog
     * OK handlers. Both keep their value after a dialog closes, so an edit dialog always acts on
     * the row pressed last.
     */
    private Category selectedCategory;
    private Phrase selectedPhrase;
    /**
     * Created once in onCreate and never reassigned: the adapter is built on this instance,
     * loadList fills it and deleteList clears it, so any code that changes the data must mutate
     * this list rather than replace it.
     */
    private ArrayList<Category> categories;
    private MovableExpandableListView listView;
    private CategoryPhraseAdapter ca;
    private Spinner listSpinner;
    private ImageButton imageButtonExpand, imageButtonCollapse, imageButtonShowHideEnglish, imageButtonShowHideOther,
            imageButtonSearch, imageButtonShowHidePronunciation, closeButton;
    private LinearLayout searchLinearLayout;
    private Button searchButton;
    private EditText searchEditText;

    private ArrayAdapter<CharSequence> spinnerArrayAdapter;

    /**
     * appType comes from a string resource and feeds the file names, the speech locale, the accent
     * letters and the menu titles.
     */
    private String currentFileName, appType;
    private FileUtility fileUtility;
    private DataHelper dataHelper;
    private ApplicationUtility applicationUtility;
    private TravelPhraseApplication travelPhraseApplication;
    private TextToSpeechHelper textToSpeechHelper;
    /**
     * update gates checkForUpdate. When forceUpdate is true, the merge branch is skipped and the
     * phrase file is created from the resource with forceUpdate as the last argument.
     */
    private boolean update = true, forceUpdate = false;
    /**
     * Group and child of the last search match; child -1 means search from the start.
     */
    private int findGroup = 0, findChild = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        applicationUtility = new ApplicationUtility(this);
        // The theme is applied after super.onCreate on HoneyComb and above, and before it on older
        // versions.
        if (ApplicationUtility.isAndroidHoneyCombAndAbove()) {
            super.onCreate(savedInstanceState);
            applicationUtility.setActivityTheme(this);
        } else {
            applicationUtility.setActivityTheme(this);
            super.onCreate(savedInstanceState);
        }

        setContentView(R.layout.main);

        fileUtility = new FileUtility(this);
        dataHelper = new DataHelper(this);
        listSpinner = (Spinner) findViewById(R.id.listSpinner);

        travelPhraseApplication = (TravelPhraseApplication) TravelPhraseApplication.getInstance();

        // create folder
        fileUtility.createApplicationPath(DataHelper.FULLPATH);
        //Prompt about the storage change while files are still present at the old path
        if (fileUtility.hasXMLFiles(DataHelper.OLD_FULLPATH)) {
        	// The preference key is handed to the utility together with the page; the continue
        	// listener does nothing, so continuing only closes the prompt.
        	applicationUtility.showTipHTMLView(R.raw.storage_change, MyPreferences.SHOW_STORAGE_CHANGE_PROMPT, new OnContinueButtonClickListener() {
				
				@Override
				public void OnButtonClickListener() {
					// no action required
					
				}
			});
		}
        //Migrate data from old folder to new folder
        if (!applicationUtility.getPreferences().getBoolean(MyPreferences.DATA_MIGRATED, false)
        		&& fileUtility.hasXMLFiles(DataHelper.OLD_FULLPATH) && !fileUtility.hasXMLFiles(DataHelper.FULLPATH)) {			
			// Copying runs only when the migrated flag is false, the old folder holds XML files
			// and the new folder has none. The flag is saved right after the copy, so later starts
			// skip it even while files stay in the old folder.
			fileUtility.copyDirectory(DataHelper.OLD_FULLPATH, DataHelper.FULLPATH);
			applicationUtility.savePreferences(MyPreferences.DATA_MIGRATED, true);
		}

        appType = applicationUtility.getText(R.string.appType);

        // get file
        String phraseFileName = "phrase_" + appType.toLowerCase() + ".xml";
        // For an appType of "French" this gives phrase_french.xml for the user's file,
        // system_phrase_french.xml for the bundled copy, and the raw resource named
        // system_phrase_french.
        String systemPhraseFileName = "system_" + phraseFileName;
        int systemPhraseFileId = getResources().getIdentifier("system_phrase_" + appType.toLowerCase(), "raw",
                getPackageName());
        // When the user's file exists, bundled entries are only added into it; otherwise the file
        // is created directly from the resource.
        if (fileUtility.fileExists(DataHelper.FULLPATH, phraseFileName) && !forceUpdate) {
            // phrase file already exists, check for update
            if (checkForUpdate()) {
                // The bundled copy is written with true as the last argument, so each version
                // change refreshes it before it is read back.
                fileUtility.createFileFromApp(DataHelper.FULLPATH, systemPhraseFileName, systemPhraseFileId, true);

                // copy new items
                ArrayList<Category> systemCategories = new ArrayList<Category>();
                dataHelper.loadList(systemPhraseFileName, systemCategories);
                ArrayList<Category> customCategories = new ArrayList<Category>();
                dataHelper.loadList(phraseFileName, customCategories);

                // Categories are matched by name ignoring case, and so are phrases inside a
                // matched category. Unknown categories are appended whole and unknown phrases are
                // appended to the matching category; the user's own entries are never removed or
                // changed. Example: the system file has Food with Hello and Bye, and the user's
                // file has food with hello, so only Bye is added to the user's food.
                for (Category c : systemCategories) {
                    Category findCategory = findCategory(customCategories, c);
                    if (findCategory == null) {
                        customCategories.add(c);// new category found, add it to the list
                    } else {
                        // category found, check for items
                        if (c.getPhrases() == null) {

                        } else {
                            for (Phrase p : c.getPhrases()) {
                                Phrase findPhrase = findPhrase(findCategory.getPhrases(), p);
                                if (findPhrase == null) {
                                    // A matched category may have no phrase list yet, so one is
                                    // created before the first append.
                                    if (findCategory.getPhrases() == null) {
                                        findCategory.setPhrases(new ArrayList<Phrase>());
                                    }
                                    findCategory.getPhrases().add(p);// new item found, add it to the list
                                }
                            }
                        }
                    }
                }

                // Only the user's file is rewritten; the system copy is read and left as it is.
                dataHelper.saveList(phraseFileName, customCategories, true);
            }
        } else {
            fileUtility.createFileFromApp(DataHelper.FULLPATH, phraseFileName, systemPhraseFileId, forceUpdate);
        }

        // Only the two known languages get a speech helper; for other app types textToSpeechHelper
        // stays null, and every later use checks for that.
        if (appType.equalsIgnoreCase(FRENCH)) {
            textToSpeechHelper = new TextToSpeechHelper(this, Locale.FRANCE);
        } else if (appType.equalsIgnoreCase(ITALIAN)) {
            textToSpeechHelper = new TextToSpeechHelper(this, Locale.ITALY);
        }

        // Spinner
        spinnerArrayAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);

        // get file names and populate spinner
        ArrayList<String> fileNames = dataHelper.getFiles(DataHelper.FULLPATH, appType);
        // Every file name returned for this app type becomes a spinner item, in the order getFiles
        // returns them.
        if (fileNames != null && fileNames.size() > 0) {
            for (String fileName : fileNames) {
                spinnerArrayAdapter.add(fileName);
            }
        }
        
        // With no phrase file the spinner gets no adapter, so it has no selected item and the
        // fallback name below is used. The list is still built and loaded afterwards.
        if (spinnerArrayAdapter.getCount() <= 0) {
        	applicationUtility.showAlertDialog(R.string.messageNoPhraseFileFound);
		} else {
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        listSpinner.setAdapter(spinnerArrayAdapter);
		}

        // search panel
        searchLinearLayout = (LinearLayout) findViewById(R.id.searchLinearLayout);
        searchButton = (Button) findViewById(R.id.searchButton);
        closeButton = (ImageButton) findViewById(R.id.closeButton);
        searchEditText = (EditText) findViewById(R.id.searchEditText);

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchPhrase();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing only hides the panel; the search text and findGroup/findChild stay, so
                // reopening and pressing Find continues from the last match.
                searchLinearLayout.setVisibility(View.GONE);
                applicationUtility.hideSoftKeyboard(closeButton.getWindowToken());
            }
        });

        // assigning elements
        listSpinner.setVisibility(View.GONE);

        // The cast holds only if the layout's list view is a MovableExpandableListView, whose drop
        // listener is set up just below.
        listView = (MovableExpandableListView) getExpandableListView();
        // Long presses on rows then go through onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(listView);
        configListViewDragDrop();

        String selectedFileName = applicationUtility.getPreferences().getString(MyPreferences.SELECTED_FILE_NAME, "");
        // default selection
        if (spinnerArrayAdapter.getCount() > 0) {
            // Every item is compared with the stored name ignoring case, so the last match wins.
            // If none matches, the spinner keeps its default position.
            for (int i = 0; i < spinnerArrayAdapter.getCount(); i++) {
                if (selectedFileName.equalsIgnoreCase(spinnerArrayAdapter.getItem(i).toString())) {
                    listSpinner.setSelection(i);
                }
            }
        }

        // currentFileName names the file that loadList, saveList and deleteList act on. With no
        // phrase file the spinner has no item, and the name of the app type's own file is used.
        currentFileName = listSpinner.getSelectedItem() != null ? listSpinner.getSelectedItem().toString()
                : "phrase_" + appType.toLowerCase();

        // Load and Save list stuff
        if (categories == null)
            categories = new ArrayList<Category>();

        // The adapter gets the list before loadList fills it; loadList then notifies it of the new
        // rows.
        ca = new CategoryPhraseAdapter(this, categories);
        loadList();
        setListAdapter(ca);

        // Buttons
        imageButtonExpand = (ImageButton) findViewById(R.id.imageButtonExpand);
        imageButtonCollapse = (ImageButton) findViewById(R.id.imageButtonCollapse);
        imageButtonShowHideEnglish = (ImageButton) findViewById(R.id.imageButtonShowHideEnglish);
        imageButtonShowHideOther = (ImageButton) findViewById(R.id.imageButtonShowHideOther);
        
        imageButtonSearch = (ImageButton) findViewById(R.id.imageButtonSearch);
        imageButtonShowHidePronunciation = (ImageButton) findViewById(R.id.imageButtonShowHidePronunciation);

        imageButtonExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandAll();
            }
        });

        imageButtonCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseAll();
            }
        });

        imageButtonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchPanel();
            }
        });

        // The icon shows the next action: when English is hidden the show icon is used.
        // hideShowMenuItem keeps it in step on each toggle.
        imageButtonShowHideEnglish.setImageResource(applicationUtility.getPreferences().getBoolean(
		        MyPreferences.HIDE_PHRASE, false) ? R.drawable.show_english : R.drawable.hide_english_new);
        imageButtonShowHideEnglish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideShowMenuItem(null, MyPreferences.HIDE_PHRASE, "English", imageButtonShowHideEnglish,
                        R.drawable.show_english, R.drawable.hide_english_new);
            }
        });
        
        imageButtonShowHideOther.setImageResource(applicationUtility.getPreferences().getBoolean(
		        MyPreferences.HIDE_TRANSLATION, false) ? R.drawable.show_other : R.drawable.hide_other);
        imageButtonShowHideOther.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideShowMenuItem(null, MyPreferences.HIDE_TRANSLATION, appType, imageButtonShowHideOther,
                        R.drawable.show_other, R.drawable.hide_other);
            }
        });
        
        // Pronunciation defaults to shown, unlike the two hide flags, which default to false, so
        // this icon's test is inverted compared with the ones above.
        imageButtonShowHidePronunciation.setImageResource(applicationUtility.getPreferences().getBoolean(
		        MyPreferences.SHOW_PRONUNCIATION, true) ? R.drawable.hide_pronouciation : R.drawable.show_pronouciation);
        imageButtonShowHidePronunciation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon is set for the state after the flip: when it was shown, the show icon
				// now offers to bring it back. The rows are then redrawn so they read the new
				// flag.
				boolean show = applicationUtility.getPreferences().getBoolean(
				        MyPreferences.SHOW_PRONUNCIATION, true);
		        imageButtonShowHidePronunciation.setImageResource(!show ? R.drawable.hide_pronouciation : R.drawable.show_pronouciation);
		        applicationUtility.savePreferences(MyPreferences.SHOW_PRONUNCIATION, !show);
		        ca.notifyDataSetChanged();
			}
		});

        // check text to speech data; other app types have no speech helper
        if (textToSpeechHelper != null)
            textToSpeechHelper.checkTextToSpeech(TEXT_TO_SPEECH);

        // ads
        applicationUtility.loadAds(this);

        // hide soft keyboard
        applicationUtility.hideSoftKeyboard(this);
        
        //check for overflow menu if it exists
        applicationUtility.getOverflowMenu();
        
        //update last version code
        applicationUtility.savePreferences(MyPreferences.LAST_VERSIONCODE, applicationUtility.getVersionCode());
    }

    /**
     * The speech helper, when one exists, is released before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        // release text to speech
        if (textToSpeechHelper != null)
            textToSpeechHelper.cleanUp();
        super.onDestroy();
    }

    /**
     * Walks categories and their phrases from the position after the last match (findGroup,
     * findChild) and stops at the first phrase whose name contains the search text, ignoring case.
     * Only the phrase name is compared, not the translation or the pronunciation. An empty search
     * text matches every phrase, since contains("") is true. Example: after a match at (2,4),
     * groups 0 and 1 are skipped, group 2 resumes at child 5, and later groups start at child 0.
     */
    protected void searchPhrase() {
        applicationUtility.hideSoftKeyboard(this);
        // Zero means no match: a packed child position carries the child type bit, so a real match
        // is never zero, not even (0,0).
        long packedPosition = 0;
        // continue from the last match
        for (int i = 0; i < categories.size(); i++) {
            // Groups before the last match's group are skipped entirely, since findGroup only
            // moves forward on a match.
            if (i >= findGroup) {
                if (categories.get(i).getPhrases() != null) {
                    for (int j = 0; j < categories.get(i).getPhrases().size(); j++) {
                        // skip phrases up to and including the previous match
                        if (findChild >= 0) {
                            // Within the last match's group, children up to and including that
                            // match are skipped.
                            if (i == findGroup && j <= findChild) {
                                continue;
                            }
                        }

                        // On a match the group is expanded first, because a collapsed group's
                        // children have no flat list position to scroll to.
                        if (categories.get(i).getPhrases().get(j).getName().toLowerCase()
                                .contains(searchEditText.getText().toString().toLowerCase())) {
                            findGroup = i;
                            findChild = j;
                            packedPosition = ExpandableListView.getPackedPositionForChild(i, j);
                            listView.expandGroup(i);
                            // The flat position counts the group rows and the expanded children
                            // above the match, which is what smoothScrollToPosition expects.
                            int flatPosition = listView.getFlatListPosition(packedPosition);
                            listView.smoothScrollToPosition(flatPosition);
                            break;
                        }
                    }
                }
                if (packedPosition != 0)
                    break;
            }
        }

        // Reaching the end with no match resets the cursor, so the next press starts again from
        // the first group and the first child.
        if (packedPosition == 0) {
            findGroup = 0;
            findChild = -1;
            applicationUtility.showToast(listView, "Search", "No more found. Press 'Find Next' to search from beginning again.");
        }
    }

    /**
     * This runs before onCreate saves LAST_VERSIONCODE at its end, so it compares against the
     * version of the previous run. When no value is stored yet, the default 0 makes any real
     * version code count as new.
     */
    private boolean checkForUpdate() {
        // update when the version code differs from the last run
        return update && applicationUtility.getVersionCode() != applicationUtility.getPreferences().getInt(MyPreferences.LAST_VERSIONCODE, 0);
    }

    /**
     * Returns the first category whose name equals the given one ignoring case, or null when there
     * is none.
     */
    private Category findCategory(ArrayList<Category> customCategories, Category category) {
        Category findCategory = null;
        for (Category c : customCategories) {
            if (c.getName().equalsIgnoreCase(category.getName())) {
                findCategory = c;
                break;
            }
        }
        return findCategory;
    }

    /**
     * A null list is treated as empty and gives null, which the merge loop handles by creating the
     * list before appending.
     */
    private Phrase findPhrase(ArrayList<Phrase> customPhrases, Phrase phrase) {
        Phrase findPhrase = null;

        if (customPhrases != null) {
            for (Phrase p : customPhrases) {
                if (p.getName().equalsIgnoreCase(phrase.getName())) {
                    findPhrase = p;
                    break;
                }
            }
        }
        return findPhrase;
    }

    /**
     * The drop callback receives flat list positions. Dragging a category onto a category reorders
     * categories, and dragging a phrase moves it within its category or into another one. Every
     * move ends with saveList.
     */
    private void configListViewDragDrop() {
        listView.setDropListener(new MovableExpandableListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Flat positions are turned into packed group/child positions; for a group row the
                // child part is -1.
                long fromPosition = listView.getExpandableListPosition(from);// drag
                long toPosition = listView.getExpandableListPosition(to);// drop
                int fromType = ExpandableListView.getPackedPositionType(fromPosition);
                int toType = ExpandableListView.getPackedPositionType(toPosition);
                int fromGroup = ExpandableListView.getPackedPositionGroup(fromPosition);
                int toGroup = ExpandableListView.getPackedPositionGroup(toPosition);
                int fromChild = ExpandableListView.getPackedPositionChild(fromPosition);
                int toChild = ExpandableListView.getPackedPositionChild(toPosition);

                // The target category may have no phrase list yet, and the moves below insert into
                // it, so one is created first.
                Category toGroupCategory = categories.get(toGroup);
                if (toGroupCategory.getPhrases() == null) {
                    toGroupCategory.setPhrases(new ArrayList<Phrase>());
                }

                // check if from drag group type
                if (fromType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    // check if to drop group type
                    if (toType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                        // A category dropped onto a phrase row does nothing; only group onto group
                        // reorders categories.
                        dragDropCategory(categories, fromGroup, toGroup);
                    }
                }
                // from child group
                else {
                    // drop item onto a category
                    if (toType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                        // Dropped onto a category row, toChild is -1, so the phrase is inserted at
                        // the top of that category. This also applies when it is dropped onto its
                        // own category's row.
                        dragDropItem(fromGroup, toGroup, fromChild, toChild);
                    }
                    // drag and drop items
                    else {
                        // Within one category the list is shifted in place. Between categories the
                        // phrase is removed from one list and inserted into the other.
                        if (fromGroup == toGroup) {
                            dragDropItem(categories.get(fromGroup).getPhrases(), fromChild, toChild);
                        }
                        // drag and drop items, different category
                        else {
                            dragDropItem(fromGroup, toGroup, fromChild, toChild);
                        }

                    }
                }
            }

            // Shifts the items between from and to by one place and puts the moved item at to.
            // Example: [A,B,C,D] with from 1 and to 3 gives [A,C,D,B]; with from 3 and to 1 it
            // gives [A,D,B,C].
            private void dragDropCategory(final ArrayList<Category> sortingCategories, int from, int to) {

                // A drop past the last item is clamped to the last index.
                if (to >= sortingCategories.size()) {
                    to = sortingCategories.size() - 1; // enhanced for the end of list.
                }
                Category fromCategory = sortingCategories.get(from);
                if (from < to) {
                    for (int i = from; i <= to - 1; i++) {
                        sortingCategories.set(i, sortingCategories.get(i + 1));
                    }
                } else if (from > to) {
                    for (int i = from; i >= to + 1; i--) {
                        sortingCategories.set(i, sortingCategories.get(i - 1));
                    }
                }
                sortingCategories.set(to, fromCategory);
                saveList();
            }

            // Same shifting as dragDropCategory, applied to the phrases of one category.
            private void dragDropItem(final ArrayList<Phrase> sortingItems, int from, int to) {

                if (to >= sortingItems.size()) {
                    to = sortingItems.size() - 1; // enhanced for the end of list.
                }
                Phrase fromItem = sortingItems.get(from);
                if (from < to) {
                    for (int i = from; i <= to - 1; i++) {
                        sortingItems.set(i, sortingItems.get(i + 1));
                    }
                } else if (from > to) {
                    for (int i = from; i >= to + 1; i--) {
                        sortingItems.set(i, sortingItems.get(i - 1));
                    }
                }
                sortingItems.set(to, fromItem);
                saveList();
            }

            // Removal happens before insertion, so toChild indexes the target list as it stands
            // after the phrase has left its source list.
            private void dragDropItem(int fromGroup, int toGroup, int fromChild, int toChild) {

                int i = toChild < 0 ? 0 : toChild;
                Phrase fromItem = categories.get(fromGroup).getPhrases().get(fromChild);

                categories.get(fromGroup).getPhrases().remove(fromChild);
                categories.get(toGroup).getPhrases().add(i, fromItem);
                saveList();

            }
        });
    }

    /**
     * Settings changes are applied by rebuilding the activity where recreate exists, so onCreate
     * rereads every preference; older versions only redraw the rows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case SETTINGS:
            if (ApplicationUtility.isAndroidHoneyCombAndAbove()) {
                // reload activity
                recreate();
            } else {
                ca.notifyDataSetChanged();
            }
            break;
        // The result of the speech data check started in onCreate is handed to the helper to build
        // its speech engine.
        case TEXT_TO_SPEECH:
            textToSpeechHelper.createTextToSpeechInstance(resultCode);
            break;
        // Reloads the current file into the shared list and refreshes the rows.
        case 40:
            loadList();

            break;

        default:
            break;
        }
    }

    /* Creates the menu items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.travelphrase_options, menu);
        return true;
    }

    // Refresh the show/hide titles
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Titles are refreshed from the stored flags each time the menu is about to open, so they
        // match toggles made through the image buttons as well.
        MenuItem hidePhraseItem = menu.findItem(R.id.hidePhrase);
        initMenuItem(hidePhraseItem, MyPreferences.HIDE_PHRASE, "English");

        MenuItem hideTranslationItem = menu.findItem(R.id.hideTranslation);
        initMenuItem(hideTranslationItem, MyPreferences.HIDE_TRANSLATION, appType);

        return super.onPrepareOptionsMenu(menu);
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every selection returns true, including items not handled below.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.expandAll) {
            expandAll();
        } else if (item.getItemId() == R.id.collapseAll){
            collapseAll();
        } else if (item.getItemId() == R.id.hidePhrase) {// show english
            hideShowMenuItem(item, MyPreferences.HIDE_PHRASE, "English", imageButtonShowHideEnglish,
                    R.drawable.show_english, R.drawable.hide_english_new);
        } else if (item.getItemId() == R.id.hideTranslation) {// show other
            hideShowMenuItem(item, MyPreferences.HIDE_TRANSLATION, appType, imageButtonShowHideOther,
                    R.drawable.show_other, R.drawable.hide_other);
        } else if (item.getItemId() == R.id.newCategory) {
            // The lite version shows the purchase page instead of the new category dialog.
            if (applicationUtility.isLiteVersion()) {
                applicationUtility.showHTMLView(R.raw.purchaseprompt);
            } else {
                showDialog(CATEGORY_DETAIL_NEW);
            }
        } else if (item.getItemId() == R.id.sortList) {
            // do sorting
            if (categories != null) {
                // Phrases are sorted by their natural ordering within each category; categories
                // keep their order. Only the lists in memory are reordered here, and the sorted
                // order reaches the file on the next call to saveList.
                for (Category c : categories) {
                    if (c.getPhrases() != null) {
                        Collections.sort(c.getPhrases());
                    }
                }
            }
            ca.notifyDataSetChanged();
        } else if (item.getItemId() == R.id.searchList) {
            showSearchPanel();
        } else if (item.getItemId() == R.id.backup) {
            travelPhraseApplication.backupLists(this);
        } else if (item.getItemId() == R.id.restore) {
            travelPhraseApplication.restoreLists(this);
        } else if (item.getItemId() == R.id.help) {
            applicationUtility.showHTMLView(R.raw.help);
        } else if (item.getItemId() == R.id.releaseNotes) {
            applicationUtility.showHTMLView(R.raw.releasenotes);
        } else if (item.getItemId() == R.id.settings) {
            showSettings();
        } else if (item.getItemId() == R.id.about) {
            applicationUtility.showAbout();
        }

        return true;
    }

    private void showSearchPanel() {
        searchLinearLayout.setVisibility(View.VISIBLE);
    }

    private void collapseAll() {
        for (int i = 0; i < ca.getGroupCount(); i++) {
            listView.collapseGroup(i);
        }
    }

    private void expandAll() {
        for (int i = 0; i < ca.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Flips one hide flag and brings the menu title and image button in line with the new state.
     * item is null when called from an image button, so only the icon changes then. The tip is
     * offered only when going from shown to hidden.
     */
    private void hideShowMenuItem(MenuItem item, String key, String titleSuffix, ImageButton imageButton, int showIconId,
            int hideIconId) {
        boolean hide = applicationUtility.getPreferences().getBoolean(key, false);
        // Show popup if hiding item so that the user can see how to reveal it.
        if (!hide) {
            // The tip is keyed by TOUCH_TO_REVEAL, and its continue listener does nothing.
            applicationUtility.showTips(applicationUtility.getText(R.string.messageTouchToReveal),
                    MyPreferences.TOUCH_TO_REVEAL, true, new OnContinueButtonClickListener() {
                        @Override
                        public void OnButtonClickListener() {
                        }
                    });
        }

        // The title names the next action: after hiding (hide was false) it reads the Show label
        // followed by the suffix, and after showing it reads the Hide label.
        String title = (hide ? applicationUtility.getText(R.string.labelHide) : applicationUtility
                .getText(R.string.labelShow)) + " ";
        if (item != null) {
            item.setTitle(title + titleSuffix);
        }

        // The icon follows the same rule: once hidden, the show icon is used.
        imageButton.setImageResource(!hide ? showIconId : hideIconId);

        applicationUtility.savePreferences(key, !hide);

        ca.notifyDataSetChanged();
    }

    /**
     * The title reads "Show <suffix>" while the flag is set and "Hide <suffix>" otherwise. It uses
     * literal words, while hideShowMenuItem uses string resources.
     */
    private void initMenuItem(MenuItem item, String key, String titleSuffix) {
        boolean hide = applicationUtility.getPreferences().getBoolean(key, false);
        String s = hide ? "Show " : "Hide ";
        item.setTitle(s + titleSuffix);
    }

    /**
     * Android creates each managed dialog once per id and reuses it. Its text fields are therefore
     * filled in onPrepareDialog, which runs before every showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case CATEGORY_DETAIL:
            dialog = getCategoryDetail(false);
            break;
        case PHRASE_DETAIL:
            dialog = getPhraseDetail(false);
            break;
        case CATEGORY_DETAIL_NEW:
            dialog = getCategoryDetail(true);
            break;
        case PHRASE_DETAIL_NEW:
            dialog = getPhraseDetail(true);
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }

    /**
     * New dialogs are cleared and edit dialogs get the selected item's values. If nothing is
     * selected, an edit dialog keeps whatever text it showed last.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        AlertDialog alertDialog;
        switch (id) {
        case CATEGORY_DETAIL:
        case CATEGORY_DETAIL_NEW:
            alertDialog = (AlertDialog) dialog;
            EditText categoryEditText = (EditText) alertDialog.findViewById(R.id.categoryEditText);

            if (id == CATEGORY_DETAIL_NEW) {
                categoryEditText.setText("");
            } else {
                if (categories != null && categories.size() > 0 && selectedCategory != null) {
                    categoryEditText.setText(selectedCategory.getName());
                }
            }
            break;
        case PHRASE_DETAIL:
        case PHRASE_DETAIL_NEW:
            alertDialog = (AlertDialog) dialog;
            EditText phraseEditText = (EditText) alertDialog.findViewById(R.id.phraseEditText);
            EditText translationEditText = (EditText) alertDialog.findViewById(R.id.translationEditText);
            EditText pronunciationEditText = (EditText) alertDialog.findViewById(R.id.pronunciationEditText);
            if (id == PHRASE_DETAIL_NEW) {
                phraseEditText.setText("");
                translationEditText.setText("");
                pronunciationEditText.setText("");
            } else {
                if (selectedPhrase != null) {
                    phraseEditText.setText(selectedPhrase.getName());
                    translationEditText.setText(selectedPhrase.getTranslation());
                    pronunciationEditText.setText(selectedPhrase.getPronunciation());
                }
            }
            break;
        default:
            break;
        }
    }

    // listview context sensitive menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The same three items are added for both category and phrase rows; onContextItemSelected
        // decides what they act on.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, EDIT, 0, "Edit");
        menu.add(0, DELETE, 0, "Delete");
        menu.add(0, NEW_PHRASE, 0, "New Phrase");

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        // EDIT and DELETE return early. NEW_PHRASE falls
        // through to the switch at the end with selectedCategory set from the pressed row, so the
        // new phrase goes into that row's category.
        ExpandableListView.ExpandableListContextMenuInfo menuInfo = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        // The packed position of the pressed row tells category rows from phrase rows.
        int type = ExpandableListView.getPackedPositionType(menuInfo.packedPosition);

        if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            final int groupPosition = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
            if (groupPosition >= 0) {
                selectedCategory = categories.get(groupPosition);

                switch (item.getItemId()) {
                case EDIT:
                    // code to edit category name
                    showDialog(CATEGORY_DETAIL);

                    return true;
                case DELETE:

                    // The delete runs only if the dialog is confirmed. It removes by the position
                    // captured when the menu item was picked, then saves.
                    applicationUtility.showDeleteDialog("category", selectedCategory.getName(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            categories.remove(groupPosition);
                            saveList();
                        }
                    });

                    return true;
                }
            }
        } else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            final int groupPosition = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
            final int childPosition = ExpandableListView.getPackedPositionChild(menuInfo.packedPosition);

            // A phrase row sets both selections, so a phrase added with New Phrase goes into the
            // same category as the pressed phrase.
            if (childPosition >= 0) {
                selectedCategory = categories.get(groupPosition);
                selectedPhrase = selectedCategory.getPhrases().get(childPosition);
                switch (item.getItemId()) {
                case EDIT:
                    // code to edit the selected phrase
                    showDialog(PHRASE_DETAIL);
                    return true;

                case DELETE:
                    applicationUtility.showDeleteDialog("phrase", selectedPhrase.getName(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedCategory.getPhrases().remove(childPosition);
                            saveList();
                        }
                    });

                    return true;
                }
            }

        }

        switch (item.getItemId()) {
        case NEW_PHRASE:
            showDialog(PHRASE_DETAIL_NEW);
            break;
        }

        return true;
    }

    /**
     * Builds the category dialog used for both adding and renaming. OK with an empty name, or a
     * rename with no selected category, changes nothing. Otherwise the category is appended or
     * renamed and the file is saved.
     */
    @SuppressLint("InflateParams")
	private Dialog getCategoryDetail(final boolean isNew) {
        // create Category Dialog
        LayoutInflater li = LayoutInflater.from(this);
        View categoryDetailView = li.inflate(R.layout.category_detail, null);
        AlertDialog.Builder categoryDetailBuilder = new AlertDialog.Builder(this);
        if (isNew) {
            categoryDetailBuilder.setTitle(R.string.labelNewCategory);
        } else {
            categoryDetailBuilder.setTitle(R.string.labelEditCategory);
        }

        categoryDetailBuilder.setView(categoryDetailView);
        AlertDialog categoryDetail = categoryDetailBuilder.create();
        categoryDetail.setButton(applicationUtility.getText(R.string.labelOK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AlertDialog categoryDetail = (AlertDialog) dialog;
                EditText categoryEditText = (EditText) categoryDetail.findViewById(R.id.categoryEditText);
                // An empty name leaves the dialog closed with nothing changed and nothing saved.
                if (categoryEditText.getText().toString().equals("")) {
                    return;
                } else {
                    if (isNew) {
                        Category newCategory = new Category();
                        newCategory.setName(categoryEditText.getText().toString());
                        categories.add(newCategory);
                    } else {
                        if (selectedCategory == null) {
                            return;
                        } else {
                            selectedCategory.setName(categoryEditText.getText().toString());
                        }
                    }

                    saveList();
                }
            }
        });
        categoryDetail.setButton2(applicationUtility.getText(R.string.labelCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        return categoryDetail;
    }

    @SuppressLint("InflateParams")
	private Dialog getPhraseDetail(final boolean isNew) {
        LayoutInflater li = LayoutInflater.from(this);
        View phraseDetailView = li.inflate(R.layout.phrase_detail, null);

        // The accent buttons write into this field of the inflated view, which is the same field
        // the OK handler later reads through the dialog.
        final EditText translationEditText = (EditText) phraseDetailView.findViewById(R.id.translationEditText);

        LinearLayout letterLinearLayout1 = (LinearLayout) phraseDetailView.findViewById(R.id.letterLinearLayout1);
        LinearLayout letterLinearLayout2 = (LinearLayout) phraseDetailView.findViewById(R.id.letterLinearLayout2);

        // Any other app type gets an empty string, so no accent buttons are added.
        String letters = "";
        if (appType.equalsIgnoreCase(FRENCH)) {
            letters = "ùûüÿàâæçéèêëïîôœ";
        } else if (appType.equalsIgnoreCase(ITALIAN)) {
            letters = "àéèìíîòóùú";
        }
        // first row holds the larger half of the letters
        int lettersViewCount1;
        // The first row takes the larger half. Example: 7 letters give 4 buttons on row one and 3
        // on row two; 10 letters give 5 and 5.
        if (letters.length() % 2 == 0) {
            lettersViewCount1 = letters.length() / 2;
        } else {
            lettersViewCount1 = (letters.length() / 2) + 1;
        }

        for (int i = 0; i < letters.length(); i++) {
            Button button = new Button(this);
            button.setText(letters.substring(i, i + 1));
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CharSequence textToInsert = ((Button) v).getText();

                    // The selection start can be after the end when text was selected backwards,
                    // so min and max order them. The letter replaces the selected text, or is
                    // inserted at the cursor when nothing is selected.
                    int start = translationEditText.getSelectionStart();
                    int end = translationEditText.getSelectionEnd();

                    translationEditText.getText().replace(Math.min(start, end), Math.max(start, end), textToInsert, 0,
                            textToInsert.length());
                }
            });
            button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            if (i < lettersViewCount1) {
                letterLinearLayout1.addView(button);
            } else {
                letterLinearLayout2.addView(button);
            }
        }

        AlertDialog.Builder phraseDetailBuilder = new AlertDialog.Builder(this);
        if (isNew) {
            phraseDetailBuilder.setTitle(R.string.labelNewPhrase);
        } else {
            phraseDetailBuilder.setTitle(R.string.labelEditPhrase);
        }

        phraseDetailBuilder.setView(phraseDetailView);

        AlertDialog phraseDetail = phraseDetailBuilder.create();
        // OK with an empty phrase changes nothing. A new phrase goes into selectedCategory, and
        // its list is created if missing. An edit overwrites all three fields of selectedPhrase.
        // saveList follows in both cases.
        phraseDetail.setButton(DialogInterface.BUTTON_POSITIVE, applicationUtility.getText(R.string.labelOK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AlertDialog phraseDetail = (AlertDialog) dialog;
                EditText phraseEditText = (EditText) phraseDetail.findViewById(R.id.phraseEditText);
                EditText translationEditText = (EditText) phraseDetail.findViewById(R.id.translationEditText);
                EditText pronunciationEditText = (EditText) phraseDetail.findViewById(R.id.pronunciationEditText);
                if (phraseEditText.getText().toString().equals("")) {
                    return;
                } else {
                    if (isNew) {
                        Phrase newPhrase = new Phrase();
                        newPhrase.setName(phraseEditText.getText().toString());
                        newPhrase.setTranslation(translationEditText.getText().toString());
                        newPhrase.setPronunciation(pronunciationEditText.getText().toString());
                        // With no selected category the new phrase is not added to any list,
                        // although saveList still runs.
                        if (selectedCategory != null) {
                            if (selectedCategory.getPhrases() == null) {
                                selectedCategory.setPhrases(new ArrayList<Phrase>());
                            }
                            selectedCategory.getPhrases().add(newPhrase);
                        }
                    } else {
                        if (selectedPhrase == null) {
                            return;
                        } else {
                            selectedPhrase.setName(phraseEditText.getText().toString());
                            selectedPhrase.setTranslation(translationEditText.getText().toString());
                            selectedPhrase.setPronunciation(pronunciationEditText.getText().toString());

                        }
                    }

                    saveList();
                }
            }
        });
        phraseDetail.setButton(DialogInterface.BUTTON_NEGATIVE, applicationUtility.getText(R.string.labelCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        return phraseDetail;
    }

    /**
     * Fills the shared list from currentFileName and stores that name, so the next onCreate
     * selects the same file again.
     */
    protected void loadList() {
        dataHelper.loadList(currentFileName, categories);
        ca.notifyDataSetChanged();
        applicationUtility.savePreferences(MyPreferences.SELECTED_FILE_NAME, currentFileName);
    }

    /**
     * Writes the shared list to currentFileName; the rows are refreshed after the write.
     */
    protected void saveList() {
        dataHelper.saveList(currentFileName, categories, true);
        ca.notifyDataSetChanged();
    }

    /**
     * Removes the selected file from the spinner and from storage, then loads the item now at the
     * same index, or the one before it when the last item was removed. Example: with three files
     * and index 2 deleted, two remain, 2 is not below 2, so index 1 is loaded.
     */
    protected void deleteList() {
        int _index = listSpinner.getSelectedItemPosition();
        spinnerArrayAdapter.remove(spinnerArrayAdapter.getItem(_index));
        fileUtility.deleteXmlFile(DataHelper.FULLPATH, currentFileName);
        if (spinnerArrayAdapter.getCount() > 0) {
            if (_index < spinnerArrayAdapter.getCount())
                currentFileName = spinnerArrayAdapter.getItem(_index).toString();
            else
                currentFileName = spinnerArrayAdapter.getItem(_index - 1).toString();

            loadList();
        }
        // there are no list files, fall back to the default name
        else {
            // With no files left, the list is emptied and a single entry named phrase is added to
            // the spinner as the current name.
            categories.clear();
            currentFileName = "phrase";
            spinnerArrayAdapter.add(currentFileName);
            ca.notifyDataSetChanged();
        }
    }

    /**
     * The SETTINGS request code makes onActivityResult rebuild or refresh the view when the
     * settings screen returns.
     */
    private void showSettings() {
        Intent settingsActivity = new Intent(this, MyPreferences.class);
        startActivityForResult(settingsActivity, SETTINGS);

    }
}
