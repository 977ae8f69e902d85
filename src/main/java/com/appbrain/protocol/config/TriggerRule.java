package com.appbrain.protocol.config;

import com.appbrain.message.GeneratedMessage;
import com.appbrain.message.MessageParser;

/**
 * A rule of the dashboard for showing an interstitial on an event, with its timing.
 */
public final class TriggerRule extends GeneratedMessage {
  private static final MessageParser PARSER = parserOf(Builder.class);

  /** The event a rule fires on; sent by number. */
  public enum Type {
    /**
     * The type is sent as its ordinal, so new constants must only be added at the end.
     */
    USER_COMEBACK
  }

  /** How long the event must have lasted before the rule fires. */
  public static final class Timing {
    private final long minimumMillis;

    Timing(long minimumMillis) {
      this.minimumMillis = minimumMillis;
    }

    public long getMinimumMillis() {
      return minimumMillis;
    }
  }

  private TriggerRule(Builder builder) {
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

  public Type getType() {
    // A number that is negative or not below the count of constants throws
    // ArrayIndexOutOfBoundsException.
    return Type.values()[(int) getLong(1)];
  }

  public Timing getTiming() {
    // A new Timing on every call, wrapping field 2.
    return new Timing(getLong(2));
  }

  public static final class Builder extends GeneratedMessage.Builder {
    public Builder setType(Type type) {
      set(1, type.ordinal());
      return this;
    }

    public Builder setMinimumMillis(long millis) {
      set(2, millis);
      return this;
    }

    @Override
    public GeneratedMessage build() {
      return new TriggerRule(this);
    }
  }
}
