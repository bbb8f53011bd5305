/*
 * Reads and writes the configuration object as JavaBeans XML, and installs a termination hook
 * through reflection. load returns null when the file is missing or cannot be decoded, so callers
 * must handle a null configuration. save encodes through ContextClassLoaderEncoder so that classes
 * from other loaders can be written.
 */
package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

public class ConfigStore {

    public static CharlesConfiguration load(File file) {
        CharlesConfiguration config = null;
        try {
            XMLDecoder dec = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)));
            config = (CharlesConfiguration) dec.readObject();
            dec.close();
        }
        catch (FileNotFoundException e) {
        }
        catch (Exception e) {
            // Other decoding failures, including a ClassCastException for an unexpected root
            // object, are printed and also produce null.
            System.err.println(e);
        }
        return config;
    }

    public final void save(CharlesConfiguration config, File file) throws FileNotFoundException {
        // FileOutputStream creates the file, or truncates an existing one, before any encoding
        // begins.
        XMLEncoder enc = new ContextClassLoaderEncoder(this, new BufferedOutputStream(new FileOutputStream(file)));
        enc.writeObject(config);
        enc.close();
    }

    public ConfigStore() {
    }

    public static void installTerminateHook(TerminationHandler handler) {
        Method m;
        try {
            // The class is looked up by name at run time, so a runtime that cannot load it or its
            // sun.misc.Signal dependency only prints a message instead of failing to link this
            // class.
            Class c = Class.forName("com.xk72.charles.TerminationImpl");
            m = c.getMethod("registerTerminateHook", new Class[] {TerminationHandler.class});
            m.invoke(null, new Object[] {handler});
        }
        catch (Throwable t) {
        	System.err.println("Failed to register terminate hook: " + t);
        }
    }
}
