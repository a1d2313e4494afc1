/*
 * Allows mark-root actions in any project view pane except the AppCode one, including when no pane
 * is active.
 */
package com.jetbrains.cidr.project;

import com.intellij.ide.projectView.ProjectView;
import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.projectView.AppCodeProjectView;

import org.jetbrains.annotations.NotNull;

public class AppCodeMarkRootActionAvailability implements CidrMarkRootActionAvailability {
  public boolean isAvailable(@NotNull Project project) {
    AbstractProjectViewPane activePane = ProjectView.getInstance(project).getCurrentProjectViewPane();
    // A missing pane gives a null id, which never equals the AppCode id, so the action stays
    // available.
    String activePaneId = activePane == null ? null : activePane.getId();
    return !AppCodeProjectView.ID.equals(activePaneId);
  }
}
