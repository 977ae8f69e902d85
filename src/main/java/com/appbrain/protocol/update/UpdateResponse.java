/*
 * Holds settings as parallel key and value fields 1 and 2, and the trigger rules as repeated
 * nested messages in field 3. It has no shared parser; parse fills a new Builder from the bytes
 * and builds it.
 */
package com.appbrain.protocol.update;

import com.appbrain.message.GeneratedMessage;
import com.appbrain.message.MessageParseException;
import com.appbrain.protocol.config.TriggerRule;

import java.util.List;
import java.util.Map;

/**
 * The update: settings as keys and values, and the dashboard's trigger rules.
 */
public final class UpdateResponse extends GeneratedMessage {
  private UpdateResponse(Builder builder) {
    super(builder);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static UpdateResponse parse(byte[] data) throws MessageParseException {
    // A MessageParseException raised while reading the bytes passes to the caller.
    return (UpdateResponse) new Builder().mergeFrom(data).build();
  }

  @Override
  public Builder toBuilder() {
    return (Builder) fill(new Builder());
  }

  public Map getSettings() {
    return getStringMap(1, 2);
  }

  public List getTriggerRules() {
    // Each element is parsed with TriggerRule's parser, so the list holds TriggerRule objects in
    // the order they were added.
    return getMessages(3, TriggerRule.parser());
  }

  public static final class Builder extends GeneratedMessage.Builder {
    public Builder putSetting(String key, String value) {
      add(1, key);
      add(2, value);
      return this;
    }

    public Builder addTriggerRule(TriggerRule rule) {
      add(3, rule);
      return this;
    }

    @Override
    public GeneratedMessage build() {
      return new UpdateResponse(this);
    }
  }
}
