package com.xk72.proxy.codec;

import java.util.Base64;

public final class Base64Encoder {

	/**
	 * Uses the standard alphabet with padding and no line breaks.
	 */
	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Line breaks and other MIME padding in the text are passed over.
	 */
	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
