// Stand-in for the C-family engine: attaches the engine's debugger to a local process; debug sessions cannot be
// started here, so attaching fails with the debugger manager's error.
package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessInfo;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.attach.XAttachDebugger;
import com.intellij.xdebugger.attach.XAttachHost;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration;

import javax.swing.Icon;

public class CidrLocalAttachDebugger implements XAttachDebugger {
  private final DebuggerDriverConfiguration myDriverConfiguration;

  public CidrLocalAttachDebugger(DebuggerDriverConfiguration driverConfiguration) {
    myDriverConfiguration = driverConfiguration;
  }

  public DebuggerDriverConfiguration getDriverConfiguration() {
    return myDriverConfiguration;
  }

  @Override
  public String getDebuggerDisplayName() {
    return "LLDB";
  }

  @Override
  public void attachDebugSession(Project project, XAttachHost attachHost, ProcessInfo processInfo) throws ExecutionException {
    doAttachDebugSession(project, processInfo, null);
  }

  public XDebugSession doAttachDebugSession(Project project, ProcessInfo processInfo, Icon icon, XDebugSessionListener... listeners)
    throws ExecutionException {
    // The process's pid and the listeners go unused in this stub: it opens a session under the
    // executable's name with no debug process starter, whereas an attach debugger attaches to the
    // chosen process.
    return XDebuggerManager.getInstance(project).startSessionAndShowTab(processInfo.getExecutableDisplayName(), icon, null, false, null);
  }
}
