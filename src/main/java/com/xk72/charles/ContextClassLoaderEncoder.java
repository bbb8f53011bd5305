/*
 * An XMLEncoder that switches the thread's context class loader to the object's own loader while
 * that object is written, and restores the previous loader afterwards even if encoding throws.
 */
package com.xk72.charles;

import java.beans.XMLEncoder;
import java.io.OutputStream;

final class ContextClassLoaderEncoder extends XMLEncoder {
	ContextClassLoaderEncoder(ConfigStore owner, OutputStream out) {
		super(out);
	}

	@Override
	public final void writeObject(Object obj) {
		ClassLoader lastCl = Thread.currentThread().getContextClassLoader();
		try {
			if (obj != null) {
				ClassLoader cl = obj.getClass().getClassLoader();
				// Bootstrap classes report a null loader, so the current context loader is left in
				// place for them.
				if (cl != null) {
					Thread.currentThread().setContextClassLoader(cl);
				}
			}
			super.writeObject(obj);
		}
		finally {
			Thread.currentThread().setContextClassLoader(lastCl);
		}
	}
}
