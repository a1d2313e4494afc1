// Stand-in for the IDE platform: a toggle action shown as a check box (in a menu, a checked item); invoking it flips
// the state.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ToggleAction;

public abstract class CheckboxAction extends ToggleAction {
  protected CheckboxAction() {
  }

  protected CheckboxAction(String text) {
    super(text);
  }
}
