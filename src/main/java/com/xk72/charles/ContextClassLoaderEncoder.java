package com.xk72.charles;

import java.beans.XMLEncoder;
import java.io.OutputStream;

final class ContextClassLoaderEncoder extends XMLEncoder {
	private ConfigStore owner;

	ContextClassLoaderEncoder(ConfigStore owner, OutputStream outputstream) {
		super(outputstream);
	}

	@Override
	public final void writeObject(Object obj) {
		ClassLoader lastCl = Thread.currentThread().getContextClassLoader();
		try {
			if (obj != null) {
				Class c = obj.getClass();
				ClassLoader cl = c.getClassLoader();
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
