// Stand-in for the IDE platform: ids of the platform's own actions.
package com.intellij.openapi.actionSystem;

public interface IdeActions {
  String ACTION_OVERRIDE_METHODS = "OverrideMethods";
  String ACTION_EDITOR_ENTER = "EditorEnter";
}
