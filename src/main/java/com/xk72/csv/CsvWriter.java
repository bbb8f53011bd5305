/*
 * Streams fields into a PrintWriter. Callers write a row's fields in order, call endRow after each
 * row, and call finish to flush.
 */
package com.xk72.csv;

import java.io.PrintWriter;

/**
 * Writes comma separated rows ending in CRLF, quoting fields that contain a comma, double quote,
 * CR or LF.
 */
public final class CsvWriter {

	private final PrintWriter out;
	/**
	 * Becomes true once the current row has a field, so the next field gets a leading comma.
	 */
	private boolean rowStarted;

	public CsvWriter(PrintWriter out) {
		this.out = out;
	}

	public final void writeField(String value) {
		if (rowStarted)
			out.write(',');
		rowStarted = true;
		// A null value writes an empty field, but its comma is still written.
		if (value == null)
			return;
		if (value.indexOf(',') != -1 || value.indexOf('"') != -1 || value.indexOf('\r') != -1 || value.indexOf('\n') != -1)
			value = '"' + value.replace("\"", "\"\"") + '"';
		out.write(value);
	}

	public final void writeField(Object value) {
		writeField(value == null ? null : value.toString());
	}

	public final void writeField(Long value) {
		writeField(value == null ? null : value.toString());
	}

	public final void writeEmptyField() {
		writeField((String) null);
	}

	public final void endRow() {
		out.write("\r\n");
		rowStarted = false;
	}

	public final void finish() {
		out.flush();
	}
}
