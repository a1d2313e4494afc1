// Stand-in for the IDE platform (diagram framework): finds diagram elements in a context and presents their items.
package com.intellij.diagram;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.SimpleColoredText;

import java.util.Collection;
import java.util.List;
import javax.swing.Icon;

/**
 * Finds elements in a data context and presents nodes and their items through titles, names,
 * types, icons and tooltips.
 */
public interface DiagramElementManager<T> {
  T findInDataContext(DataContext context);

  List<T> findElementsInDataContext(DataContext context);

  boolean isAcceptableAsNode(Object element);

  Object[] getNodeItems(T parent);

  String getElementTitle(T element);

  String getEditorTitle(T element, Collection<T> additionalElements);

  SimpleColoredText getItemName(T nodeElement, Object nodeItem, DiagramBuilder builder);

  SimpleColoredText getItemType(T nodeElement, Object nodeItem, DiagramBuilder builder);

  Icon getItemIcon(T nodeElement, Object nodeItem, DiagramBuilder builder);

  String getNodeTooltip(T element);
}
