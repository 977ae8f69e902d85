package com.appbrain.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of every message: fields by number, written and read in protobuf wire format. Each field
 * keeps a list of values, so a repeated field and a singular one are read the same way and the
 * last value of a singular field wins, as in protobuf. A value is a Long (varint: numbers, flags
 * and enums) or a byte[] (length-delimited: strings and nested messages).
 */
public abstract class GeneratedMessage {
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  /**
   * A TreeMap, so toByteArray writes the fields in ascending field-number order.
   */
  private final TreeMap fields;

  protected GeneratedMessage(Builder builder) {
    // The lists are copied, so values added to the builder after build do not reach this message.
    // The byte[] values themselves are shared.
    fields = copy(builder.fields);
  }

  public abstract Builder toBuilder();

  /** A parser that reads into a new builder of the given message type's builder class. */
  protected static MessageParser parserOf(final Class builderClass) {
    return new MessageParser() {
      @Override
      public Object parse(byte[] data) throws MessageParseException {
        try {
          // builderClass needs an accessible no-argument constructor. Without one, the parse fails
          // with IllegalStateException, not MessageParseException.
          return ((Builder) builderClass.newInstance()).mergeFrom(data).build();
        } catch (InstantiationException | IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    };
  }

  /** Hands the fields of this message to a new builder of its type. */
  protected final Builder fill(Builder builder) {
    // Replaces any field of the same number already in the builder and keeps the others.
    builder.fields.putAll(copy(fields));
    return builder;
  }

  public final byte[] toByteArray() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    CodedOutputStream out = CodedOutputStream.newInstance(bytes);
    try {
      for (Object o : fields.entrySet()) {
        Map.Entry entry = (Map.Entry) o;
        int number = (Integer) entry.getKey();
        for (Object value : (List) entry.getValue()) {
          if (value instanceof Long) {
            // Every varint is written as int64, so -1 takes 10 bytes.
            out.writeInt64(number, (Long) value);
          } else {
            // Anything that is not a Long must be a byte[]; any other stored object fails this
            // cast.
            out.writeByteArray(number, (byte[]) value);
          }
        }
      }
      // CodedOutputStream buffers its writes, so without flush the last bytes would be missing.
      out.flush();
    } catch (IOException e) {
      // Writing to memory does not fail in practice; the IOException is only declared.
      throw new IllegalStateException(e);
    }
    return bytes.toByteArray();
  }

  protected final boolean has(int number) {
    return fields.containsKey(number);
  }

  protected final long getLong(int number) {
    // An absent field reads 0, and the last value wins: values 3 then 7 read 7. A field that
    // arrived as bytes throws ClassCastException here.
    return has(number) ? (Long) last(fields, number) : 0L;
  }

  protected final String getString(int number) {
    // An absent field reads as an empty string, so absent and empty look the same.
    return has(number) ? new String((byte[]) last(fields, number), UTF_8) : "";
  }

  protected final List getStrings(int number) {
    List result = new ArrayList();
    for (Object value : values(fields, number)) {
      result.add(new String((byte[]) value, UTF_8));
    }
    return result;
  }

  /** Nested messages of a field, each parsed with the given parser. */
  protected final List getMessages(int number, MessageParser parser) {
    List result = new ArrayList();
    for (Object value : values(fields, number)) {
      try {
        // A parse error becomes an unchecked IllegalStateException.
        result.add(parser.parse((byte[]) value));
      } catch (MessageParseException e) {
        throw new IllegalStateException(e);
      }
    }
    return result;
  }

  protected final Object getMessage(int number, MessageParser parser) {
    List messages = getMessages(number, parser);
    // Every value is parsed, but only the last one is returned. An absent field gives null.
    return messages.isEmpty() ? null : messages.get(messages.size() - 1);
  }

  /** Settings sent as two parallel repeated string fields, keys and values. */
  protected final Map getStringMap(int keyNumber, int valueNumber) {
    Map result = new java.util.LinkedHashMap();
    List keys = getStrings(keyNumber);
    List values = getStrings(valueNumber);
    // Pairs up to the shorter list: keys a, b, c with values 1, 2 give {a=1, b=2}. A repeated key
    // keeps its first position and takes its last value.
    for (int i = 0; i < Math.min(keys.size(), values.size()); i++) {
      result.put(keys.get(i), values.get(i));
    }
    return result;
  }

  @Override
  public String toString() {
    // Shows only the field numbers, for example "Name[1, 3]", never the values.
    return getClass().getSimpleName() + fields.keySet();
  }

  private static Object last(TreeMap fields, int number) {
    List list = (List) fields.get(number);
    // Callers check has first. A present field always holds at least one value, because add always
    // appends one.
    return list.get(list.size() - 1);
  }

  private static List values(TreeMap fields, int number) {
    List list = (List) fields.get(number);
    // An absent field gives an empty, unmodifiable list.
    return list == null ? Collections.emptyList() : list;
  }

  private static TreeMap copy(TreeMap fields) {
    TreeMap result = new TreeMap();
    for (Object o : fields.entrySet()) {
      Map.Entry entry = (Map.Entry) o;
      result.put(entry.getKey(), new ArrayList((List) entry.getValue()));
    }
    return result;
  }

  /** Collects field values; each message type adds its typed setters. */
  public abstract static class Builder {
    private final TreeMap fields = new TreeMap();

    public abstract GeneratedMessage build();

    protected final void set(int number, Object value) {
      // Drops all earlier values, so the field reads as a singular one.
      fields.remove(number);
      add(number, value);
    }

    /**
     * Appends to a repeated field. Strings, flags, ints and messages are stored in wire form; a
     * byte[] is already in it.
     */
    protected final void add(int number, Object value) {
      Object stored = value;
      // The order matters only in that Boolean is not a Number: true becomes 1, false becomes 0.
      if (value instanceof String) {
        stored = ((String) value).getBytes(UTF_8);
      } else if (value instanceof GeneratedMessage) {
        stored = ((GeneratedMessage) value).toByteArray();
      } else if (value instanceof Boolean) {
        stored = (Boolean) value ? 1L : 0L;
      } else if (value instanceof Number) {
        stored = ((Number) value).longValue();
      }
      List list = (List) fields.get(number);
      if (list == null) {
        list = new ArrayList();
        fields.put(number, list);
      }
      list.add(stored);
    }

    protected final boolean has(int number) {
      return fields.containsKey(number);
    }

    protected final long getLong(int number) {
      return has(number) ? (Long) last(fields, number) : 0L;
    }

    protected final String getString(int number) {
      return has(number) ? new String((byte[]) last(fields, number), UTF_8) : "";
    }

    /** Reads wire format into this builder; unknown wire types fail the parse. */
    public final Builder mergeFrom(byte[] data) throws MessageParseException {
      try {
        CodedInputStream in = CodedInputStream.newInstance(data);
        int tag;
        // readTag gives 0 at the end of the data.
        while ((tag = in.readTag()) != 0) {
          int number = WireFormat.getTagFieldNumber(tag);
          switch (WireFormat.getTagWireType(tag)) {
            case WireFormat.WIRETYPE_VARINT:
              add(number, in.readInt64());
              break;
            case WireFormat.WIRETYPE_LENGTH_DELIMITED:
              // Nested messages stay raw bytes until a getter parses them.
              add(number, in.readByteArray());
              break;
            // Only varint and length-delimited fields are read; fixed32, fixed64 and groups fail
            // the parse.
            default:
              throw new MessageParseException("Unexpected wire type in tag " + tag);
          }
        }
      } catch (MessageParseException e) {
        throw e;
      } catch (IOException e) {
        throw new MessageParseException(e.getMessage());
      }
      return this;
    }
  }
}
