/*
 * Adapts the shared copy-files handler to Xcode projects, taking groups, references and project
 * files from the PBX model through AppCodeCopyMoveHelper. Copying is allowed only if every element
 * is valid, lies in a file that an Xcode project tracks and does not come from a Swift package,
 * and the base handler agrees too. Copied files are added to the target group through the
 * add-files action. Their target membership comes from the targets of the source file references.
 */
package com.jetbrains.cidr.lang.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.actions.OCAddFilesToProjectAction;
import com.jetbrains.cidr.lang.refactoring.move.OCCopyMoveProcessor;
import com.jetbrains.cidr.lang.refactoring.move.handlers.OCCopyFilesHandlerDelegate;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class AppCodeCopyFilesHandlerDelegate extends OCCopyFilesHandlerDelegate<PBXProjectFileManipulator, PBXReference, PBXGroup, PBXProjectFile> {
  /**
   * Virtual groups have no directory behind them, so they are left out of the copy.
   */
  @Override
  protected boolean skipElement(@Nullable PsiElement element) {
    return element instanceof PbxGroupPsiElement && ((PbxGroupPsiElement)element).getGroup().isVirtual();
  }

  @Override
  protected void addFiles(PsiDirectory targetDirectory,
                          PBXGroup targetRef,
                          List<VirtualFile> files,
                          Set<String> targetNames) {
    // The add-files action takes a list, so the collected set of target names is copied into one.
    final List<String> names = new ArrayList<>(targetNames);
    OCAddFilesToProjectAction.addFiles(files, targetRef.getFile(), targetDirectory, targetRef, names, targetDirectory.getProject(), false);
  }

  @Override
  protected void addTargets(Set<String> targetNames,
                            PBXReference ref) {
    // Only file references contribute target membership; groups and other references add nothing.
    // findTargets is called with null.
    if (ref instanceof PBXFileReference) {
      for (PBXTarget target : ref.findTargets(null)) {
        targetNames.add(target.getName());
      }
    }
  }

  @Override
  public boolean canCopy(PsiElement[] elements, boolean fromUpdate){
    final List<PsiElement> list = Arrays.asList(elements);
    final OCCopyMoveProcessor.Helper<PBXProjectFileManipulator, PBXReference, PBXGroup, PBXProjectFile> helper = getHelper();
    // A null element, an invalid element, or one without a containing file or virtual file fails
    // the check. An empty array passes it, leaving the decision to super.canCopy.
    return ContainerUtil.all(list, element -> {
      final Project project = element != null ? element.getProject() : null;
      final PsiFile file = element != null && element.isValid() ? element.getContainingFile() : null;
      if (project == null || file == null) return false;
      final VirtualFile virtualFile = file.getVirtualFile();
      return virtualFile != null &&
             helper.getProjectFile(project, virtualFile) != null &&
             !SwiftPackageManagerWorkspace.getInstance(project).isFileFromSwiftPackage(virtualFile);
    }) && super.canCopy(elements, fromUpdate);
  }

  /**
   * Builds a fresh, stateless helper on every call.
   */
  @Override
  protected OCCopyMoveProcessor.Helper<PBXProjectFileManipulator, PBXReference, PBXGroup, PBXProjectFile> getHelper() {
    return new AppCodeCopyMoveHelper();
  }
}
