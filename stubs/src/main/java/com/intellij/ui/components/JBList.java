// Stand-in for the IDE platform: a list (a plain Swing list with an empty text).
package com.intellij.ui.components;

import java.util.Collection;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;

public class JBList<E> extends JList<E> {
  private String emptyText = "";

  public JBList() {
  }

  public JBList(ListModel<E> model) {
    super(model);
  }

  @SafeVarargs
  public JBList(E... items) {
    super(items);
  }

  public JBList(Collection<? extends E> items) {
    super(toModel(items));
  }

  private static <E> ListModel<E> toModel(Collection<? extends E> items) {
    DefaultListModel<E> m = new DefaultListModel<>();
    for (E e : items) m.addElement(e);
    return m;
  }

  /**
   * The string is kept apart from the StatusText of getEmptyText, unlike the platform, where
   * setEmptyText sets that status text.
   */
  public void setEmptyText(String text) {
    emptyText = text;
  }

  private final com.intellij.util.ui.StatusText myEmptyText = new com.intellij.util.ui.StatusText();

  public com.intellij.util.ui.StatusText getEmptyText() {
    return myEmptyText;
  }

}
