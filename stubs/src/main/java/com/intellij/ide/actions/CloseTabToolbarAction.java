// Stand-in for the IDE platform: the Close button of a tool window tab's toolbar.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class CloseTabToolbarAction extends AnAction {
  public CloseTabToolbarAction() {
    super("Close");
  }
}
