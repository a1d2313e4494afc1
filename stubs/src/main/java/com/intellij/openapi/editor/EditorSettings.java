// Stand-in for the IDE platform: the settings of one editor (the host's defaults).
package com.intellij.openapi.editor;

public interface EditorSettings {
  default boolean isVariableInplaceRenameEnabled() {
    return true;
  }

  default boolean isCamelWords() {
    return false;
  }
}
