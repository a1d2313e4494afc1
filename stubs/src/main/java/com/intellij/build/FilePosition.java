// Stand-in for the IDE platform: a place in a file (0-based line and column) that a build message points at.
package com.intellij.build;

import java.io.File;

public class FilePosition {
  private final File myFile;
  private final int myStartLine;
  private final int myStartColumn;

  public FilePosition(File file, int line, int column) {
    myFile = file;
    myStartLine = line;
    myStartColumn = column;
  }

  public File getFile() {
    return myFile;
  }

  public int getStartLine() {
    return myStartLine;
  }

  public int getStartColumn() {
    return myStartColumn;
  }
}
