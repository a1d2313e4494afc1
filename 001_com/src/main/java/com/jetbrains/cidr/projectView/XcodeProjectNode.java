/*
 * Tree node for one Xcode project entry. The create factory picks the node's value, and the node
 * keeps the project file and reference separately for presentation, extension lookup and
 * getProjectReference. When a project file is present, the label is its name in bold, with its
 * base directory shown relative to the user home and the project file's icon.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.ui.SimpleTextAttributes;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XCWorkspaceItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeProjectNode extends XcodeViewNode {

  @Nullable private final PBXProjectFile projectFile;
  @Nullable private final PBXReference reference;

  public static @NotNull AbstractTreeNode create(@NotNull Project project,
                                                 @Nullable PBXProjectFile projectFile,
                                                 @NotNull ViewSettings viewSettings,
                                                 @Nullable PBXReference reference,
                                                 @Nullable XCWorkspaceItem workspaceItem,
                                                 int childOffset) {
    // Value fallback order: the project's main group, then the project file, then the reference,
    // then the workspace item. A project file whose main group is null becomes the value itself;
    // with no project file and a null reference the workspace item is used; if all are null the
    // value is null.
    Object value = projectFile == null ? null : projectFile.getProjectObject().getMainGroup();
    if (value == null) value = projectFile;
    if (value == null) value = reference;
    if (value == null) value = workspaceItem;
    return new XcodeProjectNode(project, projectFile, value, viewSettings, reference, childOffset);
  }

  private XcodeProjectNode(@NotNull Project project,
                           @Nullable PBXProjectFile projectFile,
                           @Nullable Object projectObject,
                           @NotNull ViewSettings viewSettings,
                           @Nullable PBXReference reference,
                           int childOffset) {
    super(project, projectObject, viewSettings, childOffset);
    this.projectFile = projectFile;
    this.reference = reference;
  }

  @Override
  protected int getWeight(boolean isHeader, boolean isHiddenFile) {
    // Header items weigh 1 and all others 5; isHiddenFile does not change the result.
    return isHeader ? 1 : 5;
  }

  @Override
  public int getTypeSortWeight(final boolean sortByType) {
    return sortByType ? 1 : 2;
  }

  @Override
  @Nullable
  protected String getExtension() {
    // Uses the extension of the .xcodeproj file when a project file exists, else the superclass's
    // extension.
    return projectFile != null ? projectFile.getXcodeProjFile().getExtension() : super.getExtension();
  }

  @Override
  protected void update(PresentationData data) {
    super.update(data);
    if (projectFile != null) {
      // The text set by super.update is cleared and replaced by the project name. Without a
      // project file the superclass presentation stays unchanged.
      data.clearText();
      data.addText(projectFile.getName(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES);
      data.setLocationString(FileUtil.getLocationRelativeToUserHome(projectFile.getBaseDir().getPath()));
      data.setIcon(projectFile.getIcon(0));
    }
  }

  @Nullable
  public PBXReference getProjectReference() {
    return reference;
  }
}
