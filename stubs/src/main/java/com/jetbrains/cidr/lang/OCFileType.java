// Stand-in for the C-family engine: the file type of C-family sources and headers.
package com.jetbrains.cidr.lang;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public final class OCFileType extends LanguageFileType {
  public static final OCFileType INSTANCE = new OCFileType();

  private OCFileType() {
    super(OCLanguage.getInstance());
  }

  @Override
  public String getName() {
    return "ObjectiveC";
  }

  @Override
  public String getDescription() {
    return "C/C++/Objective-C";
  }

  @Override
  public String getDefaultExtension() {
    return "m";
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
