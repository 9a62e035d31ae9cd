/*
 * Holds the one running application object in a static field. Copies the list folder to and from a
 * backup folder inside it, and reports the result with a dialog or a toast. Subclasses supply how
 * a list is turned into syncing text and rebuilt from it. Both backup paths read
 * DataHelper.FULLPATH, so a DataHelper must have been made first.
 */
package com.solsazo.common;

import android.app.Activity;
import android.app.Application;

import com.solsazo.services.ParameterHelper;

import java.io.File;

/**
 * The application of a list app: backup and restore of the list files, and the syncing hooks that
 * each app fills.
 */
public abstract class ListApplication extends Application
{
	private static ListApplication instance;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Application.onCreate runs before any activity, so getInstance is null only before this
		// point.
		instance = this;
	}

	public static ListApplication getInstance()
	{
		return instance;
	}

	public abstract String getListContentForSyncing(String selectedListName, ParameterHelper parameterHelper);

	public abstract void setListContentFromSyncing(String listContent, ParameterHelper parameterHelper, String createdBy);

	private String getBackupPath()
	{
		// The backup folder sits inside the list folder; copyDirectory skips sub-folders, so a
		// backup never copies itself.
		return DataHelper.FULLPATH + "backup" + File.separator;
	}

	/**
	 * Copies the list files into the backup folder and says where it is.
	 */
	public void backupLists(Activity activity)
	{
		ApplicationUtility applicationUtility = new ApplicationUtility(activity);
		if (new FileUtility(activity).copyDirectory(DataHelper.FULLPATH, getBackupPath()))
		{
			applicationUtility.showAlertDialog("Lists backed up to " + getBackupPath());
		}
		else
		{
			applicationUtility.showAlertDialog("The lists could not be backed up to " + getBackupPath());
		}
	}

	/**
	 * Copies the backed-up list files back, then rebuilds the activity so that it shows them.
	 */
	public void restoreLists(Activity activity)
	{
		ApplicationUtility applicationUtility = new ApplicationUtility(activity);
		FileUtility fileUtility = new FileUtility(activity);
		// Checking for XML files first means a missing or empty backup is reported, instead of a
		// restore that copies nothing.
		if (!fileUtility.hasXMLFiles(getBackupPath()))
		{
			applicationUtility.showAlertDialog("No backup found in " + getBackupPath());
		}
		else if (!fileUtility.copyDirectory(getBackupPath(), DataHelper.FULLPATH))
		{
			applicationUtility.showAlertDialog("The lists could not be restored from " + getBackupPath());
		}
		else
		{
			// a toast, as a dialog would close with the activity
			applicationUtility.showToast(activity.getWindow().getDecorView(), "Restore", "Lists restored from " + getBackupPath());
			// Rebuilding makes the activity reload the restored files. List files that are absent
			// from the backup are not removed by the copy.
			activity.recreate();
		}
	}
}
