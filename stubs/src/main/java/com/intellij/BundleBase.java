// Stand-in for the IDE platform: message helpers (mnemonic markers in texts).
package com.intellij;

public final class BundleBase {
  private BundleBase() {
  }

  /** The text without its mnemonic marker ('&' before the mnemonic letter; "&&" stands for '&'). */
  public static String replaceMnemonicAmpersand(String text) {
    if (text == null || text.indexOf('&') < 0) return text;
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '&') {
        if (i + 1 < text.length() && text.charAt(i + 1) == '&') { result.append('&'); i++; }
        continue;
      }
      result.append(c);
    }
    return result.toString();
  }
}
