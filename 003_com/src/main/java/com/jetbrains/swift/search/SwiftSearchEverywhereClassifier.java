/*
 * Classifies Search Everywhere items for Swift: any SwiftSymbolNavigationItem counts as a symbol,
 * and only those wrapping a SwiftTypeSymbol also count as a class. The file and the list cell of a
 * symbol item come from the wrapped symbol and from one shared navigation-item renderer, while
 * items of other kinds get null from both.
 */
package com.jetbrains.swift.search;

import com.intellij.ide.actions.SearchEverywhereClassifier;
import com.intellij.ide.util.NavigationItemListCellRenderer;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.awt.Component;

import javax.swing.JList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link SearchEverywhereClassifier} for Swift symbol navigation items.
 * Provides Symbols and Class search
 */
public class SwiftSearchEverywhereClassifier implements SearchEverywhereClassifier {
  
  /**
   * Created lazily on the first Swift symbol that is rendered, then reused for every later cell.
   */
  private NavigationItemListCellRenderer myRenderer;
  
  @Override
  public boolean isClass(@Nullable Object item) {
    return item instanceof SwiftSymbolNavigationItem && ((SwiftSymbolNavigationItem)item).getSymbol() instanceof SwiftTypeSymbol;
  }

  @Override
  public boolean isSymbol(@Nullable Object item) {
    return item instanceof SwiftSymbolNavigationItem;
  }

  @Nullable
  @Override
  public VirtualFile getVirtualFile(@NotNull Object item) {
    // The isSymbol check guards the cast, so a non-Swift item gives null instead of a
    // ClassCastException.
    return isSymbol(item) ? ((SwiftSymbolNavigationItem)item).getSymbol().getContainingFile() : null;
  }

  @Nullable
  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    if (isSymbol(value)) {
      if (myRenderer == null) {
        myRenderer = new NavigationItemListCellRenderer();
      }
      return myRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
    // Null tells the caller that this classifier does not render the value.
    return null;
  }

}
