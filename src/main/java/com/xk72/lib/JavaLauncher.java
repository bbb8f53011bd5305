package com.xk72.lib;

/**
 * Runs a class's main method inside this program, so it works with the program's running state.
 */
public class JavaLauncher {

    /**
     * Options for a new virtual machine; the class runs in this one, so none apply.
     */
    public static String[] defaultOptions() {
        return new String[0];
    }

    public static void launch(String className, String[] args, String[] options) throws Exception {
        // options are ignored, and main must be public and static. The cast passes args as one
        // argument, not as varargs.
        Class.forName(className).getMethod("main", String[].class).invoke(null, (Object) args);
    }

}
