// Stand-in for the Ruby plug-in: renders a Ruby SDK in a list by its name (and home path), through the list's renderer.
package org.jetbrains.plugins.ruby.ruby.ui;

import com.intellij.openapi.projectRoots.Sdk;

import java.awt.Component;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class RubySdkRenderer implements ListCellRenderer<Object> {
  private final ListCellRenderer<Object> myDelegate;
  private final boolean myShowHomePath;

  @SuppressWarnings("unchecked")
  public RubySdkRenderer(ListCellRenderer<?> delegate, boolean showHomePath, boolean showVersion) {
    myDelegate = (ListCellRenderer<Object>)delegate;
    myShowHomePath = showHomePath;
  }

  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    Object shown = value instanceof Sdk ? ((Sdk)value).getName() + (myShowHomePath && ((Sdk)value).getHomePath() != null ? " (" + ((Sdk)value).getHomePath() + ")" : "")
                                        : value == null ? "<No SDK>" : value;
    @SuppressWarnings("unchecked") JList<Object> objects = (JList<Object>)list;
    return myDelegate.getListCellRendererComponent(objects, shown, index, isSelected, cellHasFocus);
  }
}
