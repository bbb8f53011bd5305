/*
 * Adapts DescriptorRegistry construction to the StreamParser interface, so a ResourceCache can
 * turn a fetched stream into a registry.
 */
package com.xk72.protobuf;

import com.google.protobuf.Descriptors.DescriptorValidationException;
import com.xk72.util.StreamParser;

import java.io.IOException;
import java.io.InputStream;

final class ModelLoader implements StreamParser {

	private ProtoModelCache owner;

	ModelLoader(ProtoModelCache owner) {

	}

	private static DescriptorRegistry parseModel(InputStream input) throws IOException, DescriptorValidationException {
		return new DescriptorRegistry(input);
	}

	/**
	 * Declared as Object to fit the interface; callers cast the result to DescriptorRegistry.
	 */
	public final Object parse(InputStream input) throws IOException, DescriptorValidationException {
		return parseModel(input);
	}

}
