// Stand-in for the IDE platform: the indent (in columns) of a node's line.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiFile;

public class IndentHelper {
  private static final IndentHelper INSTANCE = new IndentHelper();

  public static IndentHelper getInstance() {
    return INSTANCE;
  }

  /** Columns of white space before the node on its line (tabs count as 4). */
  public int getIndent(PsiFile file, ASTNode element, boolean includeNonSpace) {
    String text = file.getText();
    int start = element.getStartOffset();
    int lineStart = start;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
    int indent = 0;
    for (int i = lineStart; i < start; i++) {
      char c = text.charAt(i);
      if (c == ' ') indent++;
      else if (c == '\t') indent += 4;
      else if (includeNonSpace) indent++;
      else break;
    }
    return indent;
  }

  public int getIndent(PsiFile file, ASTNode element) {
    return getIndent(file, element, false);
  }
}
