package com.jetbrains.cidr.xcode.model;

import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A group of the project tree: its children are references (files and groups) in the order Xcode shows them. */
public class PBXGroup extends PBXReference {
  public PBXGroup(@NotNull PBXProjectFile projectFile) {
    super(projectFile);
  }

  @NotNull
  public List<PBXReference> getChildren() {
    return resolveAttributeList("children", PBXReference.class);
  }

  /** The child with this display name, if any. */
  @Nullable
  public PBXReference findChild(@NotNull String displayName) {
    for (PBXReference child : getChildren()) {
      if (displayName.equals(child.getDisplayName())) return child;
    }
    return null;
  }

  /**
   * Post-order walk: nested groups are walked recursively, and every group is passed to the processor after its
   * children. A false return stops the whole walk and is passed upward.
   */
  public boolean processWithChildren(@NotNull Processor<PBXReference> processor) {
    for (PBXReference child : getChildren()) {
      if (child instanceof PBXGroup) {
        if (!((PBXGroup)child).processWithChildren(processor)) return false;
      }
      else if (!processor.process(child)) {
        return false;
      }
    }
    return processor.process(this);
  }

  private PbxGroupPsiElement psiElement;

  public PbxGroupPsiElement getPsiElement() {
    // Created lazily on first request and reused after that.
    if (psiElement == null) {
      psiElement = new PbxGroupPsiElement(this);
    }

    return psiElement;
  }

  /** The folder the group stands for, or null where it has none on disk. */
  @Nullable
  public com.intellij.psi.PsiDirectory getDirectoryPsiElement() {
    return getPsiElement().getDirectoryPsiElement();
  }

  protected void appendChild(@NotNull PBXReference reference) {
    addToAttributeList("children", reference);
  }

  public javax.swing.Icon getIcon(int flags) {
    // The project's main group gets the application icon instead of a folder icon.
    if (isMainGroup()) return icons.AppcodeIcons.AppCodeFolder;
    return isVirtual() ? com.jetbrains.cidr.AppCodeFolderIcons.VIRTUAL_FOLDER_ICON : com.jetbrains.cidr.AppCodeFolderIcons.FOLDER_CLOSED_ICON;
  }

  @Override
  public boolean accept(@NotNull PbxObjectVisitor visitor) {
    return visitor.visitGroup(this);
  }

  @Override
  public String toString() {
    String comment = getComment();
    return comment == null ? "<group>" : comment;
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return isMainGroup() ? getFile().getName() : super.getDisplayName();
  }

  @Override
  public String getComment() {
    return isMainGroup() ? null : super.getComment();
  }

  public boolean isMainGroup() {
    PBXProject project = getFile().getProjectObjectIfLoaded();
    return project != null && this == project.getMainGroup();
  }

  @Override
  public boolean isVirtual() {
    if (isMainGroup()) return false;
    PBXReference parent = getParent();
    return getPath() == null || parent != null && parent.isVirtual();
  }
}
