// Stand-in for the IDE platform: builds a new module of a module type.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.module.ModuleType;

public abstract class ModuleBuilder {
  public abstract ModuleType<?> getModuleType();
}
