/*
 * Adapts the shared Objective-C copy-files refactoring to the Xcode project model. The base
 * delegate drives the copy, and this subclass supplies the project-specific steps: which PSI
 * elements to leave out, how copied files are registered in a group and its targets, and how the
 * targets of a source reference are gathered. Group and reference handling is delegated to a fresh
 * AppCodeCopyMoveHelper.
 */
package com.jetbrains.objc.refactoring;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.actions.OCAddFilesToProjectAction;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;
import com.jetbrains.objc.refactoring.move.OCCopyMoveProcessor;
import com.jetbrains.objc.refactoring.move.handlers.OCCopyFilesHandlerDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AppCodeCopyFilesHandlerDelegate extends OCCopyFilesHandlerDelegate<PBXProjectFileManipulator, PBXReference, PBXGroup, PBXProjectFile> {
  @Override
  protected boolean skipElement(final PsiElement element) {
    // Only group elements whose group is virtual are skipped; every other element, including
    // non-group ones, is copied.
    return element instanceof PbxGroupPsiElement && ((PbxGroupPsiElement)element).getGroup().isVirtual();
  }

  @Override
  protected void addFiles(final PsiDirectory baseDir,
                          final PBXGroup targetGroup, final List<VirtualFile> fileVirtualFiles,
                          final Set<String> chosenTargets) {
    // The chosen target names are copied into a new list for the add action, with the project file
    // taken from the target group. The final false flag is passed through unchanged.
    OCAddFilesToProjectAction.addFiles(fileVirtualFiles, targetGroup.getFile(), baseDir, targetGroup,
                                       new ArrayList<>(chosenTargets), baseDir.getProject(), false);
  }

  @Override
  protected void addTargets(final Set<String> targets, final PBXReference ref) {
    //todo change to targetName
    if (ref instanceof PBXFileReference) {
      // Only file references contribute targets; groups and other references leave the set
      // untouched. Because the set keeps unique names, a target reached twice is added once.
      for (PBXTarget t : ref.findTargets(null)) {
        targets.add(t.getName());
      }
    }
  }

  @Override
  protected OCCopyMoveProcessor.Helper<PBXProjectFileManipulator, PBXReference, PBXGroup, PBXProjectFile> getHelper() {
    // A new helper is built on every call, so no state is shared between refactorings.
    return new AppCodeCopyMoveHelper();
  }
}
