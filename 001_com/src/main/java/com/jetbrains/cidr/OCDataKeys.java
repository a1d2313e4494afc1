/*
 * Declares the data keys through which actions and views share project-model items: the project
 * file, groups and the selected elements. Each key name starts with this class's simple name,
 * which keeps it distinct from other keys.
 */
package com.jetbrains.cidr;

import com.intellij.openapi.actionSystem.DataKey;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;

public class OCDataKeys {
  public static final DataKey<PBXProjectFile> PROJECT_FILE = DataKey.create(OCDataKeys.class.getSimpleName() + ".PROJECT_FILE");
  public static final DataKey<PBXGroup> GROUP = DataKey.create(OCDataKeys.class.getSimpleName() + ".GROUP");
  public static final DataKey<PBXGroup> CONTEXT_GROUP = DataKey.create(OCDataKeys.class.getSimpleName() + ".CONTEXT_GROUP");
  public static final DataKey<PBXGroup> STRICT_CONTEXT_GROUP = DataKey.create(OCDataKeys.class.getSimpleName() + ".STRICT_CONTEXT_GROUP");
  public static final DataKey<Object[]> SELECTED_ELEMENTS = DataKey.create(OCDataKeys.class.getSimpleName() + ".SELECTED_ELEMENTS");

  private OCDataKeys() {
  }
}
