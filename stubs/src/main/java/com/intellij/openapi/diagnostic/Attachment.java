// Stand-in for the IDE platform: a piece of text sent along with an error report.
package com.intellij.openapi.diagnostic;

public class Attachment {
  public static final Attachment[] EMPTY_ARRAY = new Attachment[0];

  private final String myPath;
  private final String myContent;

  public Attachment(String path, String content) {
    myPath = path;
    myContent = content;
  }

  public String getPath() {
    return myPath;
  }

  /** The attachment's name: the last part of its path. */
  public String getName() {
    int i = myPath.lastIndexOf('/');
    return i < 0 ? myPath : myPath.substring(i + 1);
  }

  public String getDisplayText() {
    return myContent;
  }

  @Override
  public String toString() {
    return myPath + ":\n" + myContent;
  }
}
