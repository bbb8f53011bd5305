package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.TextFormat;
import com.xk72.charles.gui.settings.ViewersSettingsPanel;
import com.xk72.charles.lib.HttpMessageUtils;
import com.xk72.charles.model.Transaction;
import com.xk72.protobuf.DynamicMessageReader;
import com.xk72.protobuf.NoSuchMessageTypeException;
import com.xk72.protobuf.ProtoModelCache;
import com.xk72.proxy.Fields;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * The messages of a protobuf body with their descriptor. The static half: the phases of a
 * transaction in milliseconds, each giving the default when a time it needs is missing.
 */
public final class ProtobufFields {

  /**
   * Prints text format with non-ASCII characters as they are.
   */
  static final TextFormat.Printer PRINTER = TextFormat.printer().escapingNonAscii(false);

  private final Descriptor descriptor;
  private final boolean multipleMessages;
  private final List messages;

  /**
   * Reads the body as the message type that the Content-Type parameters messageType and desc (the
   * descriptor file's URL) name, else as the Unknown model; delimited=true means several
   * length-delimited messages.
   */
  public ProtobufFields(final Fields headers, final InputStream body) throws IOException, NoSuchMessageTypeException {
    // Both parameters are needed for a named type; if either is missing, the Unknown model reads
    // the body.
    final String messageType = HttpMessageUtils.getContentTypeParameter(headers, "messageType");
    final String desc = HttpMessageUtils.getContentTypeParameter(headers, "desc");
    final DynamicMessageReader reader = messageType != null && desc != null
        ? ProtoModelCache.getInstance().loadModel(URI.create(desc), ViewersSettingsPanel.isCacheDescriptors(), ViewersSettingsPanel.getCacheTimeout()).getReader(messageType)
        : ProtoModelCache.getInstance().getModel();
    descriptor = reader.getDescriptor();
    // Only "true", in any case, means several messages; any other value or none means one.
    multipleMessages = "true".equalsIgnoreCase(HttpMessageUtils.getContentTypeParameter(headers, "delimited"));
    // The body is parsed here, so a bad body makes the constructor throw.
    messages = reader.parseMessages(body, multipleMessages);
  }

  public Descriptor getDescriptor() {
    return descriptor;
  }

  public boolean hasMultipleMessages() {
    return multipleMessages;
  }

  /**
   * The Messages read, one unless hasMultipleMessages.
   */
  public List getMessages() {
    return messages;
  }

  private static Long between(final Date from, final Date to, final Long defaultValue) {
    // From 1000 ms to 1250 ms gives 250; a "to" before "from" gives a negative value; either time
    // null gives the default.
    return from != null && to != null ? Long.valueOf(to.getTime() - from.getTime()) : defaultValue;
  }

  /** Start to end. */
  public static Long getDuration(final Transaction t, final Long defaultValue) {
    return between(t.getStartTime(), t.getEndTime(), defaultValue);
  }

  /** Request begin to request complete. */
  public static Long getRequestDuration(final Transaction t, final Long defaultValue) {
    return between(t.getRequestBeginTime(), t.getRequestCompleteTime(), defaultValue);
  }

  /** Response begin to end. */
  public static Long getResponseDuration(final Transaction t, final Long defaultValue) {
    return between(t.getResponseBeginTime(), t.getEndTime(), defaultValue);
  }

  /** Request complete to response begin. */
  public static Long getLatency(final Transaction t, final Long defaultValue) {
    return between(t.getRequestCompleteTime(), t.getResponseBeginTime(), defaultValue);
  }

  public static long getSendDuration(final Transaction t, final long defaultValue) {
    // The default is boxed and unboxed again, so the result is never null.
    return getRequestDuration(t, defaultValue);
  }

  public static long getWaitDuration(final Transaction t, final long defaultValue) {
    return getLatency(t, defaultValue);
  }

  public static long getReceiveDuration(final Transaction t, final long defaultValue) {
    return getResponseDuration(t, defaultValue);
  }

  /**
   * Same as getRequestDuration.
   */
  public static Long getRequestTime(final Transaction t, final Long defaultValue) {
    return getRequestDuration(t, defaultValue);
  }

  /**
   * Same as getResponseDuration.
   */
  public static Long getResponseTime(final Transaction t, final Long defaultValue) {
    return getResponseDuration(t, defaultValue);
  }

  /**
   * Same as getLatency.
   */
  public static Long getWaitTime(final Transaction t, final Long defaultValue) {
    return getLatency(t, defaultValue);
  }

  /**
   * The time spent moving bytes: sending the request and receiving the response, without the
   * wait between them.
   */
  public static Long getTransferTime(final Transaction t, final Long defaultValue) {
    // Null rather than the default, so a missing half is told apart from a real number of
    // milliseconds.
    final Long request = getRequestDuration(t, null);
    final Long response = getResponseDuration(t, null);
    // Request 40 ms and response 160 ms give 200; the wait between them is not counted.
    return request != null && response != null ? Long.valueOf(request.longValue() + response.longValue()) : defaultValue;
  }
}
