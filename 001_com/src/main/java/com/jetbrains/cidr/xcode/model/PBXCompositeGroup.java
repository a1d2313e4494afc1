/*
 * A group whose children are file references treated as variants of one item. Each call resolves
 * the children attribute anew. Whenever a PSI element or a file is needed, the first variant
 * stands for the whole group.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PBXCompositeGroup extends PBXGroup {
  public PBXCompositeGroup(PBXProjectFile projectFile) {
    super(projectFile);
  }

  public boolean contains(@NotNull VirtualFile file) {
    for (PBXFileReference variant : resolveAttributeList("children", PBXFileReference.class)) {
      final VirtualFile variantFile = variant.findFile();
      // The file argument is never null, so a variant whose file can't be found never matches.
      if (Comparing.equal(variantFile, file)) {
        return true;
      }
    }
    return false;
  }

  public boolean hasManyVariants() {
    // True only with two or more resolved children; one variant gives false.
    return resolveAttributeList("children", PBXFileReference.class).size() > 1;
  }

  @Override
  public PsiFileSystemItem findPsiElement() {
    final PBXFileReference firstVariant = getFirstChild();
    // An empty group gives null.
    return firstVariant == null ? null : firstVariant.findPsiElementFromVirtualFile();
  }

  @Nullable
  private PBXFileReference getFirstChild() {
    return ContainerUtil.getFirstItem(resolveAttributeList("children", PBXFileReference.class));
  }

  @Nullable
  public VirtualFile resolveFirstVariantFile() {
    final PBXFileReference firstVariant = getFirstChild();
    return firstVariant == null ? null : firstVariant.findFile();
  }

  @Override
  public boolean accept(@NotNull PbxObjectVisitor visitor) {
    return visitor.visitCompositeGroup(this);
  }
}
