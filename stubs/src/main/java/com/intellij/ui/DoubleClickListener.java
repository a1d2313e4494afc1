// Stand-in for the IDE platform: calls onDoubleClick for a double click on a component.
package com.intellij.ui;

import java.awt.event.MouseEvent;

public abstract class DoubleClickListener extends ClickListener {
  protected abstract boolean onDoubleClick(MouseEvent event);

  @Override
  public final boolean onClick(MouseEvent event, int clickCount) {
    return clickCount == 2 && onDoubleClick(event);
  }
}
