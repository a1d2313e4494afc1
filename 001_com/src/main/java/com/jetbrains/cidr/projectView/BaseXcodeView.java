/*
 * Serves as the base project-view pane for Xcode projects, answering data requests from the
 * current tree selection: the single project file behind it, the group that acts as context, and
 * one shared delete provider. When asset catalog support is present, the constructor registers a
 * PSI tree listener that queues a tree refresh, with this view as its parent disposable. Element
 * lookup first asks SelectedElementsProvider to unwrap the node and falls back to the parent
 * view's lookup. Project files are found by walking each selected path from leaf toward root.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.DeleteProvider;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.xcassets.AssetCatalogSupport;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nullable;

public abstract class BaseXcodeView extends CidrView {
  /**
   * Created once per view and returned for every delete-provider request.
   */
  private DeleteProvider deleteProvider = new XcodeDeleteElementProvider();

  public BaseXcodeView(Project project) {
    super(project);
    if (AssetCatalogSupport.isSupported()) {
      PsiManager.getInstance(project).addPsiTreeChangeListener(AssetCatalogSupport.changeListener(new Runnable() {
        public void run() {
          queueUpdate();
        }
      }), this);
    }
  }

  protected Object exhumeElementFromNode(DefaultMutableTreeNode node) {
    Object userObject = node.getUserObject();

    if (userObject instanceof AbstractTreeNode) {
      // Passes false, so project nodes are not turned into project references here; a grouped
      // image node yields an array of its members' values.
      Object o = SelectedElementsProvider.exhumeElementFromNode((AbstractTreeNode<?>)userObject, false);
      if (o != null) return o;
    }

    return super.exhumeElementFromNode(node);
  }

  @Override
  public Object getData(String dataId) {
    // Answers only when every selected path that resolves to a project file resolves to the same
    // one; paths with none are ignored. Selections in A, nowhere, A give A; selections in A and B
    // give null.
    if (OCDataKeys.PROJECT_FILE.is(dataId)) {
      TreePath[] selectionPaths = getSelectionPaths();
      PBXProjectFile result = null;
      if (selectionPaths != null) {
        for (TreePath selectionPath : selectionPaths) {
          PBXProjectFile file = findProjectFile(selectionPath);
          if (result == null) {
            result = file;
          } else if (file != null && !result.equals(file)) {
            return null;
          }
        }
      }
      return result;
    }
    else if (OCDataKeys.CONTEXT_GROUP.is(dataId) || OCDataKeys.STRICT_CONTEXT_GROUP.is(dataId)) {
      // A selected group is itself the context for both keys.
      Object element = getSelectedElement();
      if (element instanceof PBXGroup) {
        return element;
      }
      else if (element instanceof PBXReference && !OCDataKeys.STRICT_CONTEXT_GROUP.is(dataId)) {
        PBXGroup parent = ((PBXReference)element).getParent();
        if (parent != null) {
          return parent;
        }
      }
    }
    else if (PlatformDataKeys.DELETE_ELEMENT_PROVIDER.is(dataId)) {
      return deleteProvider;
    }

    return super.getData(dataId);
  }

  @Nullable
  private PBXProjectFile findProjectFile(TreePath selectionPath) {
    if (selectionPath == null) return null;
    
    // Walks from leaf to root so the nearest ancestor decides; a PBXObject returns its file at
    // once, even null, without looking further up.
    for (int i = selectionPath.getPathCount()-1; i >= 0; i--) {
      Object element = getElementFromTreeNode(selectionPath.getPathComponent(i));
      if (element instanceof PBXProjectFile) return (PBXProjectFile)element;
      if (element instanceof PBXObject) return ((PBXObject)element).getFile();
      if (element instanceof PsiDirectory) {
        VirtualFile psiVFile = ((PsiDirectory)element).getVirtualFile();
        // Directories with an invalid virtual file, or outside any known project, let the walk
        // continue to the next ancestor.
        if (!psiVFile.isValid()) continue;

        PBXProjectFile projectFile = XcodeMetaData.getInstance(((PsiDirectory) element).getProject()).findContainingProject(psiVFile);
        if (projectFile != null) return projectFile;
      }
    }
    
    return null;
  }
}
