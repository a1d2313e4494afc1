/*
 * Provides a files-style project view pane for Xcode projects. Builder, tree structure and tree
 * creation go through a CidrFilesViewHelper whose isInProject check is widened here. The helper
 * treats some nodes as in the project: nodes below a package directory node, children of a
 * framework headers node, nodes with no backing file, and .xcworkspace or .xcodeproj directories.
 * getData turns a selected directory, or a selected file's parent, into the Xcode group whose path
 * and PSI file match it. Static helpers decide whether a file is a framework header and search a
 * node's subtree for the framework that holds it.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.BaseProjectTreeBuilder;
import com.intellij.ide.projectView.impl.ProjectAbstractTreeStructureBase;
import com.intellij.ide.projectView.impl.ProjectViewTree;
import com.intellij.ide.projectView.impl.nodes.BasePsiNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeDirectoryView extends BaseXcodeView {
  public static final String ID = "Cidr.FilesView";

  /**
   * Helper bound to this view. Its override reports a node as in the project when isExcludedNode
   * holds or the file is a directory with extension xcworkspace or xcodeproj, so a file under a
   * package directory node, or a directory such as App.xcodeproj, returns true before the helper's
   * own check runs.
   */
  private final CidrFilesViewHelper filesViewHelper = new CidrFilesViewHelper(this) {
    @Override
    protected boolean isInProject(@NotNull DefaultMutableTreeNode node, @NotNull VirtualFile file) {
      if (isExcludedNode(node)) {
        return true;
      }

      final String name = file.getName();
      if (file.isDirectory() && (FileUtilRt.extensionEquals(name, "xcworkspace") || FileUtilRt.extensionEquals(name, "xcodeproj"))) {
        return true;
      }

      return super.isInProject(node, file);
    }
  };

  public XcodeDirectoryView(final Project project) {
    super(project);
  }

  @Override
  public String getTitle() {
    return "Files";
  }

  @Override
  public Icon getIcon() {
    return CidrFilesViewHelper.ICON;
  }

  @NotNull
  @Override
  public String getId() {
    return ID;
  }

  @Override
  public int getWeight() {
    return 1;
  }

  @NotNull
  @Override
  protected BaseProjectTreeBuilder createBuilder(DefaultTreeModel treeModel) {
    // The default builder is created first and then handed to the helper, so the helper's setup is
    // applied on top of it.
    return filesViewHelper.setupBuilder(super.createBuilder(treeModel));
  }

  @Override
  protected ProjectAbstractTreeStructureBase createStructure() {
    return filesViewHelper.createStructure(myProject);
  }

  @Override
  protected ProjectViewTree createTree(DefaultTreeModel treeModel) {
    return filesViewHelper.createTree(myProject, treeModel);
  }

  @Override
  public Object getData(final String dataId) {
    // Both group keys are answered here. For CONTEXT_GROUP a selected plain file is replaced by
    // its parent directory; STRICT_CONTEXT_GROUP resolves only a directory that is itself
    // selected.
    if (OCDataKeys.CONTEXT_GROUP.is(dataId) || OCDataKeys.STRICT_CONTEXT_GROUP.is(dataId)) {
      Object selectedElement = getSelectedElement();

      if (selectedElement instanceof PsiFileSystemItem &&
          !(selectedElement instanceof PsiDirectory) &&
          !OCDataKeys.STRICT_CONTEXT_GROUP.is(dataId))
      {
        selectedElement = ((PsiFileSystemItem)selectedElement).getParent();
      }

      if (selectedElement instanceof PsiDirectory) {
        final XcodeMetaData metaData = XcodeMetaData.getInstance(myProject);

        // Every loaded project is searched. A group found by path counts only if its PSI element
        // exists and points to the same virtual file; otherwise the next project is tried, and
        // with no match the request falls through to the superclass.
        for (PBXProjectFile project : metaData.getAllProjects()) {
          final PBXGroup group = project.findGroupByPath(((PsiDirectory)selectedElement).getVirtualFile().getPath());
          if (group != null) {
            final PbxGroupPsiElement element = group.getPsiElement();
            if (element != null && Comparing.equal(element.getVirtualFile(), ((PsiDirectory)selectedElement).getVirtualFile())) return group;
          }
        }
      }
    }
    return super.getData(dataId);
  }

  /**
   * Checks run in order: package ancestor, parent whose user object is a framework headers node,
   * then missing virtual file. The node's user object must be a BasePsiNode, because the last
   * check casts to it.
   */
  private static boolean isExcludedNode(final DefaultMutableTreeNode node) {
    if (findPackageAncestor(node) != null) {
      return true;
    }

    /* Children of a framework headers node */
    if (node.getParent() != null && ((DefaultMutableTreeNode)node.getParent()).getUserObject() instanceof XcodeFrameworkHeadersNode){
      return true;
    }

    /* Nodes without a backing file */
    if (((BasePsiNode)node.getUserObject()).getVirtualFile() == null) {
      return true;
    }

    return false;
  }

  @Nullable
  private static Object findPackageAncestor(final DefaultMutableTreeNode node) {
    if (node.getUserObject() instanceof XcodePackagePsiDirectoryNode) {
      return null;
    }

    for (TreeNode currentNode = node.getParent(); currentNode != null; currentNode = currentNode.getParent()) {
      if (!(currentNode instanceof DefaultMutableTreeNode)) {
        break;
      }

      if (((DefaultMutableTreeNode)currentNode).getUserObject() instanceof XcodePackagePsiDirectoryNode) {
        return currentNode;
      }
    }

    return null;
  }

  @Override
  protected PsiElement getPSIElement(@Nullable final Object value) {
    if (value instanceof PBXReference) {
      final PsiFileSystemItem psiFileSystemItem = ((PBXReference)value).findPsiElement();
      if (psiFileSystemItem != null) return psiFileSystemItem;
    }
    return super.getPSIElement(value);
  }

  /**
   * True when the file sits directly in a directory named Headers whose parent has the extension
   * framework, e.g. Foo.framework/Headers/Foo.h. A deeper file such as
   * Foo.framework/Headers/sub/a.h does not match.
   */
  public static boolean isFrameworkHeader(@Nullable VirtualFile file) {
    return file != null &&
           file.getParent() != null &&
           "Headers".equals(file.getParent().getName()) &&
           file.getParent().getParent() != null &&
           "framework".equals(file.getParent().getParent().getExtension());
  }

  /**
   * Only framework headers under a node whose value is a PBXReference qualify. A group node
   * searches its subtree with findFrameworkDirectoryNode; a framework reference node asks its
   * headers node children whether they contain the file; any other reference gives false.
   */
  public static boolean containsFrameworkForHeader(XcodeViewNode node, VirtualFile file) {
    if (!isFrameworkHeader(file)) return false;
    final Object value = node.getValue();
    if (!(value instanceof PBXReference)) return false;
    final PBXReference ref = (PBXReference)value;
    if (ref instanceof PBXGroup) {
      return findFrameworkDirectoryNode(node, file) != null;
    }
    if (ref.isFramework()) {
      for (AbstractTreeNode child : node.getChildren()) {
        if (child instanceof XcodeFrameworkHeadersNode && ((XcodeFrameworkHeadersNode)child).contains(file)) return true;
      }
    }
    return false;
  }

  @Nullable
  public static AbstractTreeNode findFrameworkDirectoryNode(XcodeViewNode node, VirtualFile file) {
    List<XcodeViewNode> groupNodes = new ArrayList<>();
    for (AbstractTreeNode child : node.getChildren()) {
      if (child instanceof XcodeViewNode) {
        final Object value = ((XcodeViewNode)child).getValue();
        if (value instanceof PBXReference) {
          PBXReference reference = (PBXReference)value;
          if (reference instanceof PBXGroup) {
            groupNodes.add((XcodeViewNode)child);
          }
          else if (reference.isFramework()) {
            final VirtualFile frameworkFile = reference.findFile();
            if (frameworkFile != null && frameworkFile.isDirectory() && VfsUtil.isAncestor(frameworkFile, file, true)) {
              return child;
            }
          }
        }
      }
    }
    for (XcodeViewNode groupNode : groupNodes) {
      AbstractTreeNode result = findFrameworkDirectoryNode(groupNode, file);
      if (result != null) return result;
    }
    return null;
  }

}
