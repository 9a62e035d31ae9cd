/*
 * Holds a named group of phrases and converts it to and from the list-file XML. toXml writes a
 * category element with an encoded name attribute, followed by each phrase's own XML. fromXml
 * reads the name attribute and rebuilds the phrase list from the phrase elements under the node.
 */
package com.solsazo.travelphrase;

import com.solsazo.common.Item;
import com.solsazo.common.Utility;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Category extends Item
{
	private ArrayList<Phrase> phrases;

	public Category()
	{
		
	}

	public ArrayList<Phrase> getPhrases() {
		return phrases;
	}

	public void setPhrases(ArrayList<Phrase> phrases) {
		this.phrases = phrases;
	}

	@Override
	public String toXml() {
		
		StringBuilder sb = new StringBuilder();
		sb.append("\t<category name='");
		sb.append(Utility.HtmlEncode(this.getName()));
		sb.append("'>\n");
		
		// A null or empty list still yields an opening and closing category pair with nothing
		// between them.
		if (this.getPhrases() != null && this.getPhrases().size() > 0)
		{
			for(Phrase p:this.getPhrases())
			{
				sb.append(p.toXml());
			}
		}
				
		sb.append("</category>\n");
		
		return sb.toString();
	}

	@Override
	public void fromXml(Node node) {

		setName(node.getAttributes().getNamedItem("name").getNodeValue());
		
		// getElementsByTagName searches all descendants, not only direct children, and returns
		// them in document order.
		NodeList itemNodes = ((Element)node).getElementsByTagName("phrase");
		
		// A fresh list replaces any earlier phrases, so calling fromXml twice does not duplicate
		// entries.
		setPhrases(new ArrayList<Phrase>());
		
		for (int j=0; j < itemNodes.getLength(); j++) 
		{
			Node iNode = itemNodes.item(j);
			if (iNode.getNodeType() == Node.ELEMENT_NODE) 
			{
				Phrase phrase = new Phrase();
				phrase.fromXml(iNode);
				getPhrases().add(phrase);
			}
		}
		
	}
}
