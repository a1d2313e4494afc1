// Stand-in for the IDE platform: a debugger that attaches to a running process.
package com.intellij.xdebugger.attach;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessInfo;
import com.intellij.openapi.project.Project;

public interface XAttachDebugger {
  String getDebuggerDisplayName();

  void attachDebugSession(Project project, XAttachHost attachHost, ProcessInfo processInfo) throws ExecutionException;
}
