package com.appbrain.message;

/**
 * Turns the wire bytes of one message type into a message.
 */
public interface MessageParser {
  /**
   * The message comes back as Object, and callers cast it to the type they expect.
   */
  Object parse(byte[] data) throws MessageParseException;
}
