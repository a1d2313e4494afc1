// Stand-in for the IDE platform: an action that holds other actions.
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
  private boolean myPopup;

  public ActionGroup() {
  }

  public ActionGroup(String shortName, boolean popup) {
    super(shortName);
    myPopup = popup;
  }

  public abstract AnAction[] getChildren(AnActionEvent e);

  public boolean isPopup() {
    return myPopup;
  }

  public void setPopup(boolean popup) {
    myPopup = popup;
  }

  /** A group does nothing itself when invoked. */
  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
