package com.appbrain.ads;

/**
 * Texts the library shows, by index and language.
 */
final class LabelText {
  /** Per index, pairs of language and text; the first pair, English, is the fallback. */
  private static final String[][][] LABELS = new String[5][][];

  static {
    // The offer wall button.
    LABELS[4] = new String[][] {{"en", "More apps"}, {"de", "Mehr Apps"},
        {"fr", "Plus d'applis"}, {"es", "Más apps"}, {"nl", "Meer apps"}};
  }

  private LabelText() {
  }

  /**
   * The language must match exactly and is case-sensitive: "de" matches, "de-DE" does not. No
   * match gives the first pair's text.
   */
  static String get(int index, String language) {
    String[][] texts = LABELS[index];
    for (String[] text : texts) {
      if (text[0].equals(language)) {
        return text[1];
      }
    }
    return texts[0][1];
  }
}
