// Stand-in for the IDE platform: prints a PSI tree (one element per line, indented by depth).
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

public final class DebugUtil {
  public static volatile boolean CHECK_INSIDE_ATOMIC_ACTION_ENABLED = false;

  private DebugUtil() {
  }

  public static String psiToString(PsiElement element, boolean skipWhitespaces) {
    return psiToString(element, skipWhitespaces, false);
  }

  public static String psiToString(PsiElement element, boolean skipWhitespaces, boolean showRanges) {
    StringBuilder sb = new StringBuilder();
    append(sb, element, skipWhitespaces, showRanges, 0);
    return sb.toString();
  }

  private static void append(StringBuilder sb, PsiElement e, boolean skipWhitespaces, boolean showRanges, int depth) {
    if (skipWhitespaces && e instanceof PsiWhiteSpace) return;
    for (int i = 0; i < depth; i++) sb.append("  ");
    sb.append(e);
    if (showRanges) sb.append(e.getTextRange());
    PsiElement first = e.getFirstChild();
    if (first == null) sb.append("('").append(e.getText().replace("\n", "\\n")).append("')");
    sb.append('\n');
    for (PsiElement c = first; c != null; c = c.getNextSibling()) append(sb, c, skipWhitespaces, showRanges, depth + 1);
  }
}
