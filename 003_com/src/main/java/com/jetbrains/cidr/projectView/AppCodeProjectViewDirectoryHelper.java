/*
 * Customizes directory handling for the project view. Location strings always request the root
 * type, and a virtual file that SwiftPackageNode.create recognizes becomes a Swift package node;
 * every other file gets the default node.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.ProjectViewDirectoryHelper;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.jetbrains.cidr.swiftpm.ui.projectView.SwiftPackageNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeProjectViewDirectoryHelper extends ProjectViewDirectoryHelper {
  public AppCodeProjectViewDirectoryHelper(Project project) {
    super(project);
  }

  @Override
  @Nullable
  public String getLocationString(@NotNull PsiDirectory psiDirectory, boolean includeUrl, boolean includeRootType) {
    // The caller's includeRootType argument is ignored and true is always passed.
    return super.getLocationString(psiDirectory, includeUrl, true);
  }

  @Override
  protected @Nullable AbstractTreeNode<?> doCreateNode(@NotNull VirtualFile virtualFile,
                                                       @NotNull PsiManager psiManager,
                                                       @Nullable ViewSettings viewSettings) {
    // A null result means the file is not treated as a package, so the base helper creates the
    // node.
    SwiftPackageNode swiftPackageNode = SwiftPackageNode.create(getProject(), virtualFile, viewSettings, null, false);

    return swiftPackageNode != null ? swiftPackageNode : super.doCreateNode(virtualFile, psiManager, viewSettings);
  }
}
