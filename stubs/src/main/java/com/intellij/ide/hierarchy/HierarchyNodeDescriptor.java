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

public abstract class HierarchyNodeDescriptor {
  protected final Project myProject;
  protected CompositeAppearance myHighlightedText = new CompositeAppearance();
  protected String myName;
  protected Color myColor;
  private final PsiElement myElement;
  private Icon myIcon;

  protected HierarchyNodeDescriptor(Project project, HierarchyNodeDescriptor parentDescriptor, PsiElement element, boolean isBase) {
    myProject = project;
    myElement = element;
  }

  public PsiElement getPsiElement() { return myElement; }
  public Project getProject() { return myProject; }
  public Icon getIcon() { return myIcon; }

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

  public static TextAttributes getPackageNameAttributes() { return new TextAttributes(Color.GRAY, null, Font.PLAIN); }

  public static TextAttributes getUsageCountPrefixAttributes() { return new TextAttributes(Color.GRAY, null, Font.PLAIN); }

  @Override public String toString() { return myHighlightedText.getText(); }
}
