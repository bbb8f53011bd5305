package com.xk72.charles;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

final class FallbackObjectInputStream extends ObjectInputStream {

    private CharlesContext context;

    FallbackObjectInputStream(CharlesContext context, InputStream inputstream) throws IOException {
        super(inputstream);
    }

    @Override
    protected final Class resolveClass(ObjectStreamClass objectstreamclass) throws IOException, ClassNotFoundException {
        try {
            return super.resolveClass(objectstreamclass);
        }
        catch (ClassNotFoundException e) {
            return Class.forName(objectstreamclass.getName(), false, Thread.currentThread().getContextClassLoader());
        }
    }
}
