// Stand-in for the IDE platform: offers the debuggers that can attach to a process of a host.
package com.intellij.xdebugger.attach;

import com.intellij.execution.process.ProcessInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

import java.util.List;

public interface XAttachDebuggerProvider {
  boolean isAttachHostApplicable(XAttachHost attachHost);

  List<XAttachDebugger> getAvailableDebuggers(Project project, XAttachHost attachHost, ProcessInfo processInfo, UserDataHolder contextHolder);

  XAttachPresentationGroup<ProcessInfo> getPresentationGroup();
}
