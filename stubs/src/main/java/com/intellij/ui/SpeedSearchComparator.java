// Stand-in for the IDE platform: how speed search matches its typed text (from the start only, case-sensitively).
package com.intellij.ui;

public class SpeedSearchComparator {
  private final boolean myShouldMatchFromTheBeginning;
  private final boolean myShouldMatchCamelCase;

  public SpeedSearchComparator(boolean shouldMatchFromTheBeginning, boolean shouldMatchCamelCase) {
    myShouldMatchFromTheBeginning = shouldMatchFromTheBeginning;
    myShouldMatchCamelCase = shouldMatchCamelCase;
  }

  /** The typed text matches the text (at its start, or anywhere, ignoring case). */
  public boolean matchingFragments(String pattern, String text) {
    return myShouldMatchFromTheBeginning ? text.toLowerCase().startsWith(pattern.toLowerCase())
                                         : text.toLowerCase().contains(pattern.toLowerCase());
  }
}
