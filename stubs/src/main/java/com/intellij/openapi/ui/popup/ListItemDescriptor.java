// Stand-in for the IDE platform: how a list shows its items (text, icon, separators above them).
package com.intellij.openapi.ui.popup;

import javax.swing.Icon;

public interface ListItemDescriptor<T> {
  String getTextFor(T value);

  String getTooltipFor(T value);

  Icon getIconFor(T value);

  boolean hasSeparatorAboveOf(T value);

  String getCaptionAboveOf(T value);
}
