// Stand-in for the IDE platform: the spaces and line feeds the formatter puts between two blocks.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

public abstract class Spacing {
  public abstract int getMinSpaces();

  public abstract int getMaxSpaces();

  public abstract int getMinLineFeeds();

  public abstract boolean shouldKeepLineFeeds();

  public abstract int getKeepBlankLines();

  public static Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
    return new SpacingImpl(minSpaces, maxSpaces, minLineFeeds, false, false, keepLineBreaks, keepBlankLines, false, 0);
  }

  public static Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines, int prefLineFeeds) {
    return new SpacingImpl(minSpaces, maxSpaces, minLineFeeds, false, false, keepLineBreaks, keepBlankLines, false, prefLineFeeds);
  }

}
