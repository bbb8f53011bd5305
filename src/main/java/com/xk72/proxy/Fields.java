package com.xk72.proxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of header fields. Names are matched ignoring case and a name may appear more
 * than once.
 */
public class Fields implements Serializable {
	/**
	 * names and values always have the same length, and index i of each is one field.
	 */
	private final List names = new ArrayList();
	private final List values = new ArrayList();

	public final void addField(String name, String value) {
		names.add(name);
		values.add(value);
	}

	/**
	 * The value of the first field with this name, or null when there is none.
	 */
	public final String getField(String name) {
		for (int i = 0; i < names.size(); i++) {
			// name must not be null. A null stored name never matches.
			if (name.equalsIgnoreCase((String) names.get(i))) {
				return (String) values.get(i);
			}
		}
		return null;
	}

	/**
	 * Removes every field with this name.
	 */
	public final void removeField(String name) {
		// Walks backwards, so removing at i leaves the indexes still to visit unchanged.
		for (int i = names.size() - 1; i >= 0; i--) {
			if (name.equalsIgnoreCase((String) names.get(i))) {
				names.remove(i);
				values.remove(i);
			}
		}
	}

	public final int getFieldCount() {
		return names.size();
	}

	public final String getFieldName(int i) {
		return (String) names.get(i);
	}

	public final String getFieldValue(int i) {
		return (String) values.get(i);
	}

	/**
	 * Adds every field of the other block after these.
	 */
	public final void concat(Fields other) {
		// Duplicates are kept; existing fields with the same name are neither merged nor replaced.
		for (int i = 0; i < other.getFieldCount(); i++) {
			addField(other.getFieldName(i), other.getFieldValue(i));
		}
	}

	/**
	 * The header block as HTTP text: one "Name: value" line each, ended by CRLF.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.size(); i++) {
			// A null value prints as "null". No blank line is added after the block.
			sb.append(names.get(i)).append(": ").append(values.get(i)).append("\r\n");
		}
		return sb.toString();
	}
}
