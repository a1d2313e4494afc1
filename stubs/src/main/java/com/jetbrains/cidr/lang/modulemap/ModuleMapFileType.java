// Stand-in for the C-family language engine: the file type of Clang module maps (module.modulemap).
package com.jetbrains.cidr.lang.modulemap;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public final class ModuleMapFileType extends LanguageFileType {
  public static final ModuleMapFileType INSTANCE = new ModuleMapFileType();

  private ModuleMapFileType() {
    super(ModuleMapLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "ModuleMap";
  }

  @Override
  public String getDescription() {
    return "Module map";
  }

  @Override
  public String getDefaultExtension() {
    return "modulemap";
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
