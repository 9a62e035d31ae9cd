/*
 * Application class that relies on ListApplication for startup. Its sync hooks return null for
 * outgoing list content and ignore incoming content.
 */
package com.solsazo.travelphrase;

import com.solsazo.common.ListApplication;
import com.solsazo.services.ParameterHelper;

public class TravelPhraseApplication extends ListApplication
{
	@Override
	public final void onCreate() 
	{
		super.onCreate();
	}

	@Override
	public String getListContentForSyncing(String selectedListName, ParameterHelper parameterHelper) 
	{
		return null;
	}

	@Override
	public void setListContentFromSyncing(String listContent, ParameterHelper parameterHelper, String createdBy) 
	{
		
	}
}
