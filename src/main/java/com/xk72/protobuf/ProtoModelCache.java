/*
 * Process-wide singleton built during class initialization. It parses the bundled descriptor set
 * and keeps a reader for its "Unknown" message type, and it wraps a ResourceCache that fetches
 * descriptor sets by URI with an HttpFetcher and turns them into DescriptorRegistry objects
 * through ModelLoader.
 */
package com.xk72.protobuf;

import com.google.protobuf.Descriptors.DescriptorValidationException;
import com.xk72.util.HttpFetcher;
import com.xk72.util.ResourceCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class ProtoModelCache {

	private final static ProtoModelCache instance;

	static {
		try {
			instance = new ProtoModelCache();
		} catch (Exception e) {
			// Any failure while loading becomes an unchecked exception, so class initialization
			// fails and ProtoModelCache cannot be used.
			throw new RuntimeException(e);
		}
	}

	public static ProtoModelCache getInstance() {
		return instance;
	}

	private final ResourceCache cache;
	private DynamicMessageReader model;

	private ProtoModelCache() throws NoSuchMessageTypeException, IOException, DescriptorValidationException {
		this.cache = new ResourceCache(new HttpFetcher(), new ModelLoader(this));

		// The resource name is resolved relative to this class's package.
		InputStream modelInputStream = ProtoModelCache.class.getResourceAsStream("Model.desc");
		try {
			DescriptorRegistry registry = new DescriptorRegistry(modelInputStream);
			// The reader's message type must be named "Unknown" in the bundled set, or
			// NoSuchMessageTypeException stops initialization.
			this.model = registry.getReader("Unknown");
		} finally {
			modelInputStream.close();
		}
	}

	public final void clearCache() {
		cache.clear();
	}

	public final DynamicMessageReader getModel() {
		return model;
	}

	public final DescriptorRegistry loadModel(URI source, boolean useCache,
			long timeout) {
		// The cast relies on the cache's parser being ModelLoader, which produces
		// DescriptorRegistry instances.
		return (DescriptorRegistry) cache.load(source, useCache, timeout);
	}


}
