// Stand-in for the IDE platform: matches the file names with one extension (case-insensitive).
package com.intellij.openapi.fileTypes;

import java.util.Locale;

public class ExtensionFileNameMatcher implements FileNameMatcher {
  private final String myExtension;

  public ExtensionFileNameMatcher(String extension) {
    myExtension = extension.toLowerCase(Locale.ROOT);
  }

  public String getExtension() {
    return myExtension;
  }

  @Override
  public boolean acceptsCharSequence(CharSequence fileName) {
    return fileName.toString().toLowerCase(Locale.ROOT).endsWith("." + myExtension);
  }

  @Override
  public String toString() {
    return "*." + myExtension;
  }
}
