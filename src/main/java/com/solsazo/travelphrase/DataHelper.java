/*
 * Reads and writes phrase lists as XML files in the app's storage folder. It builds on the shared
 * DataHelper, whose root, PATH, FULLPATH, applicationUtility and onListSavedListener it uses.
 * getFiles lists available list names, loadList parses a file into categories through
 * Category.fromXml, and saveList serialises categories with Category.toXml under a travelPhrase
 * root element.
 */
package com.solsazo.travelphrase;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataHelper extends com.solsazo.common.DataHelper
{
	public DataHelper(Context context) 
	{
		super(context);
	}

	/**
	 * Returns list names without extension, or null after showing an alert when the folder cannot
	 * be listed. For example, 'spanish_travelphrase.xml' with appType 'TravelPhrase' gives
	 * 'spanish_travelphrase'. Matching ignores case, and names are cut at the first dot.
	 */
	public ArrayList<String> getFiles(String path, String appType)
	{
		File appPath = new File(root.getPath()+File.separator+PATH);
		File[] files = appPath.listFiles();
		ArrayList<String> fileNames = null;
		if (files != null)
		{
			fileNames = new ArrayList<String>();
			for(int i=0;i<files.length;i++)
			{
				String fileName = files[i].getName();
				
				//return only non-system xml files containing the appType
				if(!fileName.startsWith("system_") && fileName.length() > 0 && fileName.contains(".xml") && fileName.toLowerCase().contains(appType.toLowerCase()))
				{
					fileNames.add(fileName.substring(0, fileName.indexOf('.')));
				}
			}
		}
		else
		{
			applicationUtility.showAlertDialog("Fail to access SD card. Please Turn off USB storage and restart the application.");
		}
		
		return fileNames;
	}
	
	/**
	 * The given list is cleared before parsing. If parsing fails part way, the list is left empty
	 * or partly filled and an alert is shown.
	 */
	public void loadList(String fileName, ArrayList<Category> categories) 
	{
		// add xml if required
		if (!fileName.endsWith(".xml")) {
			fileName = fileName + ".xml";
		}

		// initialize if required
		if (categories == null) {
			categories = new ArrayList<Category>();
		}

		categories.clear();

		try {

			File file = new File(FULLPATH + fileName);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// reject document type declarations so no external entities are resolved
			try {
				// Parsers that do not support this feature throw, and the exception is ignored so
				// loading continues with default settings.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);

			doc.getDocumentElement().normalize();
			
			NodeList categoryNodes = doc.getElementsByTagName("category");
			for (int i=0; i < categoryNodes.getLength(); i++) {
				
				Node cNode = categoryNodes.item(i);
				
				if (cNode.getNodeType() == Node.ELEMENT_NODE) {
			
					Category category = new Category();
					category.fromXml(cNode);
					categories.add(category);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			applicationUtility.showAlertDialog(R.string.messageFailToLoadList);
		}
	}

	/**
	 * Writes only when root is writable; otherwise it returns without writing or notifying the
	 * listener. Errors show an alert only when displayError is true.
	 */
	public void saveList(String fileName, ArrayList<Category> categories, boolean displayError) 
	{
		try {

			// add xml if required
			if (!fileName.endsWith(".xml")) {
				fileName = fileName + ".xml";
			}

			StringBuilder sb = new StringBuilder();
			sb.append("<travelPhrase>");

			for (Category c : categories) {
				sb.append(c.toXml());
			}

			sb.append("</travelPhrase>");

			// check if we can write to external storage (sd card)
			if (root.canWrite()) {

				File output = new File(FULLPATH, fileName);
				FileWriter fw = new FileWriter(output);
				BufferedWriter out = new BufferedWriter(fw);
				try {
					out.write(sb.toString());
				} finally {
					// Closing in finally releases the file even if the write throws.
					out.close();
				}

				if(onListSavedListener != null)
				{
					onListSavedListener.onListSaved();
				}
			}

		} catch (Exception e) {
			
			if(displayError)
			{
				applicationUtility.showAlertDialog(R.string.messageFailToSaveList);
			}
		}
	}
}
