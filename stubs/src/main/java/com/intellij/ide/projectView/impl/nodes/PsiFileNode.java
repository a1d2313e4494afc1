// Stand-in for the IDE platform: a project view node of a file (a leaf); its sort key by extension.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.Collections;

public class PsiFileNode extends BasePsiNode<PsiFile> {
  public PsiFileNode(Project project, PsiFile value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
  }

  /**
   * Always empty here; the platform's file node lists the contents when the file is an archive.
   */
  @Override
  protected Collection<AbstractTreeNode> getChildrenImpl() { return Collections.emptyList(); }

  @Override
  protected void updateImpl(PresentationData data) { }

  public static final class ExtensionSortKey implements Comparable<ExtensionSortKey> {
    private final String myExtension;

    public ExtensionSortKey(String extension) { myExtension = extension; }

    @Override
    public int compareTo(ExtensionSortKey o) { return myExtension.compareToIgnoreCase(o.myExtension); }
  }
}
