// Stand-in for the IDE platform: debug sessions need the debugger UI, which the host does not have.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

public abstract class XDebuggerManager {
  private static final XDebuggerManager INSTANCE = new XDebuggerManager() {
  };

  public static XDebuggerManager getInstance(Project project) {
    return INSTANCE;
  }

  public XDebugSession startSessionAndShowTab(String sessionName, Icon icon, RunContentDescriptor contentToReuse,
                                              boolean showToolWindowOnSuspendOnly, XDebugProcessStarter starter)
    throws ExecutionException {
    throw new ExecutionException("Debug sessions are not available: " + sessionName);
  }
}
