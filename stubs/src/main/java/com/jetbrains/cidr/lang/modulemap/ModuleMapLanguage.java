// Stand-in for the C-family language engine: the language of Clang module maps.
package com.jetbrains.cidr.lang.modulemap;

import com.intellij.lang.Language;

public final class ModuleMapLanguage extends Language {
  public static final ModuleMapLanguage INSTANCE = new ModuleMapLanguage();

  private ModuleMapLanguage() {
    super("ModuleMap");
  }
}
