/*
 * Builds a leaf structure-view node for a Swift variable. The node has no children, and its icon,
 * type and initializer are passed in by the caller. Its label is the name, then an optional type,
 * then an optional rendered initializer. The label is built on first request and cached. Super
 * declarations are found through the field definitions search.
 */
package com.jetbrains.swift.lang.structure;

import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.psi.PsiElement;
import com.intellij.util.Query;
import com.jetbrains.swift.lang.SwiftExpressionTrimRenderer;
import com.jetbrains.swift.psi.SwiftVariable;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.search.SwiftDefinitionsSearch;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftStructureViewVariableElement extends SwiftStructureViewElement {
  private final Icon myIcon;
  private final SwiftType myType;
  private final PsiElement myInitializer;
  /**
   * Cached label. It stays null until getPresentableText runs while the element is valid, so an
   * invalid element returns null and a later call tries again.
   */
  private String myText;

  public SwiftStructureViewVariableElement(@NotNull final PsiElement element, @Nullable final PsiElement parentMarkElement, @Nullable final Icon icon,
                                           @Nullable final SwiftType type, @Nullable final PsiElement initializer) {
    super(element, parentMarkElement);
    myIcon = icon;
    myType = type;
    myInitializer = initializer;
  }

  @Override
  @NotNull
  public TreeElement[] getChildren() {
    return EMPTY_ARRAY;
  }

  @Override
  @Nullable
  public String getPresentableText() {

    if (myText == null && myElement.isValid()) {
      String type = null;
      if (myType != null) {
        type = myType.getPresentableText();
      }
      String initializer = null;
      if (myInitializer != null) {
        initializer = SwiftExpressionTrimRenderer.render(myInitializer);
        // If the rendered initializer matches the type text, the type is dropped so it does not
        // print twice. For example, type "Foo" with initializer "Foo" gives "name = Foo" instead
        // of "name: Foo = Foo".
        if (initializer.equals(type)) {
          type = null;
        }
      }
      myText = getName();
      if (type != null) {
        myText += ": " + type;
      }
      if (initializer != null) {
        myText += " = " + initializer;
      }
    }
    return myText;
  }

  @NotNull
  @Override
  protected Query<? extends SwiftMemberSymbol> getSuperDeclaration() {
    // The cast requires the wrapped element to be a SwiftVariable; any other element type throws
    // ClassCastException here.
    return SwiftDefinitionsSearch.getSuperFields((SwiftVariable)myElement);
  }

  @Nullable
  @Override
  public Icon getIcon(boolean open) {
    return myIcon;
  }
}
