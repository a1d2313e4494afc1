// Stand-in for the IDE platform: the Highlight Usages action's helpers.
package com.intellij.codeInsight.highlighting;

public final class HighlightUsagesHandler {
  private HighlightUsagesHandler() {
  }

  public static String getShortcutText() {
    return "Ctrl+Shift+F7";
  }
}
