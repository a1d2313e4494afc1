// Stand-in for the IDE platform: how speed search matches a typed pattern against an item's text.
package com.intellij.ui;

public class SpeedSearchComparator {
  private final boolean myShouldMatchFromTheBeginning;
  private final boolean myShouldMatchCamelCase;

  public SpeedSearchComparator(boolean shouldMatchFromTheBeginning, boolean shouldMatchCamelCase) {
    myShouldMatchFromTheBeginning = shouldMatchFromTheBeginning;
    myShouldMatchCamelCase = shouldMatchCamelCase;
  }

  /** Whether the text matches the pattern (case-insensitive; from the beginning where asked). */
  public boolean matchingFragments(String pattern, String text) {
    String p = pattern.toLowerCase();
    String t = text.toLowerCase();
    return myShouldMatchFromTheBeginning ? t.startsWith(p) : t.contains(p);
  }
}
