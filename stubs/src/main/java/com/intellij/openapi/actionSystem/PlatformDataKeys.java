// Stand-in for the IDE platform: the platform's data keys of the UI (here: the selection's delete provider).
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DeleteProvider;

public class PlatformDataKeys extends PlatformCoreDataKeys {
  public static final DataKey<DeleteProvider> DELETE_ELEMENT_PROVIDER = DataKey.create("deleteElementProvider");
}
