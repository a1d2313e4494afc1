/*
 * Groups the image specs of one variant under the variant's name in the project tree, always shown
 * expanded. Each spec becomes a non-top-level child labeled by its aux info. That child is an
 * ImageNode when the spec's file is found and a MissingImageNode otherwise.
 */
package com.jetbrains.cidr.projectView.xcassets;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSpec;
import com.jetbrains.cidr.xcode.model.xcassets.ImageVariant;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ImageVariantNode extends AbstractTreeNode<ImageVariant> {
  @NotNull private final ImageVariant variant;

  public ImageVariantNode(Project project, @NotNull ImageVariant variant) {
    super(project, variant);

    this.variant = variant;

    // Name is read once here; update shows this cached value, so a later change to the variant's
    // name does not show.
    myName = variant.getName();
  }

  @NotNull
  @Override
  public Collection<? extends AbstractTreeNode> getChildren() {
    // Maps specs in their order, creating new child nodes on each call.
    return ContainerUtil.map(this.variant.getImageSpecs(), new Function<ImageSpec, AbstractTreeNode>() {
      @Override
      public AbstractTreeNode fun(ImageSpec spec) {
        if (spec.findFile() == null) {
          return new MissingImageNode(getProject(), spec, false);
        }
        else {
          return new ImageNode(getProject(), spec, false);
        }
      }
    });
  }

  @Override
  protected void update(PresentationData presentation) {
    presentation.setPresentableText(myName);
  }

  @Override
  public boolean isAlwaysExpand() {
    return true;
  }
}
