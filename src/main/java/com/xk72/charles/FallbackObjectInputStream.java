/*
 * Resolves classes the default way first. Only when that throws ClassNotFoundException does it
 * retry with the current thread's context class loader, so objects whose classes belong to another
 * loader can still be read.
 */
package com.xk72.charles;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

final class FallbackObjectInputStream extends ObjectInputStream {

    FallbackObjectInputStream(CharlesContext context, InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected final Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        try {
            return super.resolveClass(desc);
        }
        catch (ClassNotFoundException e) {
            // Passing false defers class initialisation; if this lookup also fails, its
            // ClassNotFoundException reaches the caller.
            return Class.forName(desc.getName(), false, Thread.currentThread().getContextClassLoader());
        }
    }
}
