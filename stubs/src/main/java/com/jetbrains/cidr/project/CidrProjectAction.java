// Stand-in for the C-family engine: an action on the workspaces of the event's project (those the registered
// workspace providers report).
package com.jetbrains.cidr.project;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.project.workspace.CidrWorkspace;
import com.jetbrains.cidr.project.workspace.CidrWorkspaceProvider;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public abstract class CidrProjectAction extends AnAction {
  protected CidrProjectAction(Supplier<String> text) {
    super(text);
  }

  /** The workspaces of the event's project; none without a project. */
  protected List<CidrWorkspace> getActionWorkspaces(AnActionEvent e) {
    Project project = e.getData(CommonDataKeys.PROJECT);
    return project == null ? Collections.emptyList() : CidrWorkspaceProvider.getWorkspaces(project);
  }
}
