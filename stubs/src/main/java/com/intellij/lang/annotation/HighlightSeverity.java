// Stand-in for the IDE platform: the severity of a highlighted problem (ordered by value).
package com.intellij.lang.annotation;

public class HighlightSeverity implements Comparable<HighlightSeverity> {
  public final String myName;
  public final int myVal;

  public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION", 10);
  public static final HighlightSeverity TEXT_ATTRIBUTES = new HighlightSeverity("TEXT ATTRIBUTES", 50);
  public static final HighlightSeverity GENERIC_SERVER_ERROR_OR_WARNING = new HighlightSeverity("SERVER PROBLEM", 100);
  public static final HighlightSeverity INFO = new HighlightSeverity("INFO", 150);
  public static final HighlightSeverity WEAK_WARNING = new HighlightSeverity("WEAK WARNING", 200);
  public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING", 300);
  public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR", 400);

  public HighlightSeverity(String name, int value) {
    myName = name;
    myVal = value;
  }

  public String getName() { return myName; }
  /**
   * Gives the internal name; the platform's own built-in severities give a localized display name
   * here instead.
   */
  public String getDisplayName() { return myName; }

  @Override public int compareTo(HighlightSeverity o) { return Integer.compare(myVal, o.myVal); }
  @Override public boolean equals(Object o) { return o instanceof HighlightSeverity && ((HighlightSeverity)o).myName.equals(myName); }
  @Override public int hashCode() { return myName.hashCode(); }
  @Override public String toString() { return myName; }
}
