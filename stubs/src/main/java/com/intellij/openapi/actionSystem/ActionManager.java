// Stand-in for the IDE platform: the action manager; here only the toolbars it makes of action groups.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ActionManager {
  private static final ActionManager INSTANCE = new ActionManager();

  public static ActionManager getInstance() {
    return INSTANCE;
  }

  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    JComponent component = new JPanel();
    return new ActionToolbar() {
      @Override
      public void setTargetComponent(JComponent target) {
      }

      @Override
      public JComponent getComponent() {
        return component;
      }
    };
  }
}
