/*
 * Describes one node of a class hierarchy tree backed by a navigatable PSI element, and rebuilds
 * its label on each update. The label is the element's name, colored when a color is set, followed
 * by its location string in parentheses. When the element is null, the node instead gets the
 * invalid prefix and reports a change. A base node also gets a layered icon with the base marker
 * overlaid.
 */
package com.jetbrains.objc.hierarchy;

import com.intellij.icons.AllIcons;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.util.CompositeAppearance;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.ui.LayeredIcon;

import java.awt.Font;

public class OCClassHierarchyNodeDescriptor<T extends NavigatablePsiElement> extends HierarchyNodeDescriptor {
  public OCClassHierarchyNodeDescriptor(Project project, NodeDescriptor parentDescriptor, T type, boolean isBase) {
    super(project, parentDescriptor, type, isBase);
  }

  @Override
  public boolean isValid() {
    // The node is valid only while it still holds an element and that element reports itself
    // valid.
    return myElement != null && ((NavigatablePsiElement)myElement).isValid();
  }

  /**
   * This unchecked cast returns the constructor's element as the generic type, or null once the
   * element has been cleared.
   */
  public T getType() {
    return (T)myElement;
  }

  @Override
  public final boolean update() {
    boolean changes = super.update();
    if (myElement == null) {
      final String invalidPrefix = IdeBundle.message("node.hierarchy.invalid");
      // This guard keeps repeated updates of an invalid node from prepending the prefix more than
      // once.
      if (!myHighlightedText.getText().startsWith(invalidPrefix)){
        myHighlightedText.getBeginning().addText(invalidPrefix, getInvalidPrefixAttributes());
      }
      return true;
    }
    // The icon is rebuilt only when the superclass update reported a change. The base marker sits
    // on layer 1, shifted left by half its own width.
    if (changes && myIsBase) {
      final LayeredIcon icon = new LayeredIcon(2);
      icon.setIcon(getIcon(), 0);
      icon.setIcon(AllIcons.Hierarchy.Base, 1, -AllIcons.Hierarchy.Base.getIconWidth() / 2, 0);
      setIcon(icon);
    }

    final NavigatablePsiElement elementValue = (NavigatablePsiElement)myElement;
    final CompositeAppearance oldText = myHighlightedText;

    // A fresh appearance is built and then compared with the old one, so a text difference alone
    // is enough to report a change.
    myHighlightedText = new CompositeAppearance();
    TextAttributes classNameAttributes = null;
    if (myColor != null) {
      classNameAttributes = new TextAttributes(myColor, null, null, null, Font.PLAIN);
    }
    myHighlightedText.getEnding().addText(elementValue.getName(), classNameAttributes);
    final ItemPresentation presentation = elementValue.getPresentation();
    final String location = presentation != null ? presentation.getLocationString() : null;
    if (location != null){
      myHighlightedText.getEnding().addText(" (" + location + ")", getPackageNameAttributes());
    }
    // The node name mirrors the full label text, including any location suffix.
    myName = myHighlightedText.getText();
    if (!Comparing.equal(myHighlightedText, oldText)){
      changes = true;
    }
    return changes;
  }
}
