// Stand-in for the IDE platform: a module builder that adds no content.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.module.ModuleType;

public class EmptyModuleBuilder extends ModuleBuilder {
  @Override
  public ModuleType<?> getModuleType() {
    return null;
  }
}
