// Stand-in for the IDE platform: shows hints in the editor (printed to standard error here).
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;

public class HintManager {
  public static final short ABOVE = 1;
  public static final short UNDER = 2;
  private static final HintManager INSTANCE = new HintManager();

  public static HintManager getInstance() {
    return INSTANCE;
  }

  public void showErrorHint(Editor editor, String text) { System.err.println(text); }
  public void showErrorHint(Editor editor, String text, short position) { System.err.println(text); }
  public void showInformationHint(Editor editor, String text) { System.err.println(text); }
  public void showInformationHint(Editor editor, String text, short position) { System.err.println(text); }
}
