/*
 * Wraps SessionStats, a message of three long fields: session start in field 1, session duration
 * in field 2 and total session time in field 3. The Builder sets them, and the built message reads
 * each one back with the matching getter. UpdateRequest nests it as its field 2.
 */
package com.appbrain.protocol;

import com.appbrain.message.GeneratedMessage;
import com.appbrain.message.MessageParser;

/**
 * Usage statistics sent with the update request.
 */
public final class StatsProtos {
  private StatsProtos() {
  }

  /** The current session's start and foreground time, and the foreground time of all sessions. */
  public static final class SessionStats extends GeneratedMessage {
    /**
     * The parser that UpdateRequest uses to read its nested stats.
     */
    private static final MessageParser PARSER = parserOf(Builder.class);

    private SessionStats(Builder builder) {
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

    /**
     * Reads field 1 as setSessionStart wrote it, with no conversion.
     */
    public long getSessionStart() {
      return getLong(1);
    }

    public long getSessionDuration() {
      return getLong(2);
    }

    public long getTotalSessionTime() {
      return getLong(3);
    }

    public static final class Builder extends GeneratedMessage.Builder {
      public Builder setSessionStart(long millis) {
        set(1, millis);
        return this;
      }

      public Builder setSessionDuration(long millis) {
        set(2, millis);
        return this;
      }

      public Builder setTotalSessionTime(long millis) {
        set(3, millis);
        return this;
      }

      @Override
      public GeneratedMessage build() {
        return new SessionStats(this);
      }
    }
  }
}
