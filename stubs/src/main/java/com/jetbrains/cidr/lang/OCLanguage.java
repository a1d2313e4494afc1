// Stand-in for the C-family engine: the C-family language (C, C++, Objective-C).
package com.jetbrains.cidr.lang;

import com.intellij.lang.Language;

public final class OCLanguage extends Language {
  private static final OCLanguage INSTANCE = new OCLanguage();

  private OCLanguage() {
    super("ObjectiveC");
  }

  public static OCLanguage getInstance() {
    return INSTANCE;
  }

  @Override
  public String getDisplayName() {
    return "C/C++/Objective-C";
  }

  /** Whether Objective-C settings and code insight are on (they are, on the Apple side). */
  public static boolean enableObjectiveCSettings() {
    return true;
  }
}
