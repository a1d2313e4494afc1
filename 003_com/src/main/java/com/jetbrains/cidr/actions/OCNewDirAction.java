/*
 * Restricts the standard new-directory action while the AppCode project view is active: there it
 * is enabled and visible only for a single selected directory. In any other view the base class's
 * update result stands unchanged.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ide.IdeView;
import com.intellij.ide.actions.CreateDirectoryOrPackageAction;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.jetbrains.cidr.projectView.AppCodeProjectView;
import com.jetbrains.cidr.xcode.model.PBXFileReference;

import org.jetbrains.annotations.NotNull;

public class OCNewDirAction extends CreateDirectoryOrPackageAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return super.getActionUpdateThread();
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    // The base update runs first, and its result is overwritten only when an IDE view and a
    // project exist and the current view is the AppCode one.
    super.update(event);

    IdeView view = event.getData(LangDataKeys.IDE_VIEW);
    Project project = event.getData(CommonDataKeys.PROJECT);
    if (view != null && project != null && AppCodeProjectView.ID.equals(ProjectView.getInstance(project).getCurrentViewId())) {
      boolean available = isAvailable(event);
      event.getPresentation().setEnabledAndVisible(available);
    }
  }

  /**
   * Needs exactly one selected item. A PBXFileReference qualifies only if it is a directory
   * reference, and any other value must be a PsiDirectory. For example, two selected directories
   * give false.
   */
  private static boolean isAvailable(@NotNull AnActionEvent event) {
    Object[] objects = event.getData(PlatformCoreDataKeys.SELECTED_ITEMS);
    if (objects == null || objects.length != 1) {
      return false;
    }

    Object extracted = AbstractProjectViewPane.extractValueFromNode(objects[0]);
    return extracted instanceof PBXFileReference
           ? ((PBXFileReference)extracted).isDirectoryRef()
           : extracted instanceof PsiDirectory;
  }
}
