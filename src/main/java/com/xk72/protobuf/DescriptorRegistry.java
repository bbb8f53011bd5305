/*
 * Parses a serialized protobuf FileDescriptorSet into a read-only map from fully qualified message
 * names to descriptors, and hands out readers for named message types. The stream constructor
 * builds each file in the order the set lists them, resolving its imports from files already
 * built, then registers every top-level message together with its nested types. Asking for a name
 * not in the map throws NoSuchMessageTypeException. Two static helpers turn hex text into integer
 * values.
 */
package com.xk72.protobuf;

import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.DescriptorValidationException;
import com.google.protobuf.Descriptors.FileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DescriptorRegistry {

	/**
	 * Keyed by full message name; assigned only by the stream constructor, and wrapped so callers
	 * cannot modify it.
	 */
	private Map descriptors;

	private static Map buildDescriptorMap(InputStream input) throws IOException, DescriptorValidationException {
		Map descriptors = new HashMap();
		// Built files keyed by their file name, so later files can look up their dependencies by
		// the names they import.
		Map files = new HashMap();

		FileDescriptorSet descriptorSet = FileDescriptorSet.parseFrom(input);
		for (Iterator i = descriptorSet.getFileList().iterator(); i.hasNext(); ) {
			FileDescriptorProto descriptorProto = (FileDescriptorProto) i.next();
			// Each file is built with the files it imports, which a descriptor set lists before it.
			FileDescriptor[] dependencies = new FileDescriptor[descriptorProto.getDependencyCount()];
			for (int d = 0; d < dependencies.length; d++) {
				// Looks up each dependency by the import name recorded in the proto, which must
				// equal the name of a file built earlier in this loop.
				dependencies[d] = (FileDescriptor) files.get(descriptorProto.getDependency(d));
			}
			FileDescriptor descriptor = FileDescriptor.buildFrom(
				descriptorProto, dependencies);
			files.put(descriptor.getName(), descriptor);
			for (Iterator j = descriptor.getMessageTypes().iterator();
					j.hasNext(); ) {
				registerDescriptor(descriptors, (Descriptor) j.next());
			}
		}
		return descriptors;
	}

	/**
	 * Registers the descriptor under its full name, then all nested types recursively.
	 */
	private static void registerDescriptor(
			Map descriptors, Descriptor descriptor) {
		// Nested types use their qualified full name, so they cannot clash with same-named
		// top-level types; if two descriptors do share a full name, the later put replaces the
		// earlier.
		descriptors.put(descriptor.getFullName(), descriptor);
		for (Iterator i = descriptor.getNestedTypes().iterator();
				i.hasNext(); ) {
			registerDescriptor(descriptors, (Descriptor) i.next());
		}
	}

	public DescriptorRegistry(InputStream input) throws IOException, DescriptorValidationException {
		this.descriptors = Collections.unmodifiableMap(
			buildDescriptorMap(input));
	}

	public final DynamicMessageReader getReader(String messageType)
			throws NoSuchMessageTypeException {
		return new DynamicMessageReader(findDescriptor(messageType));
	}

	private Descriptor findDescriptor(String messageType)
			throws NoSuchMessageTypeException {
		Descriptor descriptor = (Descriptor) descriptors.get(messageType);
		if (descriptor == null) throw new NoSuchMessageTypeException(messageType);
		return descriptor;
	}

	public DescriptorRegistry() {
	}

	/**
	 * Reads the first two characters as high and low nibble, e.g. "3F" gives (3 << 4) + 15 = 63;
	 * characters past the second are ignored.
	 */
	public static int parseHexByte(String text) {
		return (hexDigitValue(text.charAt(0)) << 4)
			+ hexDigitValue(text.charAt(1));
	}

	public static int hexDigitValue(char ch) {
		if (ch >= '0' && ch <= '9') return ch - '0';
		if (ch >= 'a' && ch <= 'f') return ch - 'a' + 10;
		if (ch >= 'A' && ch <= 'F') return ch - 'A' + 10;
		// Any character outside 0-9, a-f and A-F counts as 0, so "zz" parses as 0.
		return 0;
	}

}
