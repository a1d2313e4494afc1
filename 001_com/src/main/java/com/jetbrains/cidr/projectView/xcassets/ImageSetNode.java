/*
 * Heads an image set's subtree in the project view: it wraps the model set in an
 * ImageSetPsiElement and builds one child per entry. Variant entries become ImageVariantNode
 * groups. Bare specs become top-level ImageNode leaves when their file is found, and
 * MissingImageNode leaves otherwise. Child nodes are rebuilt from the set's entries on every
 * getChildren call, with the model set as the source of both children and directory.
 */
package com.jetbrains.cidr.projectView.xcassets;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.projectView.XcodeNode;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSet;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetEntry;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSpec;
import com.jetbrains.cidr.xcode.model.xcassets.ImageVariant;
import com.jetbrains.cidr.xcode.model.xcassets.psi.ImageSetPsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ImageSetNode extends AbstractTreeNode<ImageSetPsiElement> implements XcodeNode {
  /**
   * Kept beside the PSI wrapper so entries and directory are read straight from the model.
   */
  @NotNull private final ImageSet set;

  public ImageSetNode(@NotNull Project project,
                      @NotNull ImageSet set) {
    super(project, new ImageSetPsiElement(project, set));

    this.set = set;
  }

  @NotNull
  @Override
  public Collection<? extends AbstractTreeNode> getChildren() {
    return createChildNodes(myProject, this.set.getEntries());
  }

  @Override
  protected void update(PresentationData presentation) {
    final ImageSetPsiElement imageSet = getValue();
    if (imageSet != null) {
      presentation.setPresentableText(imageSet.getName());
    }
  }

  @Override
  public VirtualFile getVirtualFile() {
    // Reading the set's directory goes through the PSI model, so callers must hold read access;
    // this assertion fails fast otherwise.
    ApplicationManager.getApplication().assertReadAccessAllowed();

    return this.set.getDirectory().getVirtualFile();
  }

  private static List<? extends AbstractTreeNode> createChildNodes(Project project, List<? extends ImageSetEntry> entries) {
    final List<AbstractTreeNode> result = new ArrayList<AbstractTreeNode>();

    // Entries that are neither variants nor specs get no node.
    for (ImageSetEntry entry : entries) {
      if (entry instanceof ImageVariant) {
        result.add(new ImageVariantNode(project, (ImageVariant)entry));
      }
      else if (entry instanceof ImageSpec) {
        final ImageSpec spec = (ImageSpec)entry;
        // A spec whose file does not resolve, such as one naming a deleted image, gets a
        // placeholder node instead.
        if (spec.findFile() == null) {
          result.add(new MissingImageNode(project, spec, true));
        }
        else {

          result.add(new ImageNode(project, spec, true));
        }
      }
    }
    return result;
  }
}
