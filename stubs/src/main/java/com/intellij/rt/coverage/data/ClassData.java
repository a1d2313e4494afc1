// Stand-in for the IDE platform's coverage data: one measured class or source file, its lines indexed by line number.
package com.intellij.rt.coverage.data;

public class ClassData {
  private final String myName;
  private LineData[] myLines = new LineData[0];

  public ClassData(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  /** Index i holds line i (1-based), null where the line has no code. */
  public Object[] getLines() {
    return myLines;
  }

  public void setLines(LineData[] lines) {
    myLines = lines;
  }
}
