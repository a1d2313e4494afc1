/*
 * Presents an Xcode project group as a PSI directory. The directory's file is the group's nearest
 * physical parent's file, or the project base directory when none is found. getParent walks up the
 * group hierarchy instead of the file system.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.psi.impl.file.PsiDirectoryImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PbxGroupPsiElement extends PsiDirectoryImpl {
  private static final Logger LOG = Logger.getInstance("com.jetbrains.cidr.xcode.model.PbxGroupPsiElement");
  @NotNull private PBXGroup group;

  public PbxGroupPsiElement(@NotNull PBXGroup group) {
    // The superclass needs the file before the group field is set, so the file comes from a static
    // helper.
    super((PsiManagerImpl)PsiManager.getInstance(group.getFile().getProject()), findFile(group));
    this.group = group;
  }

  @NotNull
  private static VirtualFile findFile(PBXGroup group) {
    PBXReference physicalParent = group.findPhysicalParent();
    VirtualFile findFile = physicalParent != null ? physicalParent.findFile() : null;
    if (findFile != null) return findFile;
    VirtualFile baseDir = group.getFile().getBaseDir();
    // The fallback assumes the project has a base directory; the assertion checks this when
    // assertions are on.
    assert baseDir != null;
    return baseDir;
  }

  @Nullable
  @Override
  public PsiDirectory getParent() {
    // The main group's parent is the folder that contains the project file.
    if (group.isMainGroup()) {
      final PBXProjectFile file = group.getFile();
      return getManager().findDirectory(file.getPBXProjFile().getParent());
    }

    final PBXGroup parent = group.getParent();
    if (parent != null) return parent.getPsiElement();

    // A group that is not the main group and has no parent is logged, and no parent is returned.
    LOG.warn("Group " + group + " has no parent");
    return null;
  }

  @NotNull
  public PBXGroup getGroup() {
    return group;
  }

  /**
   * The folder the group stands for (its own path resolved), or null where it has none on disk.
   */
  @Nullable
  public PsiDirectory getDirectoryPsiElement() {
    VirtualFile dir = group.findFile();
    return dir != null && dir.isDirectory() ? getManager().findDirectory(dir) : null;
  }
}
