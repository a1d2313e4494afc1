// Stand-in for the IDE platform: renders navigation items in a list (a label with the item's presentable text; the host
// shows no lists).
package com.intellij.ide.util;

import com.intellij.navigation.NavigationItem;

public class NavigationItemListCellRenderer implements javax.swing.ListCellRenderer<Object> {
  @Override
  public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index, boolean selected, boolean focused) {
    String text = value instanceof NavigationItem && ((NavigationItem)value).getPresentation() != null
                  ? ((NavigationItem)value).getPresentation().getPresentableText() : String.valueOf(value);
    return new javax.swing.JLabel(text);
  }
}
