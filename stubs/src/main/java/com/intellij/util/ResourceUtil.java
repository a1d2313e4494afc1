// Stand-in for the IDE platform: reading bundled resources.
package com.intellij.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ResourceUtil {
  private ResourceUtil() {
  }

  /** The whole stream read as UTF-8 text. */
  public static String loadText(InputStream in) throws IOException {
    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
  }
}
