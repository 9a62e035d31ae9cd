/*
 * Computes the list folders from a context and stores them in static fields that other classes
 * read directly. A DataHelper must therefore have been made before FULLPATH or OLD_FULLPATH is
 * used, and each new one overwrites both.
 */
package com.solsazo.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the list files live: FULLPATH is the app's own folder, OLD_FULLPATH the shared folder used
 * before the storage change.
 */
public class DataHelper
{
	public static final String PATH = "TravelPhrase";
	public static String FULLPATH;
	public static String OLD_FULLPATH;

	protected File root;
	protected ApplicationUtility applicationUtility;
	protected OnListSavedListener onListSavedListener;

	public interface OnListSavedListener
	{
		void onListSaved();
	}

	public DataHelper(Context context)
	{
		applicationUtility = new ApplicationUtility(context);
		root = context.getExternalFilesDir(null);
		FULLPATH = root.getPath() + File.separator + PATH + File.separator;
		OLD_FULLPATH = Environment.getExternalStorageDirectory().getPath() + File.separator + PATH + File.separator;
	}
}
