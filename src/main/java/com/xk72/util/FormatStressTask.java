/*
 * Formats 1000 strings such as "3_0" through the shared JavascriptUtils formatter, throwing if any
 * result differs from its input and printing every hundredth.
 */
package com.xk72.util;

final class FormatStressTask implements Runnable {

	private int index;
	FormatStressTask(int index) {
		this.index = index;
	}

	public final void run() {
		String test, expected;
		for (int i = 0; i < 1000; i++) {
			test = index + "_" + i;
			expected = test;
			if ((test = JavascriptUtils.formatter.format(test)).equals(expected)) {
				if (i % 100 == 0) {
					System.out.println(test);
				}
			} else {
				throw new RuntimeException("Expected " + expected + " got " + test);
			}
		}
	}
}
