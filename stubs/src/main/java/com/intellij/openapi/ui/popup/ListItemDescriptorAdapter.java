// Stand-in for the IDE platform: a list item descriptor without tooltips, icons or separators unless overridden.
package com.intellij.openapi.ui.popup;

import javax.swing.Icon;

public abstract class ListItemDescriptorAdapter<T> implements ListItemDescriptor<T> {
  @Override public String getCaptionAboveOf(T value) { return null; }
  @Override public String getTooltipFor(T value) { return null; }
  @Override public Icon getIconFor(T value) { return null; }
  @Override public boolean hasSeparatorAboveOf(T value) { return false; }
}
