/*
 * An action that opens the current project in Xcode. It is shown and enabled only when the event
 * carries a project that is an Xcode project or a standalone Swift package project. Running it
 * hands that project to XcodeEx. Implementing DumbAware keeps it usable while indexing runs.
 */
package com.jetbrains.cidr.project;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.xcode.XcodeEx;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace;

import org.jetbrains.annotations.NotNull;

public class OpenInXcodeAction extends AnAction implements DumbAware {

  public OpenInXcodeAction() {
    super(AppCodeBundle.messagePointer("project.openInXcode"));
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update() runs on a background thread, so the project-kind checks stay off the UI thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    final Project project = e.getData(CommonDataKeys.PROJECT);
    final boolean isEnabled =
      project != null &&
      (XcodeMetaData.isXcodeProject(project) || SwiftPackageManagerWorkspace.getInstance(project).isStandaloneSwiftPackageProject());
    e.getPresentation().setEnabledAndVisible(isEnabled);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final Project project = e.getData(CommonDataKeys.PROJECT);
    // Without a project in the event data, the action does nothing.
    if (project != null) {
      XcodeEx.getInstance().openProjectInXcode(project);
    }
  }
}
