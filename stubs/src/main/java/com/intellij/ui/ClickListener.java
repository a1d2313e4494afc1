// Stand-in for the IDE platform: calls onClick for the mouse clicks on a component (with the click count).
package com.intellij.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class ClickListener {
  public abstract boolean onClick(MouseEvent event, int clickCount);

  public void installOn(Component component) {
    component.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (onClick(e, e.getClickCount())) e.consume();
      }
    });
  }
}
