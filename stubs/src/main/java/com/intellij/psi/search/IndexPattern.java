// Stand-in for the IDE platform: a TODO pattern (a regular expression searched in comments).
package com.intellij.psi.search;

import java.util.regex.Pattern;

public class IndexPattern {
  private final String myPatternString;
  private final Pattern myPattern;

  public IndexPattern(String patternString, boolean caseSensitive) {
    myPatternString = patternString;
    myPattern = Pattern.compile(patternString, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
  }

  public String getPatternString() {
    return myPatternString;
  }

  public Pattern getPattern() {
    return myPattern;
  }

  /** The TODO patterns the platform has by default (TODO and FIXME, any case, up to the end of the line). */
  public static final IndexPattern[] DEFAULT_PATTERNS = {new IndexPattern("\\btodo\\b.*", false), new IndexPattern("\\bfixme\\b.*", false)};

  @Override
  public String toString() {
    return myPatternString;
  }
}
