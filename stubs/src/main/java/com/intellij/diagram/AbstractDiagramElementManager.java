// Stand-in for the IDE platform (diagram framework): element manager defaults.
package com.intellij.diagram;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.SimpleColoredText;

import java.util.Collection;
import java.util.List;
import javax.swing.Icon;

/**
 * Defaults: findElementsInDataContext lists findInDataContext's one element (an empty list on
 * null), the editor title is the element title, and node items, item texts, icons and tooltips are
 * empty or null.
 */
public abstract class AbstractDiagramElementManager<T> implements DiagramElementManager<T> {
  @Override
  public List<T> findElementsInDataContext(DataContext context) {
    T element = findInDataContext(context);
    return element == null ? List.of() : List.of(element);
  }

  @Override
  public Object[] getNodeItems(T parent) {
    return new Object[0];
  }

  @Override
  public String getEditorTitle(T element, Collection<T> additionalElements) {
    return getElementTitle(element);
  }

  @Override
  public SimpleColoredText getItemName(T nodeElement, Object nodeItem, DiagramBuilder builder) {
    return null;
  }

  @Override
  public SimpleColoredText getItemType(T nodeElement, Object nodeItem, DiagramBuilder builder) {
    return null;
  }

  @Override
  public Icon getItemIcon(T nodeElement, Object nodeItem, DiagramBuilder builder) {
    return null;
  }

  @Override
  public String getNodeTooltip(T element) {
    return null;
  }
}
