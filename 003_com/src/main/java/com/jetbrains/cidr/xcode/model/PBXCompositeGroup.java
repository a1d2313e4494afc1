package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A group whose children are file variants of one item (localizations, model versions). */
public class PBXCompositeGroup extends PBXGroup {
  public PBXCompositeGroup(@NotNull PBXProjectFile projectFile) {
    super(projectFile);
  }

  public boolean contains(@NotNull VirtualFile file) {
    for (PBXFileReference variant : getVariants()) {
      if (file.equals(variant.findFile())) return true;
    }
    return false;
  }

  @NotNull
  public List<PBXFileReference> getVariants() {
    return resolveAttributeList("children", PBXFileReference.class);
  }

  public boolean hasManyVariants() {
    return getVariants().size() > 1;
  }

  @Nullable
  public VirtualFile resolveFirstVariantFile() {
    List<PBXFileReference> variants = getVariants();
    return variants.isEmpty() ? null : variants.get(0).findFile();
  }

  @Override
  public boolean isVirtual() {
    return true;
  }

  @Override
  public boolean accept(@NotNull PbxObjectVisitor visitor) {
    return visitor.visitCompositeGroup(this);
  }
}
