/*
 * Narrows the inherited create-directory action in the project pane so it is offered only when the
 * single selected item is a directory.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ide.IdeView;
import com.intellij.ide.actions.CreateDirectoryOrPackageAction;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXFileReference;

public class OCNewDirAction extends CreateDirectoryOrPackageAction {
  @Override
  public void update(AnActionEvent e) {
    super.update(e);
    IdeView ideView = e.getData(LangDataKeys.IDE_VIEW);
    Project project = e.getData(CommonDataKeys.PROJECT);
    // Outside the "ProjectPane" view, or without an IDE view or a project, the presentation set by
    // the superclass stays as it is.
    if(ideView != null && project != null && "ProjectPane".equals(ProjectView.getInstance(project).getCurrentViewId())) {
      boolean enabled = isDirectorySelected(e);
      e.getPresentation().setEnabledAndVisible(enabled);
    }
  }

  private static boolean isDirectorySelected(AnActionEvent e) {
    Object[] selection = OCDataKeys.SELECTED_ELEMENTS.getData(e.getDataContext());
    if(selection==null || selection.length!=1){
      return false;
    }
    Object obj = selection[0];
    // An Xcode file reference counts only when it refers to a directory; otherwise the item must
    // be a PsiDirectory, and zero or several selected items give false.
    return obj instanceof PBXFileReference ? ((PBXFileReference)obj).isDirectoryRef() :
           obj instanceof PsiDirectory;
  }
}
