/*
 * Lets Xcode PBX references be added to favorites and restored from them. A group taken from the
 * strict context group key becomes a single XcodeViewNode. A reference is stored by its PbxId
 * string and restored by searching each loaded project for that id. Whether a favorite contains a
 * file is decided by XcodeViewNode.isUnder with the project given at construction.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.favoritesTreeView.FavoriteNodeProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class XcodeGroupFavoriteNodeProvider extends FavoriteNodeProvider {
  /**
   * Project used only for file containment checks; getFavoriteNodes and createPathFromUrl use the
   * project passed to them instead.
   */
  private final Project project;

  public XcodeGroupFavoriteNodeProvider(final Project project) {
    this.project = project;
  }

  @Override
  public Collection<AbstractTreeNode> getFavoriteNodes(final DataContext context, final ViewSettings settings) {
    // Without a project in the context, or without a strict context group, null is returned and no
    // favorite node is offered. A group gets a node with child number 0.
    final Project project = CommonDataKeys.PROJECT.getData(context);
    if (project == null) return null;
    final PBXGroup group = OCDataKeys.STRICT_CONTEXT_GROUP.getData(context);
    if (group != null) {
      return Collections.<AbstractTreeNode>singletonList(new XcodeViewNode(project, group, settings, 0));
    }
    return null;
  }

  @Override
  public boolean elementContainsFile(final Object element, final VirtualFile file) {
    if (element instanceof PBXReference) {
      return XcodeViewNode.isUnder((PBXReference)element, file, project);
    }
    return false;
  }

  public int getElementWeight(final Object element, final boolean isSortByType) {
    return 0;
  }

  @Override
  public String getElementLocation(Object element) {
    return null;
  }

  @Override
  public boolean isInvalidElement(Object element) {
    return false;
  }

  @NotNull
  @Override
  public String getFavoriteTypeId() {
    return "Xcode.pbxref";
  }

  @Override
  public String getElementUrl(final Object element) {
    if (element instanceof PBXReference) {
      // The URL is the reference's id string, which createPathFromUrl parses back with
      // PbxId.fromString.
      return ((PBXReference)element).getId().asString();
    }
    return null;
  }

  @Override
  public String getElementModuleName(final Object element) {
    return null;
  }

  @Override
  public Object[] createPathFromUrl(final Project project, final String url, final String moduleName) {
    // Projects are searched in getAllProjects order, and the first PBXReference with that id is
    // returned as a one-element path. An id that matches no object, or a non-reference object in
    // every project, gives null.
    for (PBXProjectFile file : XcodeMetaData.getInstance(project).getAllProjects()) {
      PBXObject object = file.findById(PbxId.fromString(url));
      if (object instanceof PBXReference) {
        return new Object[]{object};
      }
    }
    return null;
  }
}
