package com.appbrain.message;

import java.io.IOException;

/**
 * Bytes that are not a message. An IOException, so that callers reading a stream catch both.
 */
public class MessageParseException extends IOException {
  /**
   * Only the message text is kept, with no cause attached.
   */
  public MessageParseException(String message) {
    super(message);
  }
}
