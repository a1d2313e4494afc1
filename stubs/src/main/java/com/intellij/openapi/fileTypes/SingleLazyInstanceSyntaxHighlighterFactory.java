// Stand-in for the IDE platform: a highlighter factory that makes its highlighter once.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class SingleLazyInstanceSyntaxHighlighterFactory extends SyntaxHighlighterFactory {
  private volatile SyntaxHighlighter myValue;

  @Override
  public final SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
    SyntaxHighlighter value = myValue;
    if (value == null) myValue = value = createHighlighter();
    return value;
  }

  protected abstract SyntaxHighlighter createHighlighter();
}
