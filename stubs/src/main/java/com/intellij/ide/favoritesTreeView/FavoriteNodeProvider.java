// Stand-in for the IDE platform: an extension (favoriteNodeProvider) that puts its own elements into a favorites list
// (their nodes, containment of files, and the URL they are kept under).
package com.intellij.ide.favoritesTreeView;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public abstract class FavoriteNodeProvider {
  public abstract Collection<AbstractTreeNode<?>> getFavoriteNodes(DataContext context, ViewSettings viewSettings);

  public abstract boolean elementContainsFile(Object element, VirtualFile vFile);

  public abstract int getElementWeight(Object element, boolean isSortByType);

  public abstract String getElementLocation(Object element);

  public abstract boolean isInvalidElement(Object element);

  public abstract String getFavoriteTypeId();

  public abstract String getElementUrl(Object element);

  public abstract String getElementModuleName(Object element);

  public abstract Object[] createPathFromUrl(Project project, String url, String moduleName);
}
