/*
 * Builds the top level of the Xcode-style project tree. Its children come from the workspace
 * file's root items, or, when that list is empty or there is no workspace file, from the workspace
 * projects known to XcodeMetaData. Each child gets a consecutive manual-order index starting at 0
 * from one shared counter.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XCWorkspaceFile;
import com.jetbrains.cidr.xcode.model.XCWorkspaceItem;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XcodeRootNode extends ProjectViewNode<Object> {

  public XcodeRootNode(Project project, ViewSettings viewSettings) {
    super(project, "Workspace", viewSettings);
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    // Accepts every file, so the root counts as containing any file the tree is asked about.
    return true;
  }

  @NotNull
  @Override
  public Collection<? extends AbstractTreeNode> getChildren() {
    final ViewSettings settings = getSettings();
    final XcodeMetaData metaData = XcodeMetaData.getInstance(myProject);
    final XCWorkspaceFile workspaceFile = metaData.getWorkspaceFile();
    // A missing workspace file is treated like an empty one, which sends the mapping below to the
    // project-list branch.
    final List<XCWorkspaceItem> rootItems = workspaceFile == null ? Collections.<XCWorkspaceItem>emptyList() : workspaceFile.getRootItems();

    //noinspection unchecked
    final int[] index = {0};
    return !rootItems.isEmpty()
           ? ContainerUtil.map(rootItems, new Function<XCWorkspaceItem, AbstractTreeNode>() {
      @Override
      public AbstractTreeNode fun(XCWorkspaceItem workspaceItem) {
        return XcodeViewNode.create(myProject, workspaceItem, settings, index[0]++);
      }
    })
           : ContainerUtil.map(metaData.getWorkspaceProjects(), new Function<PBXProjectFile, AbstractTreeNode>() {
      @Override
      public AbstractTreeNode fun(PBXProjectFile p) {
        return XcodeProjectNode.create(myProject, p, settings, null, null, index[0]++);
      }
    });
  }

  @Override
  protected void update(PresentationData data) {
  }
}
