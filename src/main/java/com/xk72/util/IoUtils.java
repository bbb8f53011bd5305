/*
 * Static helpers that move bytes and characters between streams and files, built around one copy
 * loop over an 8192-byte buffer. copyFile and copyAndClose copy through copy and then close both
 * streams. readToString, readFully and unzip read from the caller's stream and leave it open.
 */
package com.xk72.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class IoUtils {
	private static final int BUFFER_SIZE = 8192;

	public static void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		OutputStream out;
		try {
			out = new FileOutputStream(to);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		copyAndClose(in, out);
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		copyChunked(in, out, BUFFER_SIZE);
	}
	private static void copyChunked(InputStream in, OutputStream out, int chunkSize) throws IOException {
		int lastRead;
		byte buf[] = new byte[BUFFER_SIZE];
		for (;;) {
			// A read of -1 marks end of input; any other count, including 0, is written before the
			// next read.
			if ((lastRead = in.read(buf, 0, buf.length)) != -1)
				out.write(buf, 0, lastRead);
			else
				break;
		}
	}

	/**
	 * Closes in and then out once copying has reached the end of input, or has failed.
	 */
	public static void copyAndClose(InputStream in, OutputStream out) throws IOException {
		try {
			copy(in, out);
		} finally {
			in.close();
			out.close();
		}
	}

	public static String readToString(InputStream inputStream, String encoding) throws IOException {
		StringWriter writer = new StringWriter();
		InputStreamReader reader;
		// A null encoding falls back to the platform default charset.
		if (encoding != null) {
			reader = new InputStreamReader(inputStream, encoding);
		} else {
			reader= new InputStreamReader(inputStream);
		}
		
		int lastRead;
		char buf[] = new char[BUFFER_SIZE];
		for (;;) {
			if ((lastRead = reader.read(buf, 0, buf.length)) != -1)
				writer.write(buf, 0, lastRead);
			else
				break;
		}

		writer.close();
		return writer.toString();
	}

	public static int readFully(InputStream in, byte[] buf) throws IOException {
		int lastRead;
		int totalRead = 0;
		int remaining = buf.length;
		// If the first read reports end of input, 0 is returned. Otherwise reads fill the unused
		// tail until buf is full or input ends. For example, a 10-byte buf fed 4 then 6 bytes
		// returns 10, and a shorter stream returns fewer than buf.length.
		if (-1 != (lastRead = in.read(buf, 0, remaining))) {
			while (-1 != lastRead && remaining > 0) {
				totalRead += lastRead;
				remaining -= lastRead;
				lastRead = in.read(buf, totalRead, remaining);
			}
		}
		return totalRead;
	}
	
	public static void unzip(InputStream inputStream, File outputDir) throws IOException {
	    ZipInputStream zis = new ZipInputStream(inputStream);
	    ZipEntry ze = null;
	    while (null != (ze = zis.getNextEntry())) {
	    	File outFile = new File(outputDir, ze.getName());
	    	// An entry whose name resolves outside outputDir, such as ../x, stops extraction with
	    	// an IOException before anything is created for it.
	    	if (!isWithin(outputDir, outFile)) {
	    		throw new IOException("Zip entry is outside of the output directory: " + ze.getName());
	    	}
	    	// A folder need not have an entry of its own before the entries inside it.
	    	if (ze.isDirectory()) {
	    		outFile.mkdirs();
	    	} else {
	    		outFile.getParentFile().mkdirs();
		    	FileOutputStream out = new FileOutputStream(outFile);
		    	try {
		    		// Only out is closed here; zis stays open so getNextEntry can move on to the
		    		// following entry.
		    		copy(zis, out);
		    	} finally {
		    		out.close();
		    	}
	    	}
	    }
	}

	private static boolean isWithin(File dir, File file) throws IOException {
		// Canonical paths resolve . and .. segments before comparing. The trailing separator stops
		// a sibling such as /out2 from matching the base /out.
		String base = new File(dir, ".").getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
}
