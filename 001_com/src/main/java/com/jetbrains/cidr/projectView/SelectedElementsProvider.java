/*
 * Leaves the tree as it is and only supplies the selected-elements data key: for each selected
 * node, the element unwrapped by exhumeElementFromNode, or else the node's own value. The static
 * unwrapping helper is shared with BaseXcodeView; grouped image nodes become an array of member
 * values and, when allowed, project nodes become their project reference.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXReference;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SelectedElementsProvider implements TreeStructureProvider {
  @NotNull
  @Override
  public Collection<AbstractTreeNode<?>> modify(@NotNull AbstractTreeNode<?> parent,
                                             @NotNull Collection<AbstractTreeNode<?>> children,
                                             ViewSettings settings) {
    return children;
  }

  public Object getData(Collection<? extends AbstractTreeNode<?>> selection, String key) {
    if (OCDataKeys.SELECTED_ELEMENTS.is(key)) {
      Object[] selectedElements =
        ContainerUtil.map2Array(selection, new Function<AbstractTreeNode, Object>() {
          public Object fun(AbstractTreeNode node) {
            // A grouped image node contributes an Object[], so the result can nest arrays: a file
            // and a two-image group give [file value, [img1, img2]].
            Object element = exhumeElementFromNode(node, true);
            return element == null ? node.getValue() : element;
          }
        });
      // An empty selection gives null, not an empty array.
      return selectedElements.length == 0 ? null : selectedElements;
    }

    return null;
  }

  @Nullable
  static Object exhumeElementFromNode(AbstractTreeNode sourceNode, boolean canBeProjectReference) {
    if (sourceNode instanceof GroupedImagesNode) {
      ArrayList<Object> result = new ArrayList<>();
      for (XcodeViewNode node : ((GroupedImagesNode)sourceNode).getChildren()) {
        Object value = node.getValue();
        // Members with a null value are skipped; if none remain, null makes callers fall back to
        // the group's own value.
        if (value != null) result.add(value);
      }
      return result.isEmpty() ? null : result.toArray();
    }
    else if (canBeProjectReference && sourceNode instanceof XcodeProjectNode) {
      PBXReference ref = ((XcodeProjectNode)sourceNode).getProjectReference();
      // A null reference also gives null, so callers fall back to the node's value.
      return ref != null ? ref : null;
    }
    return null;
  }
}
