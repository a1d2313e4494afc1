/*
 * Virtual "Frameworks" tree node that gathers framework file references from every loaded Xcode
 * project and lists them sorted by name. Each framework name appears once; the first project, in
 * getAllProjects order, to reference it supplies the node. The node claims any file that
 * XcodeDirectoryView.isFrameworkHeader accepts.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import gnu.trove.THashSet;

import icons.CidrLangIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class XcodeFrameworksVirtualNode extends ProjectViewNode<String> {
  public static final String NODE_NAME = "Frameworks";

  public XcodeFrameworksVirtualNode(Project project, ViewSettings viewSettings) {
    super(project, NODE_NAME, viewSettings);
  }

  @Override
  @NotNull
  public Collection<? extends AbstractTreeNode> getChildren() {
    final List<XcodeViewNode> frameworks = new ArrayList<>();
    // Names already added across all projects. A second framework with the same name, even from
    // another project, is dropped.
    final Set<String> names = new THashSet<>();

    for (PBXProjectFile pbxProjectFile : XcodeMetaData.getInstance(getProject()).getAllProjects()) {
      // Child numbers restart at zero for each project and count only added frameworks. Two nodes
      // from different projects can therefore share a number, e.g. 0 for the first framework of
      // each.
      int childNumber = 0;

      for (PBXReference reference : pbxProjectFile.getFileReferences()) {
        if (!reference.isFramework()) continue;

        final String name = reference.getName();
        // References with a null name are skipped and get no node.
        if (name != null && names.add(name)) {
          frameworks.add(new XcodeViewNode(getProject(), reference, getSettings(), childNumber++));
        }
      }
    }

    // Sorts by name, ignoring case, and casts each value to PBXFileReference, so every framework
    // reference collected above must be of that type.
    Collections.sort(frameworks, new Comparator<XcodeViewNode>() {
      @Override
      public int compare(XcodeViewNode viewNode1, XcodeViewNode viewNode2) {

        final PBXFileReference reference1 = (PBXFileReference)viewNode1.getValue();
        final PBXFileReference reference2 = (PBXFileReference)viewNode2.getValue();

        return StringUtil.compare(reference1.getName(), reference2.getName(), true);
      }
    });
    return frameworks;
  }

  @Override
  protected void update(PresentationData presentationData) {
    presentationData.setPresentableText(NODE_NAME);
    presentationData.setIcon(CidrLangIcons.Framework);
  }

  @Override
  public boolean contains(@NotNull final VirtualFile file) {
    return XcodeDirectoryView.isFrameworkHeader(file);
  }
}
