// Stand-in for the IDE platform: UI helpers (the split pane stays the Swing one).
package com.intellij.ui;

import javax.swing.JSplitPane;

public final class GuiUtils {
  private GuiUtils() {
  }

  public static void replaceJSplitPaneWithIDEASplitter(JSplitPane splitPane) {
  }
}
