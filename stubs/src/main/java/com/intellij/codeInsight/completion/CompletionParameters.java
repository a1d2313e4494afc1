// Stand-in for the IDE platform: the file, position and editor of one completion request.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class CompletionParameters {
  private final PsiElement position;
  private final PsiFile originalFile;
  private final Editor editor;
  private final int offset;

  public CompletionParameters(PsiElement position, PsiFile originalFile, Editor editor, int offset) {
    this.position = position;
    this.originalFile = originalFile;
    this.editor = editor;
    this.offset = offset;
  }

  public PsiElement getPosition() {
    return position;
  }

  public PsiFile getOriginalFile() {
    return originalFile;
  }

  public Editor getEditor() {
    return editor;
  }

  public int getOffset() {
    return offset;
  }

  private CompletionType completionType = CompletionType.BASIC;
  /**
   * The four-argument constructor leaves these at BASIC and 1, as for one explicit basic
   * invocation; the platform counts 0 invocations for an autopopup.
   */
  private int invocationCount = 1;

  public CompletionParameters(PsiElement position, PsiFile originalFile, CompletionType completionType, int offset, int invocationCount, Editor editor) {
    this(position, originalFile, editor, offset);
    this.completionType = completionType;
    this.invocationCount = invocationCount;
  }

  public CompletionType getCompletionType() {
    return completionType;
  }

  public int getInvocationCount() {
    return invocationCount;
  }

  public PsiElement getOriginalPosition() {
    return originalFile == null ? null : originalFile.findElementAt(offset);
  }

  /** Whether the project's indexes are being built (completion then runs without them). */
  public boolean isDumb() {
    return position != null && position.getProject() != null && com.intellij.openapi.project.DumbService.isDumb(position.getProject());
  }
}
