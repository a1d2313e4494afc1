/*
 * Shows and enables its child actions in the project view only when exactly one element is
 * selected and that element is a Podfile or the main group. Three element kinds are recognized. An
 * Xcode file reference is checked through CocoaPodsUtils.isPodFile on its file. A Ruby PSI file is
 * checked by the file type of its virtual file. A PBX group is accepted only when it is the main
 * group.
 */
package com.jetbrains.cidr.cocoapods.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.cocoapods.CocoaPodsFileType;
import com.jetbrains.cidr.cocoapods.CocoaPodsUtils;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXGroup;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class ProjectViewActionGroup extends DefaultActionGroup {
  @Override
  public void update(AnActionEvent e) {
    boolean podFileSelected = isPodFileSelected(e);
    e.getPresentation().setEnabledAndVisible(podFileSelected);
  }

  private static boolean isPodFileSelected(AnActionEvent e) {
    final Object[] elements = e.getData(OCDataKeys.SELECTED_ELEMENTS);
    // No selection or a multiple selection hides the group.
    if (elements != null && elements.length == 1) {
      final Object selected = elements[0];
      if (selected instanceof PBXFileReference) {
        // findFile resolves the reference to a file, which isPodFile then tests.
        return CocoaPodsUtils.isPodFile(((PBXFileReference)selected).findFile());
      }
      if (selected instanceof RFile) {
        final VirtualFile virtualFile = ((PsiFile)selected).getVirtualFile();
        // A PSI file that has no virtual file is rejected.
        return virtualFile != null && CocoaPodsFileType.FILE_TYPE.equals(virtualFile.getFileType());
      }
      if (selected instanceof PBXGroup) {
        return ((PBXGroup)selected).isMainGroup();
      }
    }
    return false;
  }
}
