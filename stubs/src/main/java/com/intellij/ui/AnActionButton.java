// Stand-in for the IDE platform: a button of a toolbar decorator.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public abstract class AnActionButton extends AnAction {
  protected AnActionButton() {
  }

  protected AnActionButton(String text) {
    super(text);
  }

  public boolean isEnabled() {
    return true;
  }
}
