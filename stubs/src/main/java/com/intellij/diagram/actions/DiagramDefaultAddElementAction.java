// Stand-in for the IDE platform (diagram framework): the "add element to diagram" action (plain).
package com.intellij.diagram.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public abstract class DiagramDefaultAddElementAction extends AnAction {
  protected Object convertElement(Object element) {
    return element;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
