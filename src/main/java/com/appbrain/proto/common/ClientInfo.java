/*
 * Holds the app and user facts that other requests nest, as numbered fields filled through the
 * Builder and read back by getters once built. Fields 1 to 6 hold the package, language, locales,
 * age, gender and the child-directed flag. setInstallVector writes fields 7 to 10 in one call, and
 * setFlaggedCount writes field 11.
 */
package com.appbrain.proto.common;

import com.appbrain.message.GeneratedMessage;
import com.appbrain.message.MessageParser;

import java.util.List;

/**
 * What every request tells of the app and its user: package, language and locales, the user data
 * and child-directed flag the app set, and the install vector of the device.
 */
public final class ClientInfo extends GeneratedMessage {
  private static final MessageParser PARSER = parserOf(Builder.class);

  private ClientInfo(Builder builder) {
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

  public String getPackageName() {
    return getString(1);
  }

  public String getLanguage() {
    return getString(2);
  }

  public List getLocales() {
    return getStrings(3);
  }


  /**
   * The stored long is narrowed to int.
   */
  public int getUserAge() {
    return (int) getLong(4);
  }

  public String getUserGender() {
    return getString(5);
  }

  public boolean isChildDirected() {
    // Any nonzero stored number reads as true; zero reads as false.
    return getLong(6) != 0;
  }


  public int getInstallCount() {
    return (int) getLong(8);
  }



  public int getFlaggedCount() {
    return (int) getLong(11);
  }

  public static final class Builder extends GeneratedMessage.Builder {
    public Builder setPackageName(String packageName) {
      set(1, packageName);
      return this;
    }

    public Builder setLanguage(String language) {
      set(2, language);
      return this;
    }

    public Builder addLocale(String locale) {
      // Appends to the repeated field 3, so getLocales returns the locales in the order they were
      // added.
      add(3, locale);
      return this;
    }

    public Builder setUserAge(int age) {
      set(4, age);
      return this;
    }

    public Builder setUserGender(String gender) {
      set(5, gender);
      return this;
    }

    public Builder setChildDirected(boolean childDirected) {
      set(6, childDirected);
      return this;
    }

    /** The install vector: earliest install, install counts (all, 7 and 30 days), flagged. */
    public Builder setInstallVector(long earliestInstall, int count, int count7, int count30) {
      set(7, earliestInstall);
      set(8, count);
      set(9, count7);
      set(10, count30);
      // Fields 7 to 10 are set together, so a later call replaces all four at once.
      return this;
    }

    public Builder setFlaggedCount(int count) {
      set(11, count);
      return this;
    }

    @Override
    public GeneratedMessage build() {
      return new ClientInfo(this);
    }
  }
}
