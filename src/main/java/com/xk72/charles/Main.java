/*
 * Parses the command line, then creates and initialises the context and applies any stored
 * registration. It then shows either the registration line or the shareware notice, starts the
 * context, and opens each remaining argument as a file. Before the context is created, -config and
 * -headless are consumed and turned into system properties. Subclasses can replace createContext
 * and hook in through onPreInit, configure and onStarted, which run at fixed points in run.
 */
package com.xk72.charles;

import com.xk72.charles.config.RegistrationConfiguration;
import com.xk72.charles.gui.Licence;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Main {
    private List remainingArgs;
    protected boolean headless;

    protected Main() {
    }

    private void parseArgs(String[] args) {
        remainingArgs = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-config")) {
                // A -config at the end with no path after it prints an error and exits with status
                // 1.
                if (i + 1 >= args.length) {
                    System.err.println("Invalid command line arguments: -config must be followed by the path to a config file");
                    System.exit(1);
                    return;
                }
                // The pre-increment consumes the path so it is not also opened as a file; for
                // "-config a.xml b.chls" only b.chls remains.
                System.setProperty("charles.config", args[++i]);
            }
            else if (args[i].equals("-headless")) {
                headless = true;
                System.setProperty("java.awt.headless", "true");
            }
            else {
                remainingArgs.add(args[i]);
            }
        }
    }

    protected CharlesContext createContext() {
        return new CharlesContext();
    }

    public static void main(String[] args) {
        new Main().run(args);
    }

    protected final void run(String[] args) {
        parseArgs(args);
        onPreInit();
        CharlesContext context = createContext();
        context.init();
        RegistrationConfiguration rc = context.getConfiguration().getRegistrationConfiguration();
        String registeredName = rc.getName();
        String registeredKey = rc.getKey();
        // Both name and key must be non-null and non-empty; a stored name without a key leaves
        // nothing registered.
        if (registeredName != null && registeredKey != null && registeredName.length() > 0 &&
            registeredKey.length() > 0) {
            Licence.register(registeredName, registeredKey);
        }
        configure(context);
        // Checked after configure, so a registration made inside configure also counts.
        if (!Licence.isRegistered()) {
            showSharewareNotice();
        }
        else {
            showRegistration();
        }
        context.start();
        onStarted(context);
        // Files open only after start; a file that fails to open is printed and the remaining ones
        // are still tried.
        for (Iterator iter = remainingArgs.iterator(); iter.hasNext();) {
            String path = (String) iter.next();
            try {
                context.getFileManager().openFile(new File(path));
            }
            catch (IOException e) {
                System.err.println(e);
            }
        }
    }

    protected void onPreInit() {
    }

    protected void configure(CharlesContext context) {
    }

    protected void onStarted(CharlesContext context) {
    }

    protected void showRegistration() {
        System.out.println("Registered to: " + Licence.getRegisteredName());
    }

    protected void showSharewareNotice() {
        System.out.println("Charles is shareware. If you continue using Charles you must pay the shareware fee.");
        try {
            // Blocks the calling thread for about ten seconds; an interrupt just ends the wait
            // early.
            Thread.sleep(10123);
        }
        catch (InterruptedException e) {
        }
    }
}
