/*
 * Renders one image spec as a leaf in the asset-catalog project tree; the shown callers create it
 * only when the spec's file can be found. The topLevel flag, fixed at construction, picks what the
 * node shows. At top level it shows the display name, with the aux info as location string. Inside
 * a variant it shows the aux info alone. The backing PSI file is looked up through findFile on
 * each request rather than stored.
 */
package com.jetbrains.cidr.projectView.xcassets;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.AbstractPsiBasedNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.ui.SimpleTextAttributes;
import com.jetbrains.cidr.projectView.XcodeNode;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSpec;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*package*/ class ImageNode extends AbstractPsiBasedNode<ImageSpec> implements XcodeNode {
  /**
   * True when the node sits directly under an image set rather than under a variant node.
   */
  private final boolean topLevel;

  public ImageNode(Project project, @NotNull ImageSpec imageSpec, boolean topLevel) {
    super(project, imageSpec, ViewSettings.DEFAULT);
    this.topLevel = topLevel;

    myName = pickName(imageSpec, this.topLevel);
  }

  @Nullable
  @Override
  protected PsiElement extractPsiFromValue() {
    return getPsiFile();
  }

  @Nullable
  private PsiFile getPsiFile() {
    final ImageSpec imageSpec = getValue();
    return imageSpec == null ? null : imageSpec.findFile();
  }


  @SuppressWarnings("unchecked")
  @Override
  @Nullable
  protected Collection<AbstractTreeNode> getChildrenImpl() {
    return Collections.emptyList();
  }

  @Override
  protected void updateImpl(PresentationData data) {
    final ImageSpec imageSpec = getValue();
    // A null value leaves the presentation untouched.
    if (imageSpec == null) return;
    data.setLocationString(getLocationText(imageSpec));
    // Unassigned specs replace the default text with the same picked name, drawn with excluded
    // attributes.
    if (imageSpec.isUnassigned()) {
      data.clearText();
      data.addText(pickName(imageSpec, topLevel), SimpleTextAttributes.EXCLUDED_ATTRIBUTES);
    }
  }

  @Override
  @Nullable
  public VirtualFile getVirtualFile() {
    final PsiFile psiFile = getPsiFile();
    // Resolved through the PSI file, so it is null whenever findFile currently returns null.
    return psiFile == null ? null : psiFile.getVirtualFile();
  }

  private String getLocationText(ImageSpec imageSpec) {
    return topLevel ? imageSpec.getAuxInfo() : null;
  }

  private static String pickName(ImageSpec imageSpec, boolean topLevel) {
    return topLevel ? imageSpec.getDisplayName() : imageSpec.getAuxInfo();
  }
}
