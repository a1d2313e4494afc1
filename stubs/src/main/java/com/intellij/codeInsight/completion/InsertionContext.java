// Stand-in for the IDE platform: where a completion item was just inserted (editor, file, offsets).
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class InsertionContext {
  private final Editor editor;
  private final PsiFile file;
  private final char completionChar;
  private int startOffset;
  /**
   * A plain number here that does not move when the document is edited before it, unlike the
   * platform's offsets, which follow such edits.
   */
  private int tailOffset;
  private boolean addCompletionChar = true;

  public InsertionContext(Editor editor, PsiFile file, char completionChar, int startOffset, int tailOffset) {
    this.editor = editor;
    this.file = file;
    this.completionChar = completionChar;
    this.startOffset = startOffset;
    this.tailOffset = tailOffset;
  }

  public Editor getEditor() {
    return editor;
  }

  public Document getDocument() {
    return editor.getDocument();
  }

  public PsiFile getFile() {
    return file;
  }

  public Project getProject() {
    return editor.getProject();
  }

  public char getCompletionChar() {
    return completionChar;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getTailOffset() {
    return tailOffset;
  }

  public void setTailOffset(int tailOffset) {
    this.tailOffset = tailOffset;
  }

  public boolean shouldAddCompletionChar() {
    return addCompletionChar;
  }

  public void setAddCompletionChar(boolean addCompletionChar) {
    this.addCompletionChar = addCompletionChar;
  }

  public void commitDocument() {
    com.intellij.psi.PsiDocumentManager.getInstance(getProject()).commitDocument(getDocument());
  }

  /** Kotlin callers read and write this as the property {@code addCompletionChar}. */
  public boolean getAddCompletionChar() {
    return shouldAddCompletionChar();
  }

  public com.intellij.psi.codeStyle.CodeStyleSettings getCodeStyleSettings() {
    return com.intellij.psi.codeStyle.CodeStyleSettingsManager.getSettings(getProject());
  }
}
