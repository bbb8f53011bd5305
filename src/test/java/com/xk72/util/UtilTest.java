/*
 * Tests four utilities separately: ResourceCache revalidation, IoUtils.unzip path handling,
 * JavascriptUtils formatting and its threaded main, and ValueConverter. Files live in a
 * TemporaryFolder, and archives and captured output are kept in memory.
 */
package com.xk72.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

	/**
	 * JUnit creates a new folder for each test and deletes it afterwards, so the "out" folder
	 * names cannot clash between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// --- ResourceCache

	private int parses;

	@Test
	public void resourceCacheRevalidatesFileByLastModified() throws Exception {
		File file = tmp.newFile("res.txt");
		Files.write(file.toPath(), "one".getBytes("UTF-8"));
		// Fixed modification times 5000 ms apart make the change visible even on file systems
		// whose timestamps are coarser than the time between writes.
		file.setLastModified(1000000000000L);
		// The parser counts its calls, so the test can tell a reparse from a value served out of
		// the cache.
		ResourceCache cache = new ResourceCache(new HttpFetcher(), new StreamParser() {
			public Object parse(InputStream in) throws Exception {
				parses++;
				return IoUtils.readToString(in, "UTF-8");
			}
		});
		URI uri = file.toURI();
		assertEquals("one", cache.load(uri, true, 60000));
		// The second load falls inside the 60000 ms timeout, so it is served without parsing and
		// the count stays at 1.
		assertEquals("one", cache.load(uri, true, 60000));
		assertEquals(1, parses);
		// a timeout of 0 has always expired: the unchanged file gives an inferred 304
		assertEquals("one", cache.load(uri, true, 0));
		assertEquals(1, parses);
		Files.write(file.toPath(), "two".getBytes("UTF-8"));
		file.setLastModified(1000000005000L);
		// The new modification time marks the file as changed, so the content is parsed again and
		// the count becomes 2.
		assertEquals("two", cache.load(uri, true, 0));
		assertEquals(2, parses);
	}

	// --- IoUtils.unzip

	private static InputStream zip(String name) throws IOException {
		// Builds an in-memory archive with exactly one entry named as given, holding "data", and
		// no folder entries.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		out.putNextEntry(new ZipEntry(name));
		out.write("data".getBytes("UTF-8"));
		out.close();
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	@Test
	public void unzipRejectsEntryOutsideFolder() throws Exception {
		File dir = tmp.newFolder("out");
		try {
			// "../evil.txt" resolves to the temporary root, one level above the target folder.
			IoUtils.unzip(zip("../evil.txt"), dir);
			fail("expected IOException");
		} catch (IOException expected) {
		}
		// Checks that the rejected entry was not written before the exception.
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
	}

	@Test
	public void unzipWritesNormalEntry() throws Exception {
		File dir = tmp.newFolder("out");
		// the entry's folder has no entry of its own
		IoUtils.unzip(zip("sub/ok.txt"), dir);
		// Reading the file back shows the missing "sub" folder was created.
		assertEquals("data", new String(Files.readAllBytes(new File(dir, "sub/ok.txt").toPath()), "UTF-8"));
	}

	// --- JavascriptUtils

	@Test
	public void javascriptFormatterFallsBackAndItsThreadsAllPass() throws Exception {
		// The input should come back unchanged.
		assertEquals("a=[[1,2]]", JavascriptUtils.beautify("a=[[1,2]]"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures main's output by swapping System.out. The finally block puts the original
		// stream back even if main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			JavascriptUtils.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// the two scripts, ten lines from each of the ten threads, then the time
		String[] lines = printed.toString("UTF-8").split("\\R");
		// 2 + 10 × 10 + 1 = 103. split("\\R") accepts any line break and drops trailing empty
		// strings, so a final newline adds no element.
		assertEquals(103, lines.length);
		assertEquals("function x(){(a||b).c()}", lines[0]);
		assertTrue(lines[102], lines[102].matches("Done in \\d+ ms"));
	}

	// --- ValueConverter

	@Test
	public void convertsToPrimitiveWrapper() throws Exception {
		// The int.class target yields an Integer, because a primitive can only be returned boxed.
		assertEquals(Integer.valueOf(42), ValueConverter.convert("42", int.class));
	}

	@Test
	public void convertsEmptyToNull() throws Exception {
		// An empty string converts to null and does not throw.
		assertNull(ValueConverter.convert("", Integer.class));
	}

	@Test(expected = ConversionException.class)
	public void rejectsUnparsableValue() throws Exception {
		ValueConverter.convert("abc", Integer.class);
	}

	@Test(expected = ConversionException.class)
	public void rejectsTypeWithoutStringFactory() throws Exception {
		// Expects ConversionException for a target type that the converter cannot build from a
		// string.
		ValueConverter.convert("x", java.util.ArrayList.class);
	}
}
