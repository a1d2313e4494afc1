// Stand-in for the IDE platform's coverage data: one line with code and how often it ran.
package com.intellij.rt.coverage.data;

public class LineData {
  private final int myLineNumber;
  private int myHits;

  public LineData(int line, String methodSignature) {
    myLineNumber = line;
  }

  public int getLineNumber() {
    return myLineNumber;
  }

  public int getHits() {
    return myHits;
  }

  public void setHits(int hits) {
    myHits = hits;
  }
}
