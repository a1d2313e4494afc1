/*
 * Groups the project's Swift package dependencies under one project-view node. The root holds the
 * dependency list and builds a fresh DependencyNode for each entry whenever its children are asked
 * for. Each DependencyNode expands to the nodes the directory helper makes for its package
 * folder's entries. Both levels answer contains() by testing whether a file lies in a package
 * folder, which lets the view tell which node leads to a file.
 */
package com.jetbrains.cidr.swiftpm.ui.projectView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.ProjectViewDirectoryHelper;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle;
import com.jetbrains.swift.swiftpm.codeinsight.resolve.SwiftPackageManagerDependenciesManager.SwiftPackageData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Project view node listing the project's Swift package dependencies, one child each (name,
 * version as the location, the package folder's entries as its children).
 */
public class SwiftPackageDependenciesRootNode extends ProjectViewNode<List<SwiftPackageData>> {
  public SwiftPackageDependenciesRootNode(Project project, @NotNull List<SwiftPackageData> dependencies, ViewSettings settings) {
    super(project, dependencies, settings);
  }

  @NotNull
  @Override
  public Collection<? extends AbstractTreeNode<?>> getChildren() {
    // The children are rebuilt on every call, one per list entry and in list order; an empty list
    // gives an expanded node with no children.
    List<AbstractTreeNode<?>> result = new ArrayList<>();
    for (SwiftPackageData data : getValue()) {
      result.add(new DependencyNode(myProject, data, getSettings()));
    }
    return result;
  }

  @Override
  protected void update(@NotNull PresentationData presentation) {
    presentation.setPresentableText(SwiftPackageManagerBundle.message("project.view.package.dependencies"));
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    // The first dependency whose folder holds the file decides. Because isAncestor is called with
    // strict false, the folder itself also counts. Dependencies without a folder are skipped.
    for (SwiftPackageData data : getValue()) {
      VirtualFile dir = data.getPackageDir();
      if (dir != null && VfsUtilCore.isAncestor(dir, file, false)) return true;
    }
    return false;
  }

  private static final class DependencyNode extends ProjectViewNode<SwiftPackageData> {
    DependencyNode(Project project, SwiftPackageData data, ViewSettings settings) {
      super(project, data, settings);
    }

    @NotNull
    @Override
    public Collection<? extends AbstractTreeNode<?>> getChildren() {
      // Invalid package data and a missing folder are handled the same way: the node shows no
      // children.
      VirtualFile dir = getValue().isValid() ? getValue().getPackageDir() : null;
      if (dir == null) return Collections.emptyList();
      // Each direct entry of the folder becomes a file or directory node that uses this node's
      // view settings, so deeper levels expand through the helper's own nodes.
      return ProjectViewDirectoryHelper.getInstance(myProject).createFileAndDirectoryNodes(Arrays.asList(dir.getChildren()), getSettings());
    }

    @Override
    protected void update(@NotNull PresentationData presentation) {
      presentation.setPresentableText(getValue().getName());
      presentation.setLocationString(getValue().getVersionString());
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
      // Applies the root's ancestor test to this one dependency, so the root contains a file
      // exactly when one of its children does.
      VirtualFile dir = getValue().getPackageDir();
      return dir != null && VfsUtilCore.isAncestor(dir, file, false);
    }

    @Override
    public VirtualFile getVirtualFile() {
      // The package folder selected in the view, or null when the data has none.
      return getValue().getPackageDir();
    }
  }
}
