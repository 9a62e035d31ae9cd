/*
 * File helpers over plain paths: making the list folder, checking it for list files, copying a
 * folder's files and writing bundled raw resources out as files. IO failures come back as false or
 * are only printed.
 */
package com.solsazo.common;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtility
{
	private Context context;

	public FileUtility(Context context)
	{
		this.context = context;
	}

	public void createApplicationPath(String path)
	{
		// mkdirs also makes missing parents; its result is ignored, so an existing folder and a
		// failed attempt look the same here.
		new File(path).mkdirs();
	}

	public boolean hasXMLFiles(String path)
	{
		// listFiles gives null when the path is missing or is not a folder; both count as holding
		// no XML files.
		File[] files = new File(path).listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				if (file.isFile() && file.getName().endsWith(".xml"))
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean fileExists(String path, String fileName)
	{
		return new File(path, fileName).exists();
	}

	/**
	 * Copies the files of one folder into another, replacing those of the same name; sub-folders
	 * are left out. Returns false when a file could not be copied.
	 */
	public boolean copyDirectory(String sourcePath, String targetPath)
	{
		createApplicationPath(targetPath);
		File[] files = new File(sourcePath).listFiles();
		// A source that cannot be listed fails the copy at once. Otherwise one failed file marks
		// the result false, but the remaining files are still tried.
		boolean copied = files != null;
		if (copied)
		{
			for (File file : files)
			{
				try
				{
					if (file.isFile())
					{
						Files.copy(file.toPath(), new File(targetPath, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
				catch (IOException e)
				{
					copied = false;
				}
			}
		}
		return copied;
	}

	/**
	 * Writes a raw resource to a file. An existing file stays unless overwrite is set.
	 */
	public void createFileFromApp(String path, String fileName, int resourceId, boolean overwrite)
	{
		File file = new File(path, fileName);
		// Without overwrite an existing file, such as a user's edited list, is kept.
		if (overwrite || !file.exists())
		{
			try (InputStream in = context.getResources().openRawResource(resourceId))
			{
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void deleteXmlFile(String path, String fileName)
	{
		// Example: both "trip" and "trip.xml" delete trip.xml.
		if (!fileName.endsWith(".xml"))
		{
			fileName = fileName + ".xml";
		}
		new File(path, fileName).delete();
	}
}
