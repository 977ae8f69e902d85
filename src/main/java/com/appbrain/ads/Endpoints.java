package com.appbrain.ads;

/**
 * Addresses of the ad server.
 */
final class Endpoints {
  /**
   * The ad server, from the system property ads.server.url; this machine by default, so that a
   * run that sets nothing talks to no outside host.
   */
  static final String AD_SERVER = System.getProperty("ads.server.url", "http://127.0.0.1:8080");

  private Endpoints() {
  }
}
