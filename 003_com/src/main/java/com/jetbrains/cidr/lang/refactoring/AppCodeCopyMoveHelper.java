/*
 * Implements the copy/move helper over the Xcode project model. It maps PSI group elements to PBX
 * groups and their project files, and finds references and groups by file or path. It supplies
 * manipulators and, through completeManipulation, fires their pending notifications once changes
 * are done. It also guards moves: the main group and any ancestor of the target can't be moved,
 * and a null or composite group is rejected as a target.
 */
package com.jetbrains.cidr.lang.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.refactoring.move.OCCopyMoveProcessor;
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer;
import com.jetbrains.cidr.xcode.model.PBXCompositeGroup;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeCopyMoveHelper implements OCCopyMoveProcessor.Helper<PBXProjectFileManipulator, PBXReference, PBXGroup, PBXProjectFile> {
  @Override
  public boolean isGroupElement(PsiElement targetContainer) {
    return targetContainer instanceof PbxGroupPsiElement;
  }

  @Override
  public Pair<PBXGroup, PBXProjectFile> takeFromGroupElement(PsiElement container) {
    final PBXGroup group = ((PbxGroupPsiElement)container).getGroup();
    return Pair.create(group, group.getFile());
  }

  @Override
  public PsiDirectory targetDirectoryFor(PsiElement container) {
    // A group element maps to its backing directory, a plain directory maps to itself, and
    // anything else gives null.
    if (container instanceof PbxGroupPsiElement) {
      return ((PbxGroupPsiElement)container).getDirectoryPsiElement();
    }
    return container instanceof PsiDirectory ? (PsiDirectory)container : null;
  }

  @Override
  @Nullable
  public PBXReference getSourceRefFromGroupElement(PsiElement sourceContainer, PBXGroup groupToMove) {
    final PBXGroup group = ((PbxGroupPsiElement)sourceContainer).getGroup();
    if (group.isMainGroup()) return null;

    @Nullable PBXReference parent = groupToMove;
    while (parent != null) {
      if (Comparing.equal(group, parent)) break;
      parent = parent.getParent();
    }
    if (parent != null) return null;  // cannot move parent group to subgroup

    return group;
  }

  @Override
  public PBXProjectFileManipulator getManipulator(PBXProjectFile file) {
    return file.getManipulator(false);
  }

  @Override
  public void completeManipulation(@NotNull PBXProjectFileManipulator manipulator) {
    manipulator.firePendingNotifications();
  }

  @Override
  public Collection<PBXReference> findReferences(VirtualFile projectFile, PBXProjectFile pbxProjectFile) {
    return pbxProjectFile.findReferences(projectFile);
  }

  @Override
  public boolean areFromSameParent(PBXReference child1, PBXReference child2) {
    return Comparing.equal(child1.getParent(), child2.getParent());
  }

  @Override
  public PBXProjectFile getProjectFile(Project project, VirtualFile directoryFile) {
    // Files outside a CIDR module never map to an Xcode project, even if one contains them on
    // disk.
    if (!OCRootsSynchronizer.getInstance(project).isFromCidrModule(directoryFile)) return null;
    return XcodeMetaData.getInstance(project).findContainingProject(directoryFile);
  }

  @Override
  @NotNull
  public PBXProjectFile getProjectFile(PBXReference ref) {
    return ref.getFile();
  }

  @Override
  public PBXGroup getTargetGroup(Collection<PBXReference> from, PBXReference targetRef) {
    for (PBXReference next : from) {
      if (next instanceof PBXGroup) {
        targetRef = next;
        break;
      }
    }

    return targetRef instanceof PBXGroup ? (PBXGroup)targetRef : null;
  }

  @Override
  public boolean badTargetGroup(PBXGroup targetGroup) {
    return targetGroup == null || targetGroup instanceof PBXCompositeGroup;
  }

  @Override
  public PBXGroup findGroup(PBXProjectFile projectFile, VirtualFile directoryFile) {
    // Looks the group up by the directory's full path.
    return projectFile.findGroupByPath(directoryFile.getPath());
  }
}
