// Stand-in for the IDE platform: renders PSI elements in a chooser list (name, container, icon, location; the host prints them).
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;
import com.intellij.util.TextWithIcon;

import javax.swing.Icon;
import java.util.Comparator;

public abstract class PsiElementListCellRenderer<T extends PsiElement> implements javax.swing.ListCellRenderer<Object> {
  /** A label with the element's text (the host shows no lists). */
  @Override
  @SuppressWarnings("unchecked")
  public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index, boolean selected, boolean focused) {
    return new javax.swing.JLabel(value instanceof PsiElement ? getElementText((T)value) : String.valueOf(value));
  }

  public abstract String getElementText(T element);

  protected abstract String getContainerText(T element, String name);

  /** The icon flags the list asks icons with (none here). */
  protected int getIconFlags() {
    return 0;
  }

  protected Icon getIcon(PsiElement element) {
    return null;
  }

  /** The location column (module or library), null for none. */
  protected TextWithIcon getItemLocation(Object value) {
    return null;
  }

  public Comparator<T> getComparator() {
    return Comparator.comparing(this::getElementText, Comparator.nullsFirst(Comparator.naturalOrder()));
  }

  /** One line for the element: its text, container and location. */
  @SuppressWarnings("unchecked")
  public String render(Object value) {
    T element = (T)value;
    String name = getElementText(element);
    String container = getContainerText(element, name);
    TextWithIcon location = getItemLocation(value);
    StringBuilder line = new StringBuilder(name == null ? "" : name);
    if (container != null && !container.isEmpty()) line.append(' ').append(container);
    if (location != null && location.getText() != null) line.append("  [").append(location.getText()).append(']');
    return line.toString();
  }
}
