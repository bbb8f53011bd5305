package com.xk72.util;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Decompresses deflated (ZLIB) data. Wraps calls to {@link java.util.zip.Inflater} to
 * catch 'OutOfMemoryError' that may arise due to corrupted data.
 */
public final class SafeInflater extends Inflater {

	public SafeInflater() {
		super();
	}

	/**
	 * Only the no-argument constructor is public, so instances always expect a ZLIB header.
	 */
	private SafeInflater(boolean nowrap) {
		super(nowrap);
	}

	public final int inflate(byte[] b, int off, int len) throws DataFormatException {
		try {
			return super.inflate(b, off, len);
		} catch (OutOfMemoryError e) {
			// Reports the memory error as a format error, so callers that already handle
			// DataFormatException treat it as bad input.
			throw new DataFormatException("Possibly corrupt ZLIB compressed stream detected (caused out of memory condition while inflating)");
		}
	}

	public final int inflate(byte[] b) throws DataFormatException {
		try {
			return super.inflate(b);
		} catch (OutOfMemoryError e) {
			throw new DataFormatException("Possibly corrupt ZLIB compressed stream detected (caused out of memory condition while inflating)");
		}
	}
}
