/*
 * Immutable holder pairing a required non-null string key with a string value that may be null; a
 * null key throws NullPointerException.
 */
package com.nimbusds.jose.util;

import java.util.Objects;

/**
 * Class utilized to return a "key"="value" pair
 */
public class KeyValue {
	private final String key;
	private final String value;

	public KeyValue(final String key, final String value) {
		Objects.requireNonNull(key);
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

}
