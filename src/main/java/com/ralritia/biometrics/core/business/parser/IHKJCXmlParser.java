/*
 * Declares the cursor-style XML reading contract the handlers depend on: a createParser overload
 * is called first, then callers advance with next(), test the current event with the is* methods,
 * and read attributes or text of the current tag, with typed getters falling back to a given
 * default.
 */
package com.ralritia.biometrics.core.business.parser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public interface IHKJCXmlParser {

	public abstract void createParser(String xmlFilePath);

	public abstract void createParser(InputStream in);

	public abstract int getAttributeCount();

	public abstract String getAttributeValue(String name);

	public abstract Boolean getAttributeValueBoolean(String name,
			boolean defaultValue);

	public abstract float getAttributeValueFloat(String name, float defaultValue);

	public abstract int getAttributeValueInt(String name, int defaultValue);

	public abstract long getAttributeValueLong(String name, long defaultValue);

	public abstract int getEventType() throws XmlPullParserException;

	/**
	 * Reads the current element's text; the implementation also moves the cursor to that element's
	 * end tag.
	 */
	public abstract String getText();

	public abstract boolean isCurrentTag(String name);

	public abstract boolean isEndDocument() throws XmlPullParserException;

	public abstract boolean isEndTag() throws XmlPullParserException;

	public abstract boolean isStartDocument() throws XmlPullParserException;

	public abstract boolean isStartTag() throws XmlPullParserException;

	public abstract void next() throws IOException, XmlPullParserException;

}
