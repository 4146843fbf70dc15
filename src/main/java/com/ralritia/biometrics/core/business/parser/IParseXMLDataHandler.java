package com.ralritia.biometrics.core.business.parser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public interface IParseXMLDataHandler<T> {
	/**
	 * parse the data from the XML file at the given path
	 */
	T parseXMLData(String xmlContent) throws IOException,
			XmlPullParserException;

	/**
	 * Implementations here close the stream once parsing ends, even on failure.
	 */
	T parseXMLData(InputStream in) throws IOException, XmlPullParserException;
}
