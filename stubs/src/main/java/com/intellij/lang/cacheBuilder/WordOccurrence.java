// Stand-in for the IDE platform: one word of a file found by a words scanner (text range and kind).
package com.intellij.lang.cacheBuilder;

public class WordOccurrence {
  public enum Kind { CODE, COMMENTS, LITERALS, FOREIGN_LANGUAGE }

  private CharSequence text;
  private int start;
  private int end;
  private Kind kind;

  public WordOccurrence(CharSequence text, int start, int end, Kind kind) {
    this.text = text;
    this.start = start;
    this.end = end;
    this.kind = kind;
  }

  public Kind getKind() { return kind; }
  public CharSequence getBaseText() { return text; }
  public int getStart() { return start; }
  public int getEnd() { return end; }

  public void init(CharSequence text, int start, int end, Kind kind) {
    this.text = text;
    this.start = start;
    this.end = end;
    this.kind = kind;
  }

  @Override public String toString() { return text.subSequence(start, end) + " " + kind; }
}
