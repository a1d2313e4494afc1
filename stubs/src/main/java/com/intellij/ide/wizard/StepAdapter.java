// Stand-in for the IDE platform: a wizard page that does nothing on entering or leaving it.
package com.intellij.ide.wizard;

import javax.swing.Icon;
import javax.swing.JComponent;

public class StepAdapter implements Step {
  @Override public void _init() { }
  @Override public void _commit(boolean finishChosen) throws CommitStepException { }
  @Override public Icon getIcon() { return null; }
  @Override public JComponent getComponent() { return null; }
  @Override public JComponent getPreferredFocusedComponent() { return null; }
}
