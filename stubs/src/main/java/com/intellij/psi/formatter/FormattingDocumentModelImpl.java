// Stand-in for the IDE platform: the formatter's view of a file's text (lines counted on the file text).
package com.intellij.psi.formatter;

import com.intellij.formatting.FormattingDocumentModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

public class FormattingDocumentModelImpl implements FormattingDocumentModel {
  private final PsiFile file;
  private final Document document;

  public FormattingDocumentModelImpl(Document document, PsiFile file) {
    this.document = document;
    this.file = file;
  }

  /** Set while the tree itself is formatted (CodeStyleManager.reformat of PSI): models are made over the tree's text. */
  public static final ThreadLocal<Boolean> OVER_TREE = ThreadLocal.withInitial(() -> false);

  public static FormattingDocumentModelImpl createOn(PsiFile file) {
    if (OVER_TREE.get()) return new FormattingDocumentModelImpl(null, file);
    Document d = file.getProject() == null ? null : PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    // the formatter works on the PSI: changes made to it go into the document first
    if (d != null) PsiDocumentManager.getInstance(file.getProject()).doPostponedOperationsAndUnblockDocument(d);
    return new FormattingDocumentModelImpl(d, file);
  }

  private CharSequence text() {
    return document != null ? document.getCharsSequence() : file.getText();
  }

  @Override
  public int getLineNumber(int offset) {
    CharSequence t = text();
    int line = 0;
    for (int i = 0; i < offset && i < t.length(); i++) if (t.charAt(i) == '\n') line++;
    return line;
  }

  @Override
  public int getLineStartOffset(int line) {
    CharSequence t = text();
    int l = 0;
    for (int i = 0; i < t.length(); i++) {
      if (l == line) return i;
      if (t.charAt(i) == '\n') l++;
    }
    return t.length();
  }

  @Override public CharSequence getText(TextRange range) { return text().subSequence(range.getStartOffset(), range.getEndOffset()); }
  @Override public int getTextLength() { return text().length(); }
  @Override public Document getDocument() { return document; }
  public PsiFile getFile() { return file; }
}
