// Stand-in for the IDE platform: an action with an on/off state; invoking it flips the state.
package com.intellij.openapi.actionSystem;

public abstract class ToggleAction extends AnAction {
  public ToggleAction() {
  }

  public ToggleAction(String text) {
    super(text);
  }

  public ToggleAction(String text, String description, javax.swing.Icon icon) {
    super(text);
  }

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  @Override
  public void actionPerformed(AnActionEvent e) {
    setSelected(e, !isSelected(e));
  }
}
