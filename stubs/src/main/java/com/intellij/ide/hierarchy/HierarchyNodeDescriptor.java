// Stand-in for the IDE platform: a node of a hierarchy tree: its element, the text and icon update() builds.
package com.intellij.ide.hierarchy;

import com.intellij.ide.IdeBundle;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.util.CompositeAppearance;
import com.intellij.psi.PsiElement;
import java.awt.Color;
import java.awt.Font;
import javax.swing.Icon;

/**
 * update() builds nothing and always returns false, so text comes only from invalidElement or a
 * subclass; the attribute getters return fixed colors, and installIcon ignores its changes flag.
 */
public abstract class HierarchyNodeDescriptor extends com.intellij.ide.util.treeView.NodeDescriptor<Object> {
  protected final Project myProject;
  protected CompositeAppearance myHighlightedText = new CompositeAppearance();
  protected String myName;
  protected Color myColor;
  protected final PsiElement myElement;
  protected final boolean myIsBase;
  private Icon myIcon;

  protected HierarchyNodeDescriptor(Project project, com.intellij.ide.util.treeView.NodeDescriptor<?> parentDescriptor, PsiElement element, boolean isBase) {
    super(parentDescriptor);
    myProject = project;
    myElement = element;
    myIsBase = isBase;
  }

  public PsiElement getPsiElement() { return myElement; }
  public Project getProject() { return myProject; }
  public Icon getIcon() { return myIcon; }
  public void setIcon(Icon icon) { myIcon = icon; }
  public boolean isValid() { return myElement != null && myElement.isValid(); }

  /** Builds the node's text and icon; true where they changed. */
  public boolean update() { return false; }

  protected boolean invalidElement() {
    myHighlightedText = new CompositeAppearance();
    myHighlightedText.getEnding().addText(IdeBundle.message("node.hierarchy.invalid"), null);
    myName = myHighlightedText.getText();
    return true;
  }

  protected void installIcon(Icon icon, boolean changes) { myIcon = icon; }

  protected void installIcon(PsiElement element, boolean changes) { myIcon = element == null ? null : element.getIcon(0); }

  protected static TextAttributes getInvalidPrefixAttributes() { return new TextAttributes(Color.RED, null, Font.PLAIN); }

  public static TextAttributes getPackageNameAttributes() { return new TextAttributes(Color.GRAY, null, Font.PLAIN); }

  public static TextAttributes getUsageCountPrefixAttributes() { return new TextAttributes(Color.GRAY, null, Font.PLAIN); }

  @Override public String toString() { return myHighlightedText.getText(); }
}
