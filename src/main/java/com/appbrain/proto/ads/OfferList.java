/*
 * Holds the server's offers as two parallel repeated string fields, packages in field 2 and offer
 * data in field 3, plus a suggest param in field 1. parseFrom reads a whole stream into memory and
 * hands the bytes to the shared parser. The index getters then read each list by position.
 */
package com.appbrain.proto.ads;

import com.appbrain.message.GeneratedMessage;
import com.appbrain.message.MessageParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Offers of the server: a suggest param for tracking, and per offer its package and its data,
 * one JSON object each.
 */
public final class OfferList extends GeneratedMessage {
  private static final MessageParser PARSER = parserOf(Builder.class);

  private OfferList(Builder builder) {
    super(builder);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static MessageParser parser() {
    return PARSER;
  }

  public static OfferList parseFrom(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int n;
    // read returns -1 at the end of the stream and otherwise blocks until at least one byte
    // arrives, so the loop ends only at the end of the stream; the stream is not closed here.
    while ((n = in.read(buffer)) > 0) {
      bytes.write(buffer, 0, n);
    }
    return (OfferList) PARSER.parse(bytes.toByteArray());
  }

  @Override
  public Builder toBuilder() {
    return (Builder) fill(new Builder());
  }

  public String getSuggestParam() {
    return getString(1);
  }

  public int getPackageCount() {
    return getStrings(2).size();
  }

  public String getPackage(int index) {
    return (String) getStrings(2).get(index);
  }

  public int getOfferDataCount() {
    return getStrings(3).size();
  }

  public String getOfferData(int index) {
    return (String) getStrings(3).get(index);
  }

  public static final class Builder extends GeneratedMessage.Builder {
    public Builder setSuggestParam(String param) {
      set(1, param);
      return this;
    }

    /** Adds one offer: its package and its JSON data. */
    public Builder addOffer(String packageName, String offerData) {
      // Adding both strings in one call keeps index i of the packages paired with index i of the
      // offer data.
      add(2, packageName);
      add(3, offerData);
      return this;
    }

    @Override
    public GeneratedMessage build() {
      return new OfferList(this);
    }
  }
}
