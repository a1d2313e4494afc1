/*
 * Maps between PSI elements and the Xcode project model for the copy and move processor. The
 * processor uses it to unwrap group elements into their group and project file and to pick a valid
 * source reference. It also finds references to a file, resolves the project that contains a file,
 * and chooses and checks the destination group. It keeps no state, so each delegate can create its
 * own instance.
 */
package com.jetbrains.objc.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.xcode.model.PBXCompositeGroup;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.refactoring.move.OCCopyMoveProcessor;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public class AppCodeCopyMoveHelper implements OCCopyMoveProcessor.Helper<PBXProjectFileManipulator, PBXReference, PBXGroup, PBXProjectFile> {
  @Override
  public boolean isGroupElement(PsiElement sourceElement) {
    return sourceElement instanceof PbxGroupPsiElement;
  }

  @Override
  public Pair<PBXGroup, PBXProjectFile> takeFromGroupElement(PsiElement sourceElement) {
    // This assumes isGroupElement was checked first; any other element type makes the cast fail.
    final PBXGroup pbxGroup = ((PbxGroupPsiElement)sourceElement).getGroup();
    return Pair.create(pbxGroup, pbxGroup.getFile());
  }

  @Nullable
  @Override
  public PBXReference getSourceRefFromGroupElement(PsiElement sourceElement, PBXGroup targetGroup) {
    final PBXGroup item = ((PbxGroupPsiElement)sourceElement).getGroup();
    // The main group can never be a source, so null tells the caller there is nothing to copy or
    // move.
    if (item.isMainGroup()) return null;
    PBXReference drigingFatherForItem = targetGroup;
    // Walks up from the target group through its parents until it reaches the item or runs past
    // the root. If the target is item/A/B, the walk goes B, A, then stops at the item.
    while (drigingFatherForItem != null && !Comparing.equal(item, drigingFatherForItem)) {
      drigingFatherForItem = drigingFatherForItem.getParent();
    }
    // the target group lies inside the item itself
    if (drigingFatherForItem != null) return null;

    // The target is outside the item, so the group itself becomes the source reference.
    return item;
  }

  @Override
  public PBXProjectFileManipulator getManipulator(PBXProjectFile targetFile) {
    return targetFile.getManipulator();
  }

  @Override
  public Collection<PBXReference> findReferences(VirtualFile vFile, PBXProjectFile sourceFile) {
    return sourceFile.findReferences(vFile);
  }

  @Override
  public boolean areFromSameParent(PBXReference refInGroup, PBXReference group) {
    // The comparison tolerates null, so two references that both have no parent count as siblings.
    return Comparing.equal(refInGroup.getParent(), group.getParent());
  }

  @Override
  public PBXProjectFile getProjectFile(Project project, VirtualFile file) {
    return XcodeMetaData.getInstance(project).findContainingProject(file);
  }

  @Override
  public PBXGroup getTargetGroup(Collection<PBXReference> references, PBXReference alternative) {
    PBXReference ref = alternative;
    // The first group among the references wins over the fallback. For example, [fileRef, groupA,
    // groupB] gives groupA, and [fileRef] falls back to the alternative.
    for (PBXReference reference : references) {
      if (reference instanceof PBXGroup) {
        ref = reference;
        break;
      }
    }
    // If neither a found reference nor the alternative is a group, the result is null, which
    // badTargetGroup then rejects.
    return ref instanceof PBXGroup ? (PBXGroup)ref : null;
  }

  @Override
  public boolean badTargetGroup(PBXGroup group) {
    // Composite groups are refused as destinations, as is the absence of any group.
    return group == null || group instanceof PBXCompositeGroup;
  }
}
