/*
 * Renders entries in a goto-target list so that members show their enclosing type's icon and text.
 * getElementText resolves the element's symbol and, for a non-type member, moves up to its
 * containing type or parent symbol. It then joins the presentable name with the location string.
 * Container text is suppressed, and associated type declarations are passed to the right-side
 * renderer as their Swift symbol.
 */
package com.jetbrains.swift.search;

import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol;
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftGotoTargetRenderer extends DefaultPsiElementCellRenderer {
  @Override
  protected Icon getIcon(PsiElement element) {
    // For example, a method inside a class is shown with the class's icon, while an element with
    // no containing class keeps its own icon.
    PsiElement containingClass = SwiftPsiUtil.getContainingClass(element);

    if (containingClass != null) {
      element = containingClass;
    }

    return super.getIcon(element);
  }

  @Override
  public String getElementText(PsiElement element) {
    String text = getDisplayName(element);
    // Falls back to the default text when no symbol could be resolved.
    return text != null ? text : super.getElementText(element);
  }

  @Nullable
  private static String getDisplayName(@NotNull PsiElement element) {
    // The Swift declarator check comes first, so getSwiftSymbol is used if an element implements
    // both interfaces.
    OCSymbol symbol = element instanceof SwiftSymbolDeclarator ? ((SwiftSymbolDeclarator)element).getSwiftSymbol() :
                      element instanceof OCSymbolDeclarator ? ((OCSymbolDeclarator)element).getSymbol() : null;

    // Type declarations keep their own symbol, while other Swift members are replaced by their
    // containing type symbol, which may be null.
    if (symbol instanceof SwiftMemberSymbol && !((SwiftMemberSymbol)symbol).getDeclarationKind().isDeclarationType()) {
      symbol = ((SwiftMemberSymbol) symbol).getContainingTypeSymbol();
    } else if (symbol instanceof OCMemberSymbol) {
      symbol = ((OCMemberSymbol)symbol).getParent();
    }

    // This covers elements that are not declarators and members whose containing symbol is
    // missing.
    if (symbol == null) {
      return null;
    }

    String location = symbol.getLocationString();
    // A symbol named Foo with location L gives "Foo L"; with a null location, only "Foo".
    return symbol.getPresentableName() + (location != null ? " " + location : "");
  }

  @Override
  public String getContainerText(PsiElement element, String name) {
    // The location already appears in getElementText, so no container text is returned.
    return null;
  }

  @Override
  @Nullable
  protected DefaultListCellRenderer getRightCellRenderer(Object value) {
    final DefaultListCellRenderer renderer = super.getRightCellRenderer(value);
    // A wrapper is built only when the superclass supplies a renderer; otherwise its result,
    // possibly null, is returned unchanged.
    if (renderer != null && value instanceof SwiftAssociatedTypeDeclaration) {
      // associated type declarations are rendered through their symbol
      return new DefaultListCellRenderer() {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
          // The inner value parameter shadows the outer one, and each rendered value is cast to
          // SwiftAssociatedTypeDeclaration before its symbol is passed on.
          return renderer.getListCellRendererComponent(list, ((SwiftAssociatedTypeDeclaration)value).getSwiftSymbol(), index, isSelected,
                                                       cellHasFocus);
        }
      };
    }
    return renderer;
  }
}
