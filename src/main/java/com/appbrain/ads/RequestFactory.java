/*
 * Builds the outgoing request in three steps. buildRequest copies the message into its builder and
 * lets the subclass's mergeBuilder put in a client info made fresh for this call. It then wraps
 * the serialized bytes with the address. The client info carries the package, language,
 * child-directed flag, locales, any user age and gender from UserSettings, and the stored install
 * vector.
 */
package com.appbrain.ads;

import android.content.Context;
import android.os.LocaleList;

import com.appbrain.AppBrainUserData;
import com.appbrain.message.GeneratedMessage;
import com.appbrain.proto.common.ClientInfo;
import com.appbrain.rpc.model.RpcMessage;
import com.appbrain.util.AppInfo;
import com.appbrain.util.SdkContext;

import java.util.List;

/**
 * Builds requests: merges the client info into each message and wraps it for its address.
 */
public abstract class RequestFactory {
  /** Locales to send; null sends the device's. */
  private final List locales;

  /**
   * With no list given, each request sends the device's configured locales.
   */
  public RequestFactory() {
    this(null);
  }

  public RequestFactory(List locales) {
    this.locales = locales;
  }

  /** Puts the client info into the builder of the message being sent. */
  public abstract void mergeBuilder(GeneratedMessage.Builder builder, ClientInfo clientInfo);

  public final RpcMessage.Request buildRequest(GeneratedMessage message, String url) {
    GeneratedMessage.Builder builder = message.toBuilder();
    // The client info is rebuilt on every call, so user data or locale changes show up in the next
    // request.
    mergeBuilder(builder, clientInfo());
    return new RpcMessage.Request(url, builder.build().toByteArray());
  }

  private ClientInfo clientInfo() {
    Context context = SdkContext.get().getContext();
    ClientInfo.Builder info = ClientInfo.newBuilder()
        .setPackageName(context.getPackageName())
        .setLanguage(AppInfo.getInstance().getLanguage())
        .setChildDirected(UserSettings.isChildDirected());
    if (locales != null) {
      for (Object locale : locales) {
        // A given list is sent through each element's toString; the device list below uses
        // language tags instead.
        info.addLocale(locale.toString());
      }
    } else {
      LocaleList deviceLocales = context.getResources().getConfiguration().getLocales();
      for (int i = 0; i < deviceLocales.size(); i++) {
        info.addLocale(deviceLocales.get(i).toLanguageTag());
      }
    }
    AppBrainUserData userData = UserSettings.getUserData();
    if (userData != null) {
      // An age of zero or less leaves the field unset rather than sending 0.
      if (userData.getAge() > 0) {
        info.setUserAge(userData.getAge());
      }
      if (userData.getGender() != null) {
        // The gender goes out as its enum constant's name.
        info.setUserGender(userData.getGender().name());
      }
    }
    InstallVectorPrefs.VectorData vector =
        (InstallVectorPrefs.VectorData) InstallVectorPrefs.getInstance().getValue();
    info.setInstallVector(vector.getEarliestInstall(), vector.getInstallCount(),
        vector.getInstallCount7(), vector.getInstallCount30());
    // Only the first flag value is sent; an empty flags array leaves the flagged count unset.
    if (vector.getFlags().length > 0) {
      info.setFlaggedCount(vector.getFlags()[0]);
    }
    return (ClientInfo) info.build();
  }
}
