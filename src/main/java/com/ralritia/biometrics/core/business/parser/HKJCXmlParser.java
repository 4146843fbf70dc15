/*
 * Wraps an Android XmlPullParser behind the small cursor API that the handler classes use. A
 * createParser overload must run first. The path overload reads the whole file into memory and
 * passes it to the stream overload, which sets UTF-8 input and only then stores the parser in the
 * shared field. Callers then step with next(), test the current event with the is* methods, and
 * read the current tag's attributes and text; getText also moves the cursor to the element's end
 * tag.
 */
package com.ralritia.biometrics.core.business.parser;

import android.util.Xml;

import com.ralritia.biometrics.utils.CommonUtils;
import com.ralritia.biometrics.utils.FPLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HKJCXmlParser implements IHKJCXmlParser {
	private final String TAG = "HKJCXmlParser";
	
	/**
	 * Stays null until a createParser call succeeds; a missing file or a failed setInput leaves
	 * whatever parser was stored before.
	 */
	private XmlPullParser parser;

	@Override
	public void createParser(String xmlFilePath) {
		File file = new File(xmlFilePath);
		if (!file.exists())
			return;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// The whole file is buffered, so the file stream can be closed in finally while the
			// parser keeps reading from memory.
			byte[] data = new byte[(int) file.length()];
			new DataInputStream(fis).readFully(data);
			createParser(new ByteArrayInputStream(data));
		} catch (IOException e) {
			FPLog.e(TAG, e.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					FPLog.e(TAG, e.getMessage());
				}
			}
		}
	}

	@Override
	public void createParser(InputStream in) {
		// 获得解析器
		XmlPullParser parser = Xml.newPullParser();

		try {
			// 指定输入流和编码
			parser.setInput(in, "UTF-8");
		} catch (XmlPullParserException e) {
			FPLog.e(TAG, e.getMessage());
			return;
		}

		// 将参数保存到类属性中
		this.parser = parser;
	}

	@Override
	public int getAttributeCount() {
		return parser.getAttributeCount();
	}

	@Override
	public String getAttributeValue(String name) {
		return parser.getAttributeValue(null, name);
	}

	@Override
	public Boolean getAttributeValueBoolean(String name, boolean defaultValue) {
		String stringValue = getAttributeValue(name);
		// Null or empty gives the default; otherwise only the exact string "1" is true, so "true"
		// or "0" yields false.
		if ("".equals(stringValue) || stringValue == null)
			return defaultValue;
		return "1".equals(stringValue);
	}

	@Override
	public float getAttributeValueFloat(String name, float defaultValue) {
		return CommonUtils.stringToFloat(getAttributeValue(name), String.valueOf(defaultValue));
	}

	@Override
	public int getAttributeValueInt(String name, int defaultValue) {
		// The default is passed in string form, e.g. 5 becomes "5", as the fallback for
		// stringToInt.
		return CommonUtils.stringToInt(getAttributeValue(name),
				String.valueOf(defaultValue));
	}

	@Override
	public long getAttributeValueLong(String name, long defaultValue) {
		return CommonUtils.stringToLong(getAttributeValue(name), String.valueOf(defaultValue));
	}

	@Override
	public int getEventType() throws XmlPullParserException {
		// Returns -1 when no parser has been created, a value that matches none of the
		// XmlPullParser event constants.
		return null == parser ? -1 : parser.getEventType();
	}

	@Override
	public String getText() {
		String result = null;
		try {
			// nextText needs the cursor on a START_TAG and leaves it on the matching END_TAG; any
			// exception is logged and null is returned.
			result = parser.nextText();
			if (parser.getEventType() != XmlPullParser.END_TAG)
				parser.nextTag();
		} catch (Exception e) {
			FPLog.e(TAG, e.getMessage());
		}
		return result;
	}

	@Override
	public boolean isCurrentTag(String name) {
		// getName is non-null only on tag events, and the handlers call this only on START_TAG or
		// END_TAG.
		return parser.getName().equals(name);
	}

	@Override
	public boolean isEndDocument() throws XmlPullParserException {
		return XmlPullParser.END_DOCUMENT == getEventType();
	}

	@Override
	public boolean isEndTag() throws XmlPullParserException {
		return XmlPullParser.END_TAG == getEventType();
	}

	@Override
	public boolean isStartDocument() throws XmlPullParserException {
		return XmlPullParser.START_DOCUMENT == getEventType();
	}

	@Override
	public boolean isStartTag() throws XmlPullParserException {
		return XmlPullParser.START_TAG == getEventType();
	}

	@Override
	public void next() throws IOException, XmlPullParserException {
		parser.next();
	}
}
