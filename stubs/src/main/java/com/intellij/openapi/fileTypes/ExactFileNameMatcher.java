// Stand-in for the IDE platform: matches one file name exactly.
package com.intellij.openapi.fileTypes;

/**
 * Accepts one file name exactly, case-insensitively when asked.
 */
public class ExactFileNameMatcher implements FileNameMatcher {
  private final String myFileName;
  private final boolean myIgnoreCase;

  public ExactFileNameMatcher(String fileName) {
    this(fileName, false);
  }

  public ExactFileNameMatcher(String fileName, boolean ignoreCase) {
    myFileName = fileName;
    myIgnoreCase = ignoreCase;
  }

  public String getFileName() {
    return myFileName;
  }

  @Override
  public boolean acceptsCharSequence(CharSequence fileName) {
    return myIgnoreCase ? myFileName.equalsIgnoreCase(fileName.toString()) : myFileName.contentEquals(fileName);
  }

  @Override
  public String toString() {
    return myFileName;
  }
}
