/*
 * Carries a client info message in field 1 and an ad source number in field 2. The Builder stores
 * both, and build wraps the builder's fields in a new request. toBuilder copies the fields back
 * into a fresh Builder through fill.
 */
package com.appbrain.proto.ads;

import com.appbrain.message.GeneratedMessage;
import com.appbrain.message.MessageParser;
import com.appbrain.proto.common.ClientInfo;

/**
 * Asks for the offers of banner and list ads from one source.
 */
public final class BannerRequest extends GeneratedMessage {
  private static final MessageParser PARSER = parserOf(Builder.class);

  private BannerRequest(Builder builder) {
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

  public AdSource getSource() {
    // A stored number that matches no source reads back as null.
    return AdSource.forNumber(getLong(2));
  }

  public static final class Builder extends GeneratedMessage.Builder {
    public Builder setClientInfo(ClientInfo info) {
      set(1, info);
      return this;
    }

    public Builder setSource(AdSource source) {
      set(2, source.getNumber());
      return this;
    }

    @Override
    public GeneratedMessage build() {
      return new BannerRequest(this);
    }
  }
}
