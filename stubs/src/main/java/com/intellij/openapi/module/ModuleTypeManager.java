// Stand-in for the IDE platform: the registered module types; the default one is the plain module type.
package com.intellij.openapi.module;

import com.intellij.ide.util.projectWizard.ModuleBuilder;

import javax.swing.Icon;

public class ModuleTypeManager {
  private static final ModuleTypeManager INSTANCE = new ModuleTypeManager();

  private static final ModuleType<ModuleBuilder> DEFAULT = new ModuleType<>("GENERAL_MODULE") {
    @Override
    public ModuleBuilder createModuleBuilder() {
      return null;
    }

    @Override
    public String getName() {
      return "Module";
    }

    @Override
    public String getDescription() {
      return "";
    }

    @Override
    public Icon getNodeIcon(boolean isOpened) {
      return null;
    }
  };

  public static ModuleTypeManager getInstance() {
    return INSTANCE;
  }

  public ModuleType<?> getDefaultModuleType() {
    return DEFAULT;
  }
}
