/*
 * Collapses sibling image file references that share an icon base name into one GroupedImagesNode.
 * The first pass buckets every image child by XcodeGroupedImageNaming.iconBaseName and records
 * whether any name differs from its base. The second pass rebuilds the children in their original
 * order, putting each group node where the group's first member stood. Children under a
 * grouped-images node or a PBXVariantGroup are returned unchanged.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.xcode.XcodeGroupedImageNaming;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXVariantGroup;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GroupedImagesProvider implements TreeStructureProvider {
  @NotNull
  @Override
  public Collection<AbstractTreeNode<?>> modify(@NotNull final AbstractTreeNode<?> parent,
                                                @NotNull final Collection<AbstractTreeNode<?>> children,
                                                final ViewSettings settings) {
    // Skipping these parents keeps a group node's own members from being grouped again and leaves
    // variant groups as they are.
    if (parent instanceof GroupedImagesNode || parent.getValue() instanceof PBXVariantGroup) {
      return children;
    }
    boolean modificationsMayHaveBeenDone = false;
    final MultiMap<String, XcodeViewNode> groups = new MultiMap<>();
    // A reference-identity set, so membership depends on node identity rather than equals.
    final Set<AbstractTreeNode<?>> victims = new ReferenceOpenHashSet<>();
    for (final AbstractTreeNode child : children) {
      final VirtualFile vFile = iconFileForNode(child);
      if (vFile != null) {
        final String name = vFile.getName();
        final String baseName = XcodeGroupedImageNaming.iconBaseName(name);
        // If every image name equals its own base name, the children are returned unchanged, even
        // when two of them happen to share a base.
        modificationsMayHaveBeenDone |= !baseName.equals(name);
        // The cast assumes every child whose value is an image file reference is an XcodeViewNode.
        groups.putValue(baseName, (XcodeViewNode)child);
        victims.add(child);
      }
    }
    if (!modificationsMayHaveBeenDone) {
      return children;
    }
    else {
      final List<AbstractTreeNode<?>> answer = new ArrayList<>();
      for (final AbstractTreeNode child : children) {
        if (!victims.contains(child)) {
          answer.add(child);
          continue;
        }
        final VirtualFile vFile = iconFileForNode(child);
        assert vFile != null;
        final String name = XcodeGroupedImageNaming.iconBaseName(vFile.getName());
        final Collection<XcodeViewNode> nodes = groups.get(name);
        // An image that is the only member of its base-name bucket stays as its original node.
        if (nodes.size() == 1) {
          answer.add(child);
        }
        else if (nodes.size() >= 2) {
          // The first member in child order serves as the representative, and its file reference
          // becomes the value of the group node.
          final XcodeViewNode representative = nodes.iterator().next();
          PBXFileReference value = (PBXFileReference)representative.getValue();
          if (value != null) {
            answer.add(new GroupedImagesNode(parent.getProject(), value, settings, nodes));
          }
          groups.remove(name);
        }
      }

      return answer;
    }
  }

  @Nullable
  private static VirtualFile iconFileForNode(AbstractTreeNode node) {
    final Object value = node.getValue();
    if (value instanceof PBXFileReference) {
      final VirtualFile file = ((PBXFileReference)value).findFile();
      return file != null && XcodeGroupedImageNaming.isImageFile(file) ? file : null;
    }
    return null;
  }
}
