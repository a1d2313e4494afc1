/*
 * Represents several image file nodes folded into one project-view entry, built by
 * GroupedImagesProvider for images that share a base icon name. Its value is one member's file
 * reference, used for the label and navigation, while every sort and weight query is delegated to
 * firstNode so the group sorts where that member would. Containment, file status and child
 * matching are answered by scanning the members in collection order. Expanding the node shows the
 * member nodes themselves.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.navigation.NavigationItemFileStatus;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.XcodeGroupedImageNaming;
import com.jetbrains.cidr.xcode.model.PBXFileReference;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GroupedImagesNode extends ProjectViewNode<PBXFileReference> {

  @NotNull
  private final Collection<XcodeViewNode> nodes;

  // the first node of the group supplies weights and sort keys
  @NotNull
  private final XcodeViewNode firstNode;

  /**
   * getFirstItem yields null for an empty collection while firstNode is NotNull;
   * GroupedImagesProvider only builds this node from groups of two or more.
   */
  @SuppressWarnings("ConstantConditions")
  public GroupedImagesNode(Project project,
                           PBXFileReference value,
                           ViewSettings viewSettings,
                           Collection<XcodeViewNode> nodes) {
    super(project, value, viewSettings);
    // The collection is kept as given, so the members and their order are the caller's.
    this.nodes = nodes;
    firstNode = ContainerUtil.getFirstItem(nodes);
  }

  @NotNull
  @Override
  public Collection<XcodeViewNode> getChildren() {
    return nodes;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    // True if any member holds the file, so a file inside the group can be located through this
    // node.
    for (XcodeViewNode node : nodes) {
      if (node.contains(file)) return true;
    }
    return false;
  }

  @Override
  public int getWeight() {
    return firstNode.getWeight();
  }

  @Override
  public int getTypeSortWeight(boolean sortByType) {
    return firstNode.getTypeSortWeight(sortByType);
  }

  @Nullable
  @Override
  public Comparable getTypeSortKey() {
    return firstNode.getTypeSortKey();
  }

  @Nullable
  @Override
  public Comparable getSortKey() {
    return firstNode.getSortKey();
  }

  @Nullable
  @Override
  public Comparable getManualOrderKey() {
    return firstNode.getManualOrderKey();
  }

  @Override
  public void update(PresentationData presentationData) {
    // The label is the base icon name of the value's display name, and the location counts
    // members, e.g. "3 sizes" for three.
    presentationData.setPresentableText(XcodeGroupedImageNaming.iconBaseName(getValue().getDisplayName()));
    presentationData.setLocationString(nodes.size() + " sizes");
    // generic PNG file type icon for the whole group
    presentationData.setIcon(FileTypeManager.getInstance().getFileTypeByExtension("png").getIcon()); 
  }

  @Override
  public void navigate(boolean requestFocus) {
    // Only the value reference is opened, not the other members; nothing happens when it has no
    // PSI element.
    PsiFileSystemItem psiElement = getValue().findPsiElement();
    if (psiElement != null) {
      psiElement.navigate(requestFocus);
    }
  }

  @Override
  public boolean canNavigate() {
    PsiFileSystemItem psiElement = getValue().findPsiElement();
    return psiElement != null && psiElement.canNavigate();
  }

  @Override
  public boolean canNavigateToSource() {
    PsiFileSystemItem psiElement = getValue().findPsiElement();
    return psiElement != null && psiElement.canNavigateToSource();
  }

  @Override
  public FileStatus getFileStatus() {
    // The first member in iteration order whose status is not NOT_CHANGED decides, e.g. a modified
    // member before an added one gives modified.
    for (XcodeViewNode node : nodes) {
      FileStatus status = NavigationItemFileStatus.get(node);
      if (status != FileStatus.NOT_CHANGED) return status;
    }
    return FileStatus.NOT_CHANGED;
  }

  @Override
  public boolean canHaveChildrenMatching(Condition<? super PsiFile> condition) {
    // Matches if any member can, so filtering does not hide a group holding a matching file.
    for (XcodeViewNode node : nodes) {
      if (node.canHaveChildrenMatching(condition)) {
        return true;
      }
    }
    return false;
  }

}
