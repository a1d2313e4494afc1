/*
 * Makes AppCodeModuleType the default module type, creating a new instance on each call.
 */
package com.jetbrains.cidr.project;

import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.impl.ModuleTypeManagerImpl;

import org.jetbrains.annotations.NotNull;

final class AppCodeModuleTypeManager extends ModuleTypeManagerImpl {

  @Override
  @NotNull
  public ModuleType<?> getDefaultModuleType() {
    return new AppCodeModuleType();
  }
}
