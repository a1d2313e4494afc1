// Stand-in for the IDE platform: a list renderer that shows each item's text from its descriptor, with the separator
// (and caption) the descriptor puts above it.
package com.intellij.ui.popup.list;

import com.intellij.openapi.ui.popup.ListItemDescriptor;
import com.intellij.ui.SeparatorWithText;

import java.awt.Component;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class GroupedItemsListRenderer<E> implements ListCellRenderer<E> {
  protected final ListItemDescriptor<E> myDescriptor;
  protected final SeparatorWithText mySeparatorComponent = new SeparatorWithText();
  protected final JLabel myTextLabel = new JLabel();

  public GroupedItemsListRenderer(ListItemDescriptor<E> descriptor) {
    myDescriptor = descriptor;
  }

  @Override
  public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected, boolean cellHasFocus) {
    myTextLabel.setText(myDescriptor.getTextFor(value));
    myTextLabel.setIcon(myDescriptor.getIconFor(value));
    mySeparatorComponent.setVisible(index > 0 && myDescriptor.hasSeparatorAboveOf(value));
    mySeparatorComponent.setCaption(myDescriptor.getCaptionAboveOf(value));
    customizeComponent(list, value, isSelected);
    return myTextLabel;
  }

  protected void customizeComponent(JList<? extends E> list, E value, boolean isSelected) {
  }
}
