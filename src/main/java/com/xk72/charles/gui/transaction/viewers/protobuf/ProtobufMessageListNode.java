/*
 * Holds one builder per message and serves as the tree's root. Children are made from the builders
 * when first asked for, each named by its index. Every edit changes the builders and then calls
 * changed, so the children are made again and listeners hear of it. getMessages builds new
 * messages from the builders as they stand now.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The root when a body holds several messages.
 */
public final class ProtobufMessageListNode extends ProtobufNode {

  private final Descriptor descriptor;
  /**
   * One Message.Builder per message, in body order; child i is made from builder i, so the two
   * lists must stay in step.
   */
  private final List builders = new ArrayList();

  public ProtobufMessageListNode(final Descriptor descriptor, final List messages) {
    super(null, "Messages");
    this.descriptor = descriptor;
    for (int i = 0; i < messages.size(); i++) {
      builders.add(((Message) messages.get(i)).toBuilder());
    }
  }

  @Override
  protected void addChildren(final List children) {
    for (int i = 0; i < builders.size(); i++) {
      children.add(new ProtobufMessageNode(this, (Message.Builder) builders.get(i), "[" + i + "]"));
    }
  }

  @Override
  protected void removeChild(final int index) {
    // Only the builder is dropped here; ProtobufNode.remove then calls changed on this node, which
    // makes the children again with new index names.
    builders.remove(index);
  }

  @Override
  public String getType() {
    return descriptor.getName();
  }

  public List getMessages() {
    final List messages = new ArrayList();
    for (int i = 0; i < builders.size(); i++) {
      messages.add(((Message.Builder) builders.get(i)).build());
    }
    return messages;
  }

  public void addMessage() {
    builders.add(DynamicMessage.newBuilder(descriptor));
    changed();
  }

  /**
   * A copy goes right after the message.
   */
  public void duplicateMessage(final ProtobufMessageNode message) {
    // The copy goes in at the child's index plus one, and changed renumbers the names; duplicating
    // [1] of three puts the clone at index 2, and the old [2] becomes [3].
    builders.add(getChildren().indexOf(message) + 1, message.builder.clone());
    changed();
  }
}
