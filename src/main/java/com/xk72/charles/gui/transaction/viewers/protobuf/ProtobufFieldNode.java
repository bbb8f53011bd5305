package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.xk72.charles.gui.transaction.editors.EditorException;
import com.xk72.charles.gui.transaction.viewers.lib.EditableNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A field of a message, or with an index one value of a repeated field. Values show and are
 * edited as protobuf text, so a string is in quotes and an enum is its name.
 */
public final class ProtobufFieldNode extends ProtobufNode implements EditableNode {

  private final Message.Builder builder;
  private final FieldDescriptor descriptor;
  /**
   * The value's index in a repeated field, -1 for the field itself.
   */
  private final int index;

  ProtobufFieldNode(final ProtobufNode parent, final Message.Builder builder, final FieldDescriptor descriptor, final int index) {
    // A repeated value is named by its position, e.g. "[2]" for the third.
    super(parent, index < 0 ? descriptor.getName() : "[" + index + "]");
    this.builder = builder;
    this.descriptor = descriptor;
    this.index = index;
  }

  public FieldDescriptor getDescriptor() {
    return descriptor;
  }

  public boolean isSet() {
    // A value of a repeated field always exists; the field itself counts as set once it has a
    // value.
    if (index >= 0) {
      return true;
    }
    return descriptor.isRepeated() ? builder.getRepeatedFieldCount(descriptor) > 0 : builder.hasField(descriptor);
  }

  private boolean isMessage() {
    return descriptor.getJavaType() == FieldDescriptor.JavaType.MESSAGE;
  }

  /**
   * The values of a repeated field, and the message of a message field.
   */
  @Override
  protected void addChildren(final List children) {
    // Single values of a repeated field are leaves.
    if (index >= 0) {
      return;
    }
    if (descriptor.isRepeated()) {
      for (int i = 0; i < builder.getRepeatedFieldCount(descriptor); i++) {
        // Message values get a node over their own builder, so edits reach this message; other
        // values get a field node for index i.
        children.add(isMessage() ? new ProtobufMessageNode(this, builder.getRepeatedFieldBuilder(descriptor, i), "[" + i + "]") : new ProtobufFieldNode(this, builder, descriptor, i));
      }
    } else if (isMessage() && isSet()) {
      children.add(new ProtobufMessageNode(this, builder.getFieldBuilder(descriptor), descriptor.getMessageType().getName()));
    }
  }

  @Override
  protected void removeChild(final int child) {
    if (descriptor.isRepeated()) {
      // Builders cannot remove one value, so the others are set again.
      final List values = new ArrayList((List) builder.getField(descriptor));
      // With an int argument on a raw List, remove works by index, which matches the child index
      // because children are made in value order.
      values.remove(child);
      builder.setField(descriptor, values);
    } else {
      // A singular field has at most one child, so any index clears the whole field.
      builder.clearField(descriptor);
    }
  }

  @Override
  public String getType() {
    // Scalar types print in lower case, e.g. INT32 gives "int32".
    final String type = isMessage() ? descriptor.getMessageType().getName()
        : descriptor.getJavaType() == FieldDescriptor.JavaType.ENUM ? descriptor.getEnumType().getName() : descriptor.getType().name().toLowerCase();
    // The field shows "repeated int32" and each of its values "int32".
    return descriptor.isRepeated() && index < 0 ? "repeated " + type : type;
  }

  /**
   * A field that is not set shows its default after the marker "<default> ".
   */
  @Override
  public Object getValue() {
    // Messages and whole repeated fields show their contents as children instead.
    if (isMessage() || descriptor.isRepeated() && index < 0) {
      return null;
    } else if (index >= 0) {
      return print(builder.getRepeatedField(descriptor, index));
    }
    return isSet() ? print(builder.getField(descriptor)) : "<default> " + print(descriptor.getDefaultValue());
  }

  private String print(final Object value) {
    final StringBuilder text = new StringBuilder();
    try {
      // Quotes and escapes follow protobuf text format, so a string value comes out in quotes.
      ProtobufFields.PRINTER.printFieldValue(descriptor, value, text);
    } catch (IOException e) {
      // A StringBuilder does not throw
    }
    return text.toString();
  }

  /**
   * Sets the value from its protobuf text.
   */
  public void setValue(final Object value) throws EditorException {
    // The text is parsed as a one-field message of the containing type: value 5 for field id
    // parses "id: 5".
    final Message.Builder parsed = DynamicMessage.newBuilder(descriptor.getContainingType());
    try {
      TextFormat.merge(descriptor.getName() + ": " + value, parsed);
    } catch (TextFormat.ParseException e) {
      // On a parse error the builder is left as it was.
      throw new EditorException(e.getMessage());
    }
    if (index >= 0) {
      // The parsed message holds exactly one value, at index 0.
      builder.setRepeatedField(descriptor, index, parsed.getRepeatedField(descriptor, 0));
    } else {
      builder.setField(descriptor, parsed.getField(descriptor));
    }
    changed();
  }

  /**
   * Adds a value to a repeated field, or the message to a message field that has none.
   */
  public void addValue() {
    if (!descriptor.isRepeated()) {
      builder.getFieldBuilder(descriptor);
    } else {
      // Appended at the end, so the new value becomes the last child.
      builder.addRepeatedField(descriptor, newValue());
    }
    changed();
  }

  /**
   * What a new value of a repeated field starts as, since repeated fields have no default.
   */
  private Object newValue() {
    // DOUBLE is the only Java type left for the default case.
    switch (descriptor.getJavaType()) {
      case MESSAGE:
        return DynamicMessage.getDefaultInstance(descriptor.getMessageType());
      case ENUM:
        // The enum's first declared value.
        return descriptor.getEnumType().getValues().get(0);
      case STRING:
        return "";
      case BYTE_STRING:
        return ByteString.EMPTY;
      case BOOLEAN:
        return Boolean.FALSE;
      case INT:
        return Integer.valueOf(0);
      case LONG:
        return Long.valueOf(0);
      case FLOAT:
        return Float.valueOf(0);
      default:
        return Double.valueOf(0);
    }
  }

  public void clear() {
    // Clears every value of a repeated field at once.
    builder.clearField(descriptor);
    changed();
  }
}
