/*
 * One phrase with its translation and pronunciation. It is written as a phrase element whose three
 * values are HTML-encoded attributes, and read back from those attributes.
 */
package com.solsazo.travelphrase;

import com.solsazo.common.Item;
import com.solsazo.common.Utility;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Phrase extends Item
{
	private String translation;
	private String pronunciation;
	
	public Phrase()
	{
		
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public String getPronunciation() {
		return pronunciation;
	}

	public void setPronunciation(String pronunciation) {
		this.pronunciation = pronunciation;
	}

	@Override
	public String toXml() {
		
		return "\t<phrase name='" + Utility.HtmlEncode(this.getName()) + "' translation='"+Utility.HtmlEncode(translation)+"' pronunciation='"+Utility.HtmlEncode(pronunciation)+"'>\n</phrase>\n";

	}

	@Override
	public void fromXml(Node node) {
		
		NamedNodeMap attributes = node.getAttributes();
			
		// A missing name attribute makes getNamedItem return null and this line throw. Translation
		// and pronunciation are optional and keep their previous values, null for a new phrase,
		// when absent.
		setName(attributes.getNamedItem("name").getNodeValue());
		
		if(attributes.getNamedItem("translation") != null)
		{
			this.translation = attributes.getNamedItem("translation").getNodeValue();
		}
		
		if(attributes.getNamedItem("pronunciation") != null)
		{
			this.pronunciation = attributes.getNamedItem("pronunciation").getNodeValue();
		}

		
	}

}
