/*
 * Folds image children that share a base icon name into a GroupedImagesNode. A first pass collects
 * image children by base name in a multimap and records them in an identity set; a second rebuilds
 * the list in original order, putting a group node where the first member of each multi-member
 * group stood and dropping the other members. Children of group nodes and variant groups pass
 * through unchanged, as do lists where no image name differs from its base name. It contributes no
 * data keys.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.xcode.XcodeGroupedImageNaming;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXVariantGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Additional project structure provider that groups scaled images in one node.
 */
public class GroupedImagesProvider implements TreeStructureProvider {
  @NotNull
  @Override
  public Collection<AbstractTreeNode> modify(@NotNull AbstractTreeNode parent,
                                             @NotNull Collection<AbstractTreeNode> children,
                                             ViewSettings settings) 
  {
    // grouped image nodes and variant groups are left as they are
    if (parent instanceof GroupedImagesNode || parent.getValue() instanceof PBXVariantGroup) return children;
    
    boolean haveImages = false;

    MultiMap<String, XcodeViewNode> groupTree = new MultiMap<>();
    // identity set of the children that are image files
    Set<AbstractTreeNode> images = ContainerUtil.newIdentityTroveSet();

    for (AbstractTreeNode child : children) {
      VirtualFile vFile = findImageFile(child);
      if (vFile != null) {
        String baseName = vFile.getName();
        String groupName = XcodeGroupedImageNaming.iconBaseName(baseName);
        // Compared by reference: set when iconBaseName returns an object other than the name
        // itself.
        haveImages |= groupName != baseName;
        // The cast assumes any child whose value is a PBXFileReference is an XcodeViewNode.
        groupTree.putValue(groupName, ((XcodeViewNode)child)); 
        images.add(child);
      }
    }

    // early exit if nothing changed
    if (!haveImages) return children;

    List<AbstractTreeNode> newChildren = new ArrayList<>();
    for (AbstractTreeNode child : children) {
      if (!images.contains(child)) {
        newChildren.add(child); // non images left untouched
        continue;
      }
      VirtualFile vFile = findImageFile(child);
      assert vFile != null;
      String baseName = XcodeGroupedImageNaming.iconBaseName(vFile.getName());
      // With children [A, x, B] where images A and B share a base name, A becomes Group(A, B) and
      // the key is removed, so B then finds an empty group and is dropped: result [Group(A, B),
      // x].
      Collection<XcodeViewNode> group = groupTree.get(baseName);
      // single name icon -> go as is
      if (group.size() == 1) newChildren.add(child);
      else if (group.size() >= 2) {
        // The first member in insertion order, i.e. the earliest such image in the children,
        // becomes the group's value.
        XcodeViewNode loweSizeNode = group.iterator().next();
        newChildren.add(new GroupedImagesNode(parent.getProject(), (PBXFileReference)loweSizeNode.getValue(), settings, group));
        // removed folded entries
        groupTree.remove(baseName);
      }
      // no entries means already processed icons injected by grouping
    }
    return newChildren;
  }

  @Nullable
  private static VirtualFile findImageFile(AbstractTreeNode<?> child) {
    Object value = child.getValue();
    // Values that are not file references, references with no file, and non-image file types all
    // give null.
    if (!(value instanceof PBXFileReference)) return null;

    VirtualFile vFile = ((PBXFileReference)value).findFile();
    return vFile != null && XcodeGroupedImageNaming.isImageType(vFile.getFileType()) ? vFile : null;
  }

  @Nullable
  @Override
  public Object getData(Collection<AbstractTreeNode> selected, String dataId) {
    // This provider adds no data.
    return null;
  }
}
