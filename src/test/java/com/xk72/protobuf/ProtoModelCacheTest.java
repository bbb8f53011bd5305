/*
 * Checks that the shared model parses bytes with no known schema into a message whose type is
 * named "Unknown", with every field kept among its unknown fields.
 */
package com.xk72.protobuf;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import org.junit.Test;

public class ProtoModelCacheTest {

	@Test
	public void decodesBytesAsUnknownFields() throws Exception {
		// The input is built by hand as field 1 holding the varint 150, so no message type has to
		// be compiled in for it.
		byte[] bytes = UnknownFieldSet.newBuilder()
			.addField(1, UnknownFieldSet.Field.newBuilder().addVarint(150).build()).build().toByteArray();
		Message message = ProtoModelCache.getInstance().getModel().parseMessage(new ByteArrayInputStream(bytes));
		assertEquals("Unknown", message.getDescriptorForType().getFullName());
		assertEquals(Collections.singletonList(Long.valueOf(150)), message.getUnknownFields().getField(1).getVarintList());
	}
}
