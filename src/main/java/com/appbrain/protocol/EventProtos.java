/*
 * Defines the event kinds and the AppEvent message sent for each app event. An event carries
 * client info, a name, its type as the enum's number, two times in milliseconds, a package, a
 * class name and an important flag, in fields 1 to 8. The built message reads back the client
 * info, name, type and package.
 */
package com.appbrain.protocol;

import com.appbrain.message.GeneratedMessage;
import com.appbrain.message.MessageParser;
import com.appbrain.proto.common.ClientInfo;

/**
 * App events sent to the server.
 */
public final class EventProtos {
  private EventProtos() {
  }

  /** Kinds of app event; sent by number. */
  public enum EventType {
    CLICK(1),
    INVALID_URL(2),
    VALID_URL(3),
    FINAL_CHECK(4);

    private final int number;

    EventType(int number) {
      this.number = number;
    }

    /**
     * Package-private and reached through getType; a number that no constant has yields null.
     */
    static EventType forNumber(long number) {
      for (EventType type : values()) {
        if (type.number == number) {
          return type;
        }
      }
      return null;
    }
  }

  /** One recorded event: what happened, when, and for which package and class. */
  public static final class AppEvent extends GeneratedMessage {
    /**
     * The shared parser, which is also used to read events back from stored lists.
     */
    private static final MessageParser PARSER = parserOf(Builder.class);

    private AppEvent(Builder builder) {
      super(builder);
    }

    public static Builder builder() {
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

    public String getName() {
      return getString(2);
    }

    public EventType getType() {
      return EventType.forNumber(getLong(3));
    }

    public String getPackageName() {
      return getString(6);
    }


    public static final class Builder extends GeneratedMessage.Builder {
      public Builder setClientInfo(ClientInfo info) {
        set(1, info);
        return this;
      }

      public Builder setName(String name) {
        set(2, name);
        return this;
      }

      public Builder setType(EventType type) {
        set(3, type.number);
        return this;
      }

      public Builder setElapsedRealtime(long millis) {
        set(4, millis);
        return this;
      }

      public Builder setTimestamp(long millis) {
        set(5, millis);
        return this;
      }

      public Builder setPackageName(String packageName) {
        set(6, packageName);
        return this;
      }

      public Builder setClassName(String className) {
        set(7, className);
        return this;
      }

      /**
       * Only sets field 8 to true; this builder has no call that clears it.
       */
      public Builder setImportant() {
        set(8, true);
        return this;
      }

      @Override
      public GeneratedMessage build() {
        return new AppEvent(this);
      }
    }
  }
}
