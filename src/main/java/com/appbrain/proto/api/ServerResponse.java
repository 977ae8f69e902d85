/*
 * Carries settings as two parallel repeated string fields, keys in field 1 and values in field 2;
 * getSettings joins them into a map through getStringMap.
 */
package com.appbrain.proto.api;

import com.appbrain.message.GeneratedMessage;
import com.appbrain.message.MessageParser;

import java.util.Map;

/**
 * The server's answer to an impression or an event: settings as keys and values.
 */
public final class ServerResponse extends GeneratedMessage {
  private static final MessageParser PARSER = parserOf(Builder.class);

  private ServerResponse(Builder builder) {
    super(builder);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static MessageParser parser() {
    return PARSER;
  }

  @Override
  public Builder toBuilder() {
    return (Builder) fill(new Builder());
  }

  public Map getSettings() {
    return getStringMap(1, 2);
  }

  public static final class Builder extends GeneratedMessage.Builder {
    public Builder putSetting(String key, String value) {
      // The key and value are appended together, so the nth key and the nth value stay in step.
      add(1, key);
      add(2, value);
      return this;
    }

    @Override
    public GeneratedMessage build() {
      return new ServerResponse(this);
    }
  }
}
