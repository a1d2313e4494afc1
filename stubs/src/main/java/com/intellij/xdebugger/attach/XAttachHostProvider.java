// Stand-in for the IDE platform: the hosts (other than this machine) whose processes the debugger can attach to, in one
// group of the attach list (`com.intellij.xdebugger.attachHostProvider`).
package com.intellij.xdebugger.attach;

import com.intellij.openapi.project.Project;

import java.util.List;

public interface XAttachHostProvider<T extends XAttachHost> {
  XAttachPresentationGroup<T> getPresentationGroup();

  List<T> getAvailableHosts(Project project);
}
