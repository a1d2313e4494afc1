// Stand-in for the IDE platform: New Directory: enabled where the view has a folder; the host's user types the name
// (subfolders separated by '/'), and the folder is made under the view's folder.
package com.intellij.ide.actions;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.psi.PsiDirectory;

import java.io.IOException;

public class CreateDirectoryOrPackageAction extends AnAction {
  public CreateDirectoryOrPackageAction() {
    super("Directory");
  }

  @Override
  public void update(AnActionEvent e) {
    IdeView view = e.getData(LangDataKeys.IDE_VIEW);
    e.getPresentation().setEnabledAndVisible(view != null && view.getDirectories().length > 0);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    IdeView view = e.getData(LangDataKeys.IDE_VIEW);
    PsiDirectory dir = view == null ? null : view.getOrChooseDirectory();
    if (dir == null) return;
    String name = Messages.showInputDialog(e.getProject(), "Enter new directory name", "New Directory", Messages.getQuestionIcon());
    if (name == null || name.trim().isEmpty()) return;
    try {
      VfsUtil.createDirectoryIfMissing(dir.getVirtualFile(), name.trim());
    }
    catch (IOException ex) {
      Messages.showErrorDialog(e.getProject(), ex.getMessage(), "New Directory");
    }
  }
}
