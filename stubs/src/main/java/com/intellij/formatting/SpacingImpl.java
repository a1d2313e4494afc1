// Stand-in for the IDE platform: the plain spacing (counts of spaces, line feeds, kept blank lines).
package com.intellij.formatting;

public class SpacingImpl extends Spacing {
  private final int minSpaces;
  private final int maxSpaces;
  private final int minLineFeeds;
  private final boolean readOnly;
  private final boolean safe;
  private final boolean keepLineBreaks;
  private final int keepBlankLines;
  private final int prefLineFeeds;

  /**
   * keepFirstColumn is dropped here, unlike the platform's spacing, which stores it and reports it
   * from isKeepFirstColumn.
   */
  public SpacingImpl(int minSpaces, int maxSpaces, int minLineFeeds, boolean isReadOnly, boolean safe, boolean shouldKeepLineBreaks,
                     int keepBlankLines, boolean keepFirstColumn, int prefLineFeeds) {
    this.minSpaces = minSpaces;
    this.maxSpaces = Math.max(minSpaces, maxSpaces);
    this.minLineFeeds = minLineFeeds;
    this.readOnly = isReadOnly;
    this.safe = safe;
    this.keepLineBreaks = shouldKeepLineBreaks;
    this.keepBlankLines = keepBlankLines;
    this.prefLineFeeds = prefLineFeeds;
  }

  @Override public int getMinSpaces() { return minSpaces; }
  @Override public int getMaxSpaces() { return maxSpaces; }
  @Override public int getMinLineFeeds() { return minLineFeeds; }
  @Override public boolean shouldKeepLineFeeds() { return keepLineBreaks; }
  @Override public int getKeepBlankLines() { return keepBlankLines; }
  public int getPrefLineFeeds() { return prefLineFeeds; }
  public boolean isReadOnly() { return readOnly; }
  public boolean isSafe() { return safe; }

  @Override
  public String toString() {
    return "<Spacing: minSpaces=" + minSpaces + " maxSpaces=" + maxSpaces + " minLineFeeds=" + minLineFeeds + ">";
  }
}
