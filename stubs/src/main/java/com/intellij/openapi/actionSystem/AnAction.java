// Stand-in for the IDE platform: an action the user can invoke.
package com.intellij.openapi.actionSystem;

public abstract class AnAction {
  private String myText;

  public AnAction() {
  }

  public AnAction(String text) {
    myText = text;
  }

  public String getTemplateText() {
    return myText;
  }

  public void update(AnActionEvent e) {
  }

  public abstract void actionPerformed(AnActionEvent e);
}
