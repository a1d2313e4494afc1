/*
 * A virtual Frameworks node whose value is a localized label. Each getChildren call rebuilds the
 * children from the framework file references of every project known to XcodeMetaData. The
 * children are deduplicated by name and sorted by name, ignoring case. contains delegates to
 * XcodeViewNode.isFrameworkHeader, so the node claims framework header files.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import icons.CidrProjectModelIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class XcodeFrameworksVirtualNode extends ProjectViewNode<String> {
  public XcodeFrameworksVirtualNode(Project project, ViewSettings viewSettings) {
    super(project, AppCodeBundle.message("xcode.projectView.frameworks"), viewSettings);
  }

  @NotNull
  @Override
  public Collection<? extends AbstractTreeNode<?>> getChildren() {
    List<XcodeViewNode> result = new ArrayList<>();
    // The set is shared across all projects, so a framework referenced by two projects appears
    // once, with the first project's reference.
    Set<String> names = new HashSet<>();
    for (PBXProjectFile eachProject : XcodeMetaData.getInstance(getProject()).getAllProjects()) {
      // The index restarts at zero for each project and grows only when a node is added. For
      // example, project A yields 0 and 1 and project B yields 0.
      int index = 0;
      for (PBXReference eachRef : eachProject.getFileReferences()) {
        if (eachRef.isFramework()) {
          String name = eachRef.getName();
          // References without a name are skipped, and add returns false for a name already taken.
          if (name != null && names.add(name)) {
            result.add(new XcodeViewNode(getProject(), eachRef, getSettings(), index++));
          }
        }
      }
    }
    // The comparator casts each value to PBXFileReference. The final argument true makes the sort
    // case-insensitive, so "avf" sorts before "Core".
    result.sort((o1, o2) -> StringUtil.compare(((PBXFileReference)o1.getValue()).getName(),
                                               ((PBXFileReference)o2.getValue()).getName(), true));
    return result;
  }

  @Override
  protected void update(@NotNull PresentationData presentation) {
    // Uses the same message key as the constructor's value.
    presentation.setPresentableText(AppCodeBundle.message("xcode.projectView.frameworks"));
    presentation.setIcon(CidrProjectModelIcons.Framework);
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    return XcodeViewNode.isFrameworkHeader(file);
  }
}
