/*
 * Formats JavaScript through one formatter created at class load: BeautifyFormatter loaded by
 * reflection, or IdentityFormatter when that load throws anything. main prints two sample results,
 * then runs ten FormatStressTask threads at once and reports the time until all have finished.
 */
package com.xk72.util;

public class JavascriptUtils
{
	static final StringFormatter formatter = createFormatter();

    private static StringFormatter createFormatter()
    {
        // load the beautifier if it is available, else fall back
        try {
            // Catching Throwable also covers a missing class or a linkage error, so class
            // initialisation never fails here.
            return (StringFormatter)Class.forName("com.xk72.util.BeautifyFormatter").newInstance();
        } catch (Throwable th) {
        	System.err.println("Failed to load javascript beautifier: " + th);
            return new IdentityFormatter();
        }
    }

    public static String beautify(String script)
	{
    	// Null passes through without reaching the formatter.
    	if (script == null)
    		return null;
    	else
    		return formatter.format(script);
	}

    public static void main(String[] args) throws InterruptedException
    {
        long start;
        System.out.println(formatter.format("function x(){(a||b).c()}"));
        System.out.println(formatter.format("a=[[1,2],[4,5],[7,8]]"));

        int THR_CT = 10;
        Thread[] thrs = new Thread[THR_CT];
        for (int i = 0; i < thrs.length; i++)
        {
            thrs[i] = new Thread(new FormatStressTask(i));
        }
        // Timing starts after the threads are built and ends after the last join.
        start = System.currentTimeMillis();
        for (Thread thr : thrs)
        {
            thr.start();
        }
        for (Thread thr : thrs)
        {
            thr.join();
        }
        System.out.println("Done in " + (System.currentTimeMillis() - start) + " ms");
    }
}
