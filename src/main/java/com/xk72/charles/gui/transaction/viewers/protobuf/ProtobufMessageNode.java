package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A message, whose children are the fields it sets and those added to it.
 */
public final class ProtobufMessageNode extends ProtobufNode {

  /**
   * Package-visible so the list node can clone it for a duplicate.
   */
  final Message.Builder builder;
  /**
   * Fields shown whether set or not, until removed.
   */
  private final Set shown = new HashSet();

  public ProtobufMessageNode(final ProtobufNode parent, final Message.Builder builder, final String name) {
    super(parent, name);
    this.builder = builder;
  }

  @Override
  protected void addChildren(final List children) {
    for (final Iterator i = builder.getDescriptorForType().getFields().iterator(); i.hasNext(); ) {
      final FieldDescriptor field = (FieldDescriptor) i.next();
      final ProtobufFieldNode node = new ProtobufFieldNode(this, builder, field, -1);
      // A field that was set once stays shown after it is cleared, until it is removed.
      if (shown.contains(field) || node.isSet()) {
        shown.add(field);
        children.add(node);
      }
    }
  }

  @Override
  protected void removeChild(final int index) {
    final FieldDescriptor field = ((ProtobufFieldNode) getChildren().get(index)).getDescriptor();
    builder.clearField(field);
    // Clearing alone would keep the field shown; dropping it from shown hides it.
    shown.remove(field);
  }

  @Override
  public String getType() {
    return builder.getDescriptorForType().getName();
  }

  public Message getMessage() {
    // A new message from the builder's current state.
    return builder.build();
  }

  /**
   * Shows the first singular field not shown yet, unset until it is given a value.
   */
  public void addField() {
    addField(false);
  }

  /**
   * Shows the first repeated field not shown yet, with no values until they are added.
   */
  public void addRepeatedField() {
    addField(true);
  }

  private void addField(final boolean repeated) {
    // The children put the fields that are set among the shown ones.
    getChildren();
    for (final Iterator i = builder.getDescriptorForType().getFields().iterator(); i.hasNext(); ) {
      final FieldDescriptor field = (FieldDescriptor) i.next();
      // add returns false for a field already shown, so the first field not yet shown is picked;
      // if none is left, nothing changes.
      if (field.isRepeated() == repeated && shown.add(field)) {
        changed();
        return;
      }
    }
  }

  public void clear() {
    builder.clear();
    // Both are reset, so no field stays shown once the message is empty.
    shown.clear();
    changed();
  }
}
