// Stand-in for the IDE platform: tells whether a file name belongs to a file type.
package com.intellij.openapi.fileTypes;

public interface FileNameMatcher {
  boolean acceptsCharSequence(CharSequence fileName);

}
