/*
 * Rewrites the children shown under the project node or a directory node in the project view.
 * Directories that Foundation reports as packages become XcodePackagePsiDirectoryNode entries, and
 * in an Xcode project the external libraries node is swapped for an XcodeFrameworksVirtualNode. If
 * nothing was swapped, the original collection is returned unchanged. getData hands out a
 * background data provider that answers virtual-file requests from the first selected XcodeNode.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.ExternalLibrariesNode;
import com.intellij.ide.projectView.impl.nodes.ProjectViewProjectNode;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.ui.mac.foundation.Foundation;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeDirectoryViewTreeStructureProvider implements TreeStructureProvider, DumbAware {
  @NotNull
  @Override
  public Collection<AbstractTreeNode<?>> modify(@NotNull AbstractTreeNode<?> parent, @NotNull Collection<AbstractTreeNode<?>> children, ViewSettings settings) {
    // Only project and directory parents are rewritten; children of any other parent go back
    // untouched.
    if (parent instanceof ProjectViewProjectNode || parent instanceof PsiDirectoryNode) {
      ProjectViewNode<?> viewNode = (ProjectViewNode<?>) parent;
      List<AbstractTreeNode<?>> result = new ArrayList<>();
      // Set when any child is replaced, whether a package directory or the libraries node. It
      // decides whether the rebuilt list or the original collection is returned.
      boolean packageFound = false;
      for (AbstractTreeNode<?> node : children) {
        if (node instanceof PsiDirectoryNode) {
          PsiDirectoryNode dirNode = (PsiDirectoryNode) node;
          PsiDirectory dir = dirNode.getValue();
          // Each replacement keeps its position, because unchanged nodes are added to the same
          // list in the same loop.
          if (dir != null && Foundation.isPackageAtPath(dir.getVirtualFile().getPath())) {
            packageFound = true;
            PsiDirectory value = dirNode.getValue();
            if (value != null) {
              result.add(new XcodePackagePsiDirectoryNode(dirNode.getProject(), value, dirNode.getSettings()));
            }
          } else {
            result.add(node);
          }
        } else {
          Project project = viewNode.getProject();
          // The libraries node is replaced only when the view's project is known and XcodeMetaData
          // identifies it as an Xcode project.
          if (node instanceof ExternalLibrariesNode && project != null && XcodeMetaData.isXcodeProject(project)) {
            packageFound = true;
            result.add(new XcodeFrameworksVirtualNode(project, settings));
          } else {
            result.add(node);
          }
        }
      }

      // When nothing was replaced, the caller gets its own collection back rather than a copy.
      if (packageFound) {
        return result;
      }
    }
    return children;
  }

  @Nullable
  @Override
  public Object getData(@NotNull Collection<? extends AbstractTreeNode<?>> selected, @NotNull String dataId) {
    // Only the background data provider key is answered. The returned provider captures the
    // selection and resolves later ids through getSlowData.
    if (PlatformCoreDataKeys.BGT_DATA_PROVIDER.is(dataId)) {
      return (DataProvider)slowId -> getSlowData(slowId, selected);
    }
    return null;
  }

  @Nullable
  private static Object getSlowData(@NotNull String dataId, @NotNull Collection<? extends AbstractTreeNode<?>> selected) {
    // The first XcodeNode in the selection wins. Null is returned for other keys or when no
    // XcodeNode is selected.
    if (CommonDataKeys.VIRTUAL_FILE.is(dataId)) {
      for (AbstractTreeNode<?> node : selected) {
        if (node instanceof XcodeNode) {
          return ((XcodeNode<?>) node).getVirtualFile();
        }
      }
    }
    return null;
  }
}
