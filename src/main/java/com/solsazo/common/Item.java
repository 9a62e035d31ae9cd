/*
 * Base for list entries: keeps a name and leaves reading and writing the XML to subclasses.
 */
package com.solsazo.common;

import org.w3c.dom.Node;

/**
 * A named entry of a list, written to and read from the list file's XML. Items sort by name,
 * ignoring case.
 */
public abstract class Item implements Comparable<Item>
{
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public abstract String toXml();

	public abstract void fromXml(Node node);

	@Override
	public int compareTo(Item another) {
		// Both names must be set; a null name fails here.
		return getName().compareToIgnoreCase(another.getName());
	}
}
