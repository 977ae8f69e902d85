package com.appbrain.util;

/**
 * Addresses of server images at the size they are shown.
 */
public final class ImageUrls {
  public enum Dimension {
    WIDTH, HEIGHT
  }

  private ImageUrls() {
  }

  /** Asks the server for the image scaled to the given size; an empty address stays empty. */
  public static String resize(String url, int size, Dimension dimension) {
    if (url == null || url.isEmpty()) {
      return "";
    }
    String param = dimension == Dimension.HEIGHT ? "h=" : "w=";
    // "a.png" with width 64 gives "a.png?w=64"; "a.png?x=1" gives "a.png?x=1&w=64".
    return url + (url.contains("?") ? "&" : "?") + param + size;
  }
}
