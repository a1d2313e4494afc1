// Stand-in for the IDE platform: a list in its scroll pane with a speed-search filter field (no typing here: the
// filter stays empty).
package com.intellij.ui.speedSearch;

import java.awt.BorderLayout;
import java.util.function.Function;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

public class ListWithFilter<T> extends JPanel {
  private ListWithFilter(JComponent scrollPane) {
    super(new BorderLayout());
    add(scrollPane, BorderLayout.CENTER);
  }

  public static <T> JComponent wrap(JList<? extends T> list, JComponent scrollPane, Function<? super T, String> namer) {
    return new ListWithFilter<T>(scrollPane);
  }
}
