/*
 * Leaf shown for an image spec whose file cannot be found, so the tree still lists what the
 * catalog declares. As in ImageNode, topLevel picks between display name and aux info and decides
 * whether the aux info also appears as location string. The node has no children and no virtual
 * file.
 */
package com.jetbrains.cidr.projectView.xcassets;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.SimpleTextAttributes;
import com.jetbrains.cidr.projectView.XcodeNode;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSpec;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/*package*/ class MissingImageNode extends AbstractTreeNode<ImageSpec> implements XcodeNode {
  private final boolean topLevel;

  public MissingImageNode(Project project, ImageSpec image, boolean topLevel) {
    super(project, image);

    this.topLevel = topLevel;

    myName = getDisplayText(image, topLevel);
  }

  @NotNull
  @Override
  public Collection<? extends AbstractTreeNode> getChildren() {
    return Collections.emptyList();
  }

  @Override
  protected void update(PresentationData presentation) {
    final ImageSpec imageSpec = getValue();
    if (imageSpec == null) return;

    // Text is recomputed from the current value, so it can differ from the name set in the
    // constructor.
    final String text = getDisplayText(imageSpec, topLevel);

    presentation.setPresentableText(text);
    presentation.clearText();
    // Unassigned specs use excluded attributes; other missing specs are drawn gray.
    presentation.addText(text,
                         imageSpec.isUnassigned()
                         ? SimpleTextAttributes.EXCLUDED_ATTRIBUTES
                         : SimpleTextAttributes.GRAY_ATTRIBUTES);
    presentation.setLocationString(getLocationText(imageSpec, topLevel));
  }

  @Override
  public VirtualFile getVirtualFile() {
    // Always null, since this node stands for a spec without a resolvable file.
    return null;
  }

  private static String getLocationText(ImageSpec imageSpec, boolean topLevel) {
    return topLevel ? imageSpec.getAuxInfo() : null;
  }

  private static String getDisplayText(ImageSpec imageSpec, boolean topLevel) {
    return topLevel ? imageSpec.getDisplayName() : imageSpec.getAuxInfo();
  }
}
