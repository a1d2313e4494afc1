/*
 * Root of the Xcode project view tree. Its children are the workspace root items when a workspace
 * with items exists, and otherwise a node for each workspace project. Swift package remote
 * dependency nodes from the inherited helper are appended after them.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XCWorkspaceFile;
import com.jetbrains.cidr.xcode.model.XCWorkspaceItem;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class XcodeRootNode extends AppCodeProjectRootNode {

  public XcodeRootNode(Project project, ViewSettings viewSettings) {
    super(project, viewSettings);
  }

  @Override
  @NotNull
  public Collection<AbstractTreeNode<?>> getChildren() {
    final ViewSettings settings = getSettings();

    XcodeMetaData metaData = XcodeMetaData.getInstance(myProject);

    final XCWorkspaceFile workspaceFile = metaData.getWorkspaceFile();

    // A missing workspace file counts as having no root items, which leads to the project-node
    // branch.
    List<XCWorkspaceItem> rootItems = workspaceFile == null ? Collections.emptyList() : workspaceFile.getRootItems();

    // Counts positions across whichever branch runs, starting at 0, so three root items get 0, 1
    // and 2.
    int index = 0;

    List<AbstractTreeNode<?>> result = new ArrayList<>();
    if (!rootItems.isEmpty()) {
      for (XCWorkspaceItem item : rootItems) {
        result.add(XcodeViewNode.create(myProject, item, settings, index++));
      }
    }
    else {
      for (PBXProjectFile project : metaData.getWorkspaceProjects()) {
        result.add(XcodeProjectNode.create(myProject, project, settings, null, null, index++));
      }
    }

    // Dependency nodes are appended after the item or project nodes, so they come last.
    addSwiftPackageRemoteDependencyNodes(settings, result);

    return result;
  }
}
