package app.mqtt.util;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Dump property values
 */
public abstract class PropertyDumpUtil {
	private static final String className = org.eclipse.paho.mqttv5.client.internal.ClientComms.class.getName();
	/**
	 * Falls back to a newline when the line.separator property is unset.
	 */
	private static final String lineSeparator = System.getProperty("line.separator", "\n");


	/**
	 * Convenience method to format the keys/values in a properties object
	 * @param p the table of key/value pairs to format.
	 * @param indent the title shown in the heading line
	 */
	public static String formatProperties(Properties p, String indent) {
		StringBuffer buff = new StringBuffer();
		// propertyNames includes keys from the defaults table; keys not in the direct table are
		// read through getProperty so their default value is shown.
		Enumeration keys = p.propertyNames();
		buff.append(lineSeparator + "==============" + " " + indent + " " + "==============" + lineSeparator);
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			// Keys shorter than 28 characters are padded so values line up; longer keys push their
			// value right.
			buff.append(padRight(key, 28, ' ') + ":  " + (p.containsKey(key) ? p.get(key) : p.getProperty(key)) + lineSeparator);
		}
		buff.append("==========================================" + lineSeparator);
		return buff.toString();
	}

	/**
	 * Pad a string out on the right with a given character
	 * @param s the String to pad
	 * @param n the final length of the String
	 * @param c the pad character
	 * @return the padded String
	 */
	public static String padRight(String s, int n, char c) {
		if (s.length() >= n)
		    return s;

		StringBuffer sb = new StringBuffer(n);
		sb.append(s);
		int howmany = (n - s.length());
		// Predecrement appends exactly n - s.length() characters: padding "ab" to 5 adds three.
		while ( --howmany >= 0 ) {
		    sb.append(c);
		}
		return sb.toString();
	}
}
