/*
 * Carries an offer wall impression as numbered fields: client info (1), suggest param (2), package
 * names (3), installed count (4), visible app index (5), a closed flag (6) and the shown time (7).
 * Callers fill it through the Builder, which can also read back the suggest param and the visible
 * index before build. The built message has getters for fields 1 to 4 and 7.
 */
package com.appbrain.proto.ads;

import com.appbrain.message.GeneratedMessage;
import com.appbrain.message.MessageParser;
import com.appbrain.proto.common.ClientInfo;

import java.util.List;

/**
 * An offer wall impression: the offers shown, how many were already installed, how far the user
 * scrolled and for how long the wall was shown.
 */
public final class ImpressionRequest extends GeneratedMessage {
  private static final MessageParser PARSER = parserOf(Builder.class);

  private ImpressionRequest(Builder builder) {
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

  public String getSuggestParam() {
    return getString(2);
  }

  public List getPackages() {
    return getStrings(3);
  }

  public int getInstalledCount() {
    // The stored long is narrowed to int, so a value beyond the int range wraps.
    return (int) getLong(4);
  }


  public long getShownDuration() {
    return getLong(7);
  }

  public static final class Builder extends GeneratedMessage.Builder {
    public Builder setClientInfo(ClientInfo info) {
      set(1, info);
      return this;
    }

    public Builder setSuggestParam(String param) {
      set(2, param);
      return this;
    }

    /**
     * Lets a caller tell an unset suggest param from one set earlier on this builder.
     */
    public boolean hasSuggestParam() {
      return has(2);
    }

    public String getSuggestParam() {
      return getString(2);
    }

    public Builder addPackage(String packageName) {
      add(3, packageName);
      return this;
    }

    public Builder addAllPackages(List packages) {
      // Appends each element in list order to field 3, after any packages already added.
      for (Object packageName : packages) {
        add(3, packageName);
      }
      return this;
    }

    public Builder setInstalledCount(int count) {
      set(4, count);
      return this;
    }

    public boolean hasVisibleAppIndex() {
      return has(5);
    }

    public int getVisibleAppIndex() {
      return (int) getLong(5);
    }

    public Builder setVisibleAppIndex(int index) {
      set(5, index);
      return this;
    }

    /**
     * Only ever sets field 6 to true; no call in this builder clears it.
     */
    public Builder markClosed() {
      set(6, true);
      return this;
    }

    public Builder setShownDuration(long millis) {
      set(7, millis);
      return this;
    }

    @Override
    public GeneratedMessage build() {
      return new ImpressionRequest(this);
    }
  }
}
