/*
 * Holds one static helper for writing text values into XML.
 */
package com.solsazo.common;

public class Utility
{
	/**
	 * Escapes a value for a single-quoted XML attribute. A null value is written empty.
	 */
	public static String HtmlEncode(String value)
	{
		if (value == null)
		{
			return "";
		}
		// & is replaced first; done later, it would turn the &lt; made for < into &amp;lt;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
}
