/*
 * Directory node for a framework headers directory. Its children come from the virtual file's
 * direct children, each resolvable file wrapped in a PsiFileNode.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.projectView.impl.nodes.PsiFileNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Lists the file entries directly inside the headers directory as file nodes, one per file and in the
 * order the file system returns them.
 */
public class XcodeFrameworkHeadersNode extends PsiDirectoryNode {
  public XcodeFrameworkHeadersNode(Project project, PsiDirectory value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
  }

  @Override
  public Collection<AbstractTreeNode> getChildrenImpl() {
    final VirtualFile[] virtualFiles = getValue().getVirtualFile().getChildren();
    // A null or empty listing yields an empty list.
    if (virtualFiles == null || virtualFiles.length <= 0) return Collections.emptyList();

    final List<AbstractTreeNode> list = new ArrayList<>();
    for (VirtualFile virtualFile : virtualFiles) {
      // Entries for which the PSI manager finds no file are skipped, so they get no node.
      final PsiFile fileSystemItem = getValue().getManager().findFile(virtualFile);
      if (fileSystemItem != null) list.add(new PsiFileNode(getProject(), fileSystemItem, getSettings()));
    }
    return list;
  }
}
