/*
 * Builds the start-up update request from two nested messages: client info in field 1 and session
 * stats in field 2. The Builder stores the messages as given, and each getter parses its nested
 * field with that message's own parser.
 */
package com.appbrain.protocol.update;

import com.appbrain.message.GeneratedMessage;
import com.appbrain.message.MessageParser;
import com.appbrain.proto.common.ClientInfo;
import com.appbrain.protocol.StatsProtos;

/**
 * Asks for the settings and trigger rules at start-up, telling the session stats.
 */
public final class UpdateRequest extends GeneratedMessage {
  private static final MessageParser PARSER = parserOf(Builder.class);

  private UpdateRequest(Builder builder) {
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

  public ClientInfo getClientInfo() {
    return (ClientInfo) getMessage(1, ClientInfo.parser());
  }

  public StatsProtos.SessionStats getSessionStats() {
    // The stats come back parsed with SessionStats' own parser, so the cast matches what
    // setSessionStats stored.
    return (StatsProtos.SessionStats) getMessage(2, StatsProtos.SessionStats.parser());
  }

  public static final class Builder extends GeneratedMessage.Builder {
    public Builder setClientInfo(ClientInfo info) {
      set(1, info);
      return this;
    }

    public Builder setSessionStats(StatsProtos.SessionStats stats) {
      set(2, stats);
      return this;
    }

    @Override
    public GeneratedMessage build() {
      return new UpdateRequest(this);
    }
  }
}
