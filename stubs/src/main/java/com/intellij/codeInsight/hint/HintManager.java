// Stand-in for the IDE platform: shows hints in the editor (handed to the host's console where a command asks for
// them with setHostHints, else printed to standard error).
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;

public class HintManager {
  public static final short ABOVE = 1;
  public static final short UNDER = 2;
  private static final HintManager INSTANCE = new HintManager();

  public static HintManager getInstance() {
    return INSTANCE;
  }

  private static volatile java.util.function.Consumer<String> hostHints;

  /** Who is shown the hints from now on (null: standard error). */
  public static void setHostHints(java.util.function.Consumer<String> hints) { hostHints = hints; }

  private static void show(String text) {
    java.util.function.Consumer<String> hints = hostHints;
    if (hints != null) hints.accept(text); else System.err.println(text);
  }

  public void showErrorHint(Editor editor, String text) { show(text); }
  public void showErrorHint(Editor editor, String text, short position) { show(text); }
  public void showInformationHint(Editor editor, String text) { show(text); }
  public void showInformationHint(Editor editor, String text, short position) { show(text); }
}
