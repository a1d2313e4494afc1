// Stand-in for the IDE platform: a holder of a UI component (a run console's tab).
package com.intellij.openapi.ui;

import javax.swing.JComponent;

public interface ComponentContainer {
  JComponent getComponent();
}
