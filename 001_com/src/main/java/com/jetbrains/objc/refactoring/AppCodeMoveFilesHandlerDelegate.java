/*
 * Carries out the Xcode-specific steps of the shared move-files refactoring. The base delegate
 * drives the move. This subclass decides the target membership of moved references, asking the
 * user only when a reference crosses into another project file. It moves each reference by
 * deep-copying it into the destination group through that project's manipulator, then removes the
 * old paths from the source project. Small adapters expose reference validity, paths, PSI lookup
 * and path providers to the base class, and it detects whether the files view is active.
 */
package com.jetbrains.objc.refactoring;

import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.jetbrains.cidr.actions.ChooseGroupAndTargetsDialog;
import com.jetbrains.cidr.actions.OCAddFilesToProjectAction;
import com.jetbrains.cidr.actions.OCChangeTargetAction;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;
import com.jetbrains.objc.refactoring.move.OCCopyMoveProcessor;
import com.jetbrains.objc.refactoring.move.handlers.OCMoveFilesHandlerDelegate;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeMoveFilesHandlerDelegate extends OCMoveFilesHandlerDelegate<PBXProjectFileManipulator,
  PBXReference,
  PBXGroup,
  PBXProjectFile,
  PBXProjectFileManipulator.ReferenceTargetProvider,
  PBXProjectFileManipulator.ReferencePathProvider> {
  @Override
  @NotNull
  protected List<PBXProjectFileManipulator.CopyResult> moveReference(@NotNull PBXProjectFileManipulator targetManipulator,
                                                                     @NotNull PBXReference sourceRef,
                                                                     @NotNull PBXProjectFileManipulator.ReferencePathProvider pathProvider,
                                                                     @NotNull PBXGroup targetGroup,
                                                                     @NotNull PBXProjectFileManipulator.ReferenceTargetProvider targetProvider) {
    // Each call moves exactly one reference, wrapped with its path and target providers into a
    // single-element list.
    List<PBXProjectFileManipulator.CopyInfo> copyInfoList =
      Collections.singletonList(new PBXProjectFileManipulator.CopyInfo(sourceRef, pathProvider, targetProvider));
    // The manipulator of the destination project does the deep copy into the target group and
    // returns one result per copied item.
    return targetManipulator.deepCopyReferences(copyInfoList, targetGroup, true);
  }

  @Nullable
  @Override
  protected PBXProjectFileManipulator.ReferenceTargetProvider getTargetProvider(@NotNull List<PBXReference> sourceRefs,
                                                                                @NotNull PBXGroup targetGroup) {
    // Membership stays as it is only when every source reference already belongs to the target
    // group's project file. A single reference from another project is enough to make the user
    // choose.
    boolean changeTarget = false;
    for (PBXReference ref : sourceRefs) {
      if (ref.getFile() != targetGroup.getFile()) {
        changeTarget = true;
        break;
      }
    }
    if (changeTarget) {
      PBXTarget[] targets = askForTargets(sourceRefs, targetGroup);
      // A null result from the dialog gives a null provider, which the caller takes as no target
      // choice.
      return targets == null ? null : PBXProjectFileManipulator.ReferenceTargetProvider.forTargets(targets);
    }
    // All references are in the same project, so the identity provider keeps their current targets
    // and no dialog is shown.
    return PBXProjectFileManipulator.ReferenceTargetProvider.id();
  }

  @Nullable
  private static PBXTarget[] askForTargets(@NotNull final List<PBXReference> srcRefs, @NotNull final PBXGroup dstGroup) {
    PBXProjectFile dstFile = dstGroup.getFile();
    ArrayList<PBXTarget> commonTargets = new ArrayList<PBXTarget>();
    ArrayList<PBXTarget> unknownTargets = new ArrayList<PBXTarget>();
    // The source references' targets are sorted into common and unknown lists, which are filled in
    // place.
    OCChangeTargetAction.collectTargets(srcRefs, commonTargets, unknownTargets);
    // Merging both lists into a hash set offers each target once, even if it appears in both
    // lists.
    THashSet<PBXTarget> targetsToChoose = new THashSet<PBXTarget>(commonTargets);
    targetsToChoose.addAll(unknownTargets);
    // The dialog lists the targets of the destination project file, with an empty set passed as
    // the fourth argument.
    final ChooseGroupAndTargetsDialog.ChooseGroupResult result = OCChangeTargetAction.askForTargets(dstFile, "Select Targets",
                                                                                                    targetsToChoose,
                                                                                                    Collections.<PBXTarget>emptySet(), true);
    // A null dialog result means no targets were chosen, so null propagates up to
    // getTargetProvider.
    return result == null ? null : result.getChosenTargets();
  }

  @Override
  protected void addFiles(Project project, PBXProjectFile targetFile, List<VirtualFile> fileVirtualFiles, PBXGroup targetGroup,
                          PsiDirectory baseDir) {
    OCAddFilesToProjectAction.addFiles(fileVirtualFiles, targetFile, baseDir, targetGroup, project);
  }

  @Override
  protected void removePaths(THashSet<String> pathsToRemove, PBXProjectFile sourceFile) {
    // The source project's own manipulator removes the moved paths in one call for the whole set.
    sourceFile.getManipulator().remove(pathsToRemove);
  }

  @Override
  protected boolean isValid(PBXReference ref) {
    // Only physical references count as valid for the move.
    return ref.isPhysical();
  }

  @Override
  protected String getPath(PBXReference ref) {
    return ref.resolvePath();
  }

  @Override
  protected PsiFileSystemItem findPsiElement(PBXReference ref) {
    return ref.findPsiElement();
  }

  @Override
  protected PBXProjectFileManipulator.ReferencePathProvider getReferencePathProviderForCopying(String path, String name) {
    // The arguments go in as name then path, the reverse of this method's parameter order.
    return PBXProjectFileManipulator.ReferencePathProvider.forCopying(name, path);
  }

  @Override
  protected PBXProjectFileManipulator.ReferencePathProvider getIdPathProvider() {
    // The identity path provider keeps each reference's existing path.
    return PBXProjectFileManipulator.ReferencePathProvider.id();
  }

  @Override
  protected boolean isFilesView(Project project) {
    final String id = ProjectView.getInstance(project).getCurrentViewId();
    // The files view is recognised only by this exact view id; any other view, or no current view,
    // gives false.
    return "Cidr.FilesView".equals(id);
  }

  @Override
  protected boolean skipElement(final PsiElement element) {
    // Virtual groups are skipped here exactly as they are when copying.
    return element instanceof PbxGroupPsiElement && ((PbxGroupPsiElement)element).getGroup().isVirtual();
  }

  @Override
  protected OCCopyMoveProcessor.Helper<PBXProjectFileManipulator, PBXReference, PBXGroup, PBXProjectFile> getHelper() {
    // A new stateless helper is returned on each call.
    return new AppCodeCopyMoveHelper();
  }
}
