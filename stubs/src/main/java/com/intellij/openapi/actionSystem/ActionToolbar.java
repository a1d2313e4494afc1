// Stand-in for the IDE platform: a toolbar of an action group, shown beside a component.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

public interface ActionToolbar {
  void setTargetComponent(JComponent component);

  JComponent getComponent();
}
