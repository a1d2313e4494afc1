// Stand-in for the IDE platform: URI helpers.
package com.intellij.util;

import com.intellij.openapi.util.Couple;

public final class UriUtil {
  private UriUtil() {
  }

  /** ("scheme", "rest") of "scheme://rest"; ("", url) when there is no scheme. */
  public static Couple<String> splitScheme(String url) {
    int i = url.indexOf("://");
    return i < 0 ? Couple.of("", url) : Couple.of(url.substring(0, i), url.substring(i + 3));
  }

}
