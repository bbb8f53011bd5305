/*
 * Reads an InputStream into an object; any exception may propagate to the caller.
 */
package com.xk72.util;

import java.io.InputStream;

public interface StreamParser
{
	Object parse(InputStream in) throws Exception;
}
