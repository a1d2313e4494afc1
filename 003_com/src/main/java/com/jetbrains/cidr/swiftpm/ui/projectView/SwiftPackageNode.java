package com.jetbrains.cidr.swiftpm.ui.projectView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace;
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Project view node of a Swift package's folder (one holding a Package.swift manifest); its
 * children are the folder's entries. A root package shows the package's name, with its folder as
 * the location.
 */
public class SwiftPackageNode extends PsiDirectoryNode {
  @Nullable private final Integer myOrder;
  private final boolean myRoot;

  private SwiftPackageNode(Project project, PsiDirectory directory, ViewSettings settings, @Nullable Integer order, boolean root) {
    super(project, directory, settings);
    myOrder = order;
    myRoot = root;
  }

  /**
   * A node for the folder when it is a Swift package, else null.
   */
  @Nullable
  public static SwiftPackageNode create(@NotNull Project project, @Nullable VirtualFile file, @Nullable ViewSettings settings,
                                        @Nullable Integer order, boolean root) {
    if (file == null || !file.isValid() || !file.isDirectory()) return null;
    if (SwiftPackageManifest.Companion.find(file) == null) return null;
    PsiDirectory directory = PsiManager.getInstance(project).findDirectory(file);
    return directory == null ? null : new SwiftPackageNode(project, directory, settings, order, root);
  }

  @Override
  protected void updateImpl(PresentationData data) {
    super.updateImpl(data);
    PsiDirectory directory = getValue();
    if (!myRoot || directory == null) return;
    String name = SwiftPackageManagerWorkspace.getInstance(myProject).getPackageName(VfsUtilCore.virtualToIoFile(directory.getVirtualFile()));
    if (name != null) data.setPresentableText(name);
    data.setLocationString(directory.getVirtualFile().getPath());
  }

  @Nullable
  @Override
  public Comparable getManualOrderKey() {
    return myOrder;
  }
}
