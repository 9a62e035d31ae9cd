/*
 * Feeds an expandable list with categories as groups and their phrases as children. Each row is
 * styled from the theme and text-size preferences. Child rows also honour the hide-phrase and
 * hide-translation settings, and click listeners reveal hidden text or speak the translation. Rows
 * are recycled through convertView, so every visual property is reset on each bind rather than
 * assumed from a fresh layout.
 */
package com.solsazo.travelphrase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.TextToSpeechHelper;

import java.util.ArrayList;

public class CategoryPhraseAdapter extends BaseExpandableListAdapter 
{
	private ArrayList<Category> categories;
	private Context context;
	private ApplicationUtility applicationUtility;
	/**
	 * Both flags are read once in the constructor. Child views use these cached values, while
	 * getGroupView checks isCustomTheme again on every call.
	 */
	protected boolean customTheme;
	protected boolean lightTheme;

	public CategoryPhraseAdapter(Context context, ArrayList<Category> objects) 
	{
		this.categories = objects;
		this.context = context;
		applicationUtility = new ApplicationUtility(context);

		customTheme = applicationUtility.isCustomTheme();

		lightTheme = applicationUtility.isLightTheme();
	}	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Expects a non-null phrase list; getChildrenCount reports zero for a null list, so the
		// view does not ask for children then.
		return ((Category)getGroup(groupPosition)).getPhrases().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		final Phrase phrase = (Phrase)getChild(groupPosition, childPosition);
		
		LinearLayout phraseView;
		
		// Only a new row inflates the phrase layout into a fresh LinearLayout wrapper; a recycled
		// row already contains it.
		if (convertView == null) {
			phraseView = new LinearLayout(context);
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(R.layout.phrase, phraseView,true);
		} else {
			phraseView = (LinearLayout) convertView;
		} 

		final TextView phraseTextView = (TextView) phraseView.findViewById(R.id.phraseTextView);
		final TextView translationTextView = (TextView) phraseView.findViewById(R.id.translationTextView);
		final TextView pronunciationTextView = (TextView) phraseView.findViewById(R.id.pronunciationTextView);
		
		phraseTextView.setText(phrase.getName());
		translationTextView.setText(phrase.getTranslation());
		pronunciationTextView.setText(phrase.getPronunciation());
		
		LinearLayout phraseLinearLayout = (LinearLayout) phraseView.findViewById(R.id.phraseLinearLayout);
		LinearLayout phraseInsideLinearLayout = (LinearLayout) phraseView.findViewById(R.id.phraseInsideLinearLayout);
		// Custom theme takes precedence over light; otherwise the system dark background and
		// secondary text colors are used.
		int textColor;
		if(customTheme)
		{
			phraseLinearLayout.setBackgroundColor(applicationUtility.getColor(MyPreferences.PHRASE_BACKGROUND_COLOR, R.color.child_background));
			textColor = applicationUtility.getColor(MyPreferences.PHRASE_TEXT_COLOR, R.color.normal_text);
		}
		else if(lightTheme)
		{
			phraseLinearLayout.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
			textColor = context.getResources().getColor(android.R.color.secondary_text_light);
		}
		else
		{
			phraseLinearLayout.setBackgroundColor(context.getResources().getColor(android.R.color.background_dark));
			textColor = context.getResources().getColor(android.R.color.secondary_text_dark);
		}
		phraseTextView.setTextColor(textColor);
		translationTextView.setTextColor(textColor);
		pronunciationTextView.setTextColor(textColor);

		// Defaults to 16 when unset; pronunciation is drawn one unit smaller, so 16 gives 15 for
		// pronunciation.
		float textSize = applicationUtility.getPreferences().getFloat(MyPreferences.LIST_TEXT_SIZE,16);
		phraseTextView.setTextSize(textSize);
		translationTextView.setTextSize(textSize);
		pronunciationTextView.setTextSize(textSize-1);
		
		// INVISIBLE keeps the phrase's space in the row. Because visibility is reapplied on every
		// bind, a recycled row that was revealed by a tap returns to its hidden state.
		if(applicationUtility.getPreferences().getBoolean(MyPreferences.HIDE_PHRASE,false))
		{
			phraseTextView.setVisibility(View.INVISIBLE);
		}
		else
		{
			phraseTextView.setVisibility(View.VISIBLE);
		}
		
		if(applicationUtility.getPreferences().getBoolean(MyPreferences.HIDE_TRANSLATION,false))
		{
			translationTextView.setVisibility(View.INVISIBLE);
			// GONE removes the pronunciation line entirely while the translation is hidden. It
			// comes back only through displayPronunciation once the translation is shown.
			pronunciationTextView.setVisibility(View.GONE);
		}
		else
		{
			translationTextView.setVisibility(View.VISIBLE);
			displayPronunciation(pronunciationTextView);
		}
		
		// Shared by the translation and pronunciation views. A tap reveals a hidden phrase and
		// then reads the translation aloud.
		View.OnClickListener onClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				if(phraseTextView.getVisibility() != View.VISIBLE)
				{
					phraseTextView.setVisibility(View.VISIBLE);
				}
				TextToSpeechHelper.speak(phrase.getTranslation());
			}
			
		};
		
		translationTextView.setOnClickListener(onClickListener);
		pronunciationTextView.setOnClickListener(onClickListener);
		
		// Tapping the phrase reveals a hidden translation and lets the pronunciation preference
		// decide whether the pronunciation appears with it.
		phraseTextView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				if(translationTextView.getVisibility() != View.VISIBLE)
				{
					translationTextView.setVisibility(View.VISIBLE);
					displayPronunciation(pronunciationTextView);
				}
			}
			
		});
		
		// Tapping the surrounding layout reveals both the phrase and the translation, without
		// speech.
		phraseInsideLinearLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				if(phraseTextView.getVisibility() != View.VISIBLE)
				{
					phraseTextView.setVisibility(View.VISIBLE);
				}
				if(translationTextView.getVisibility() != View.VISIBLE)
				{
					translationTextView.setVisibility(View.VISIBLE);
					displayPronunciation(pronunciationTextView);
				}
			}
			
		});
		
		return phraseView;
	}

	/**
	 * Called only when the translation is or becomes visible, so the pronunciation appears only
	 * alongside it. The preference defaults to true when unset.
	 */
	private void displayPronunciation(TextView pronunciationTextView)
	{
		if(applicationUtility.getPreferences().getBoolean(MyPreferences.SHOW_PRONUNCIATION,true))
		{
			pronunciationTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			pronunciationTextView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// A category with a null phrase list counts as having no children.
		return (((Category)getGroup(groupPosition)).getPhrases()==null)?0:((Category)getGroup(groupPosition)).getPhrases().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categories.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return categories.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		LinearLayout categoryView;
		
		if (convertView == null) {
			categoryView = new LinearLayout(context);
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(R.layout.category, categoryView,true);
		} else {
			categoryView = (LinearLayout) convertView;
		} 

		Category category = (Category)getGroup(groupPosition);
		
		TextView categoryTextView = (TextView) categoryView.findViewById(R.id.categoryTextView);
		categoryTextView.setText(category.getName());
		LinearLayout categoryLinearLayout = (LinearLayout) categoryView.findViewById(R.id.categoryLinearLayout);
		// Unlike child views, this branch reads the custom-theme setting on every call instead of
		// using the cached flag.
		if(applicationUtility.isCustomTheme())
		{
			categoryLinearLayout.setBackgroundColor(applicationUtility.getColor(MyPreferences.CATEGORY_BACKGROUND_COLOR, R.color.group_background));
			categoryTextView.setTextColor(applicationUtility.getColor(MyPreferences.CATEGORY_TEXT_COLOR, R.color.normal_text));
		}
		else if(lightTheme)
		{
			categoryLinearLayout.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
			categoryTextView.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
		}
		else
		{
			categoryLinearLayout.setBackgroundColor(context.getResources().getColor(android.R.color.background_dark));
			categoryTextView.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
		}

		float textSize = applicationUtility.getPreferences().getFloat(MyPreferences.LIST_TEXT_SIZE,16);
		categoryTextView.setTextSize(textSize);

		return categoryView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable by the list itself; taps are handled by the listeners attached
		// inside getChildView.
		return false;
	}
}
