/*
 * Project group that keeps its child references in the children attribute and acts as a folder in
 * the project tree. It walks its subtree, finds children by display name, picks an icon and
 * decides whether it maps to a directory. The project's main group is a special case throughout:
 * it takes the project file's name, has its own icon and is never virtual. PSI lookups go through
 * one PbxGroupPsiElement that is created on first use.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.util.Iconable;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.Processor;
import com.jetbrains.cidr.AppCodeFolderIcons;

import icons.AppcodeIcons;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PBXGroup extends PBXReference implements Iconable {
  /**
   * Created by getPsiElement on first use and reused after that.
   */
  private PbxGroupPsiElement psiElement;

  public PBXGroup(PBXProjectFile projectFile) {
    super(projectFile);
  }

  @NotNull
  public List<PBXReference> getChildren() {
    return resolveAttributeList("children", PBXReference.class);
  }

  /**
   * Walks post-order: a nested group hands over its own children and then itself, while plain
   * children go straight to the processor. The first false stops the whole walk and is passed up.
   */
  public boolean processWithChildren(Processor<PBXReference> processor) {
    for(PBXReference child : getChildren()) {
      if (child instanceof PBXGroup) {
        if (!((PBXGroup)child).processWithChildren(processor)) {
          return false;
        }
      }
      else if (!processor.process(child)) {
        return false;
      }
    }

    // The group comes last, after everything beneath it.
    return processor.process(this);
  }

  /** The child with this display name, if any. */
  @Nullable
  public PBXReference findChild(@NotNull String displayName) {
    for (PBXReference child : getChildren()) {
      // The first match in child order wins, so a later child with the same name is never
      // returned.
      if (displayName.equals(child.getDisplayName())) return child;
    }
    return null;
  }

  protected void appendChild(@NotNull PBXReference reference) {
    addToAttributeList("children", reference);
  }

  @Override
  public boolean accept(@NotNull PbxObjectVisitor visitor) {
    return visitor.visitGroup(this);
  }

  @Override
  public Icon getIcon(int flags) {
    // Checked before isVirtual, so the main group always gets its own icon.
    if (isMainGroup()) return AppcodeIcons.AppCodeFolder;
    return isVirtual() ? AppCodeFolderIcons.VIRTUAL_FOLDER_ICON : AppCodeFolderIcons.FOLDER_CLOSED_ICON;
  }

  @Override
  public String toString() {
    final String comment = getComment();
    // A group with no comment prints as <group>.
    return comment == null ? "<group>" : comment;
  }

  @NotNull
  @Override
  public String getDisplayName() {
    final PBXProjectFile projectFile = getFile();
    final String name = isMainGroup() ? projectFile.getName() : super.getDisplayName();
    // Depends on the project file having a name for the main group, and on a non-null inherited
    // name for other groups.
    assert name != null;
    return name;
  }

  public boolean isMainGroup() {
    // The main group is looked up again on every call. isMainGroup, getIcon, getDisplayName and
    // isVirtual all repeat this lookup.
    return equals(getFile().getProjectObject().getMainGroup());
  }

  @Override
  public PsiFileSystemItem findPsiElement() {
    return getPsiElement();
  }

  public PbxGroupPsiElement getPsiElement() {
    if (psiElement == null) {
      psiElement = new PbxGroupPsiElement(this);
    }

    return psiElement;
  }

  /** The folder the group stands for, or null where it has none on disk. */
  @Nullable
  public PsiDirectory getDirectoryPsiElement() {
    return getPsiElement().getDirectoryPsiElement();
  }

  @Override
  public boolean isVirtual() {
    if (isMainGroup()) return false;

    final PBXReference parent = getParent();
    // A group is virtual if it has no path or sits under a virtual parent. For example, a group
    // with a path inside a pathless group is still virtual. The recursion stops at the main group
    // or at a group with no parent.
    return getPath() == null || parent != null && parent.isVirtual();
  }
}
