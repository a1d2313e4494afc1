// Stand-in for the IDE platform: hands out string builders (a fresh one each time).
package com.intellij.util;

public final class StringBuilderSpinAllocator {
  private StringBuilderSpinAllocator() {}

  public static StringBuilder alloc() {
    return new StringBuilder();
  }

  public static void dispose(StringBuilder instance) {
    instance.setLength(0);
  }
}
