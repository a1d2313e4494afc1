// Stand-in for the IDE platform: a kind of module (its id, name, icon and the builder of new ones).
package com.intellij.openapi.module;

import com.intellij.ide.util.projectWizard.ModuleBuilder;

import javax.swing.Icon;

public abstract class ModuleType<T extends ModuleBuilder> {
  private final String myId;

  protected ModuleType(String id) {
    myId = id;
  }

  public final String getId() {
    return myId;
  }

  public abstract T createModuleBuilder();

  public abstract String getName();

  public abstract String getDescription();

  public abstract Icon getNodeIcon(boolean isOpened);
}
