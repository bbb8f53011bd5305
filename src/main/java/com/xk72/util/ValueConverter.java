/*
 * Converts a string to a requested type by reflection. Primitive types are mapped to their
 * wrappers, then a public String constructor is tried, followed by a static valueOf(String). Null
 * input gives null, and empty input gives null for every type except String and Object.
 */
package com.xk72.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public final class ValueConverter {
	
	private static final Class STRING_ARGS[] = { String.class };
	
	/**
	 * Maps each primitive class except char to its wrapper, so a primitive toType uses the
	 * wrapper's String constructor or valueOf.
	 */
	private static HashMap PRIMITIVE_WRAPPERS = new HashMap();
	static {
		PRIMITIVE_WRAPPERS.put(boolean.class, Boolean.class);
		PRIMITIVE_WRAPPERS.put(int.class, Integer.class);
		PRIMITIVE_WRAPPERS.put(double.class, Double.class);
		PRIMITIVE_WRAPPERS.put(float.class, Float.class);
		PRIMITIVE_WRAPPERS.put(byte.class, Byte.class);
		PRIMITIVE_WRAPPERS.put(short.class, Short.class);
		PRIMITIVE_WRAPPERS.put(long.class, Long.class);
	}

	public static Object convert(String parameter, Class toType) throws ConversionException {
		if (parameter == null) {
			return null;
		} else {
			Class wrapperClass;
			if (null != (wrapperClass = (Class)PRIMITIVE_WRAPPERS.get(toType))) {
				toType = wrapperClass;
			}
		}
		
		Exception lastEx = null;
		// String and Object targets get the parameter back unchanged.
		if (toType != String.class && toType != Object.class) {
			if (parameter.length() == 0) {
				return null;
			}
			try {
				Constructor ctor = toType.getConstructor(STRING_ARGS);
				return ctor.newInstance(new Object[]{ parameter });
			} catch (NoSuchMethodException e) {
				// continue
			} catch (SecurityException e) {
				lastEx = e;
			} catch (InstantiationException e) {
				lastEx = e;
			} catch (IllegalAccessException e) {
				lastEx = e;
			} catch (IllegalArgumentException e) {
				lastEx = e;
			} catch (InvocationTargetException e) {
				// An exception thrown inside the constructor is reported at once, without trying
				// valueOf; for example, Integer with "abc" fails here.
				throw new ConversionException(e.getTargetException());
			}
			
			// Reached when there is no public String constructor or it could not be used; a
			// reflection failure there has been kept in lastEx.
			try {
				Method valueOf= toType.getMethod("valueOf", STRING_ARGS);
				return valueOf.invoke(null, new Object[] { parameter });
			} catch (NoSuchMethodException e) {
				// continue
			} catch (SecurityException e) {
				lastEx = e;
			} catch (IllegalAccessException e) {
				lastEx = e;
			} catch (InvocationTargetException e) {
				throw new ConversionException(e.getTargetException());
			}
			// lastEx holds the latest access or argument failure, or null when neither method
			// exists.
			throw new ConversionException("Could not convert String to " + toType.getName(), lastEx);
		}
		return parameter;
	}
}
