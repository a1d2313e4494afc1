// Stand-in for the IDE platform: one page of a wizard dialog.
package com.intellij.ide.wizard;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface Step {
  void _init();

  void _commit(boolean finishChosen) throws CommitStepException;

  Icon getIcon();

  JComponent getComponent();

  JComponent getPreferredFocusedComponent();
}
