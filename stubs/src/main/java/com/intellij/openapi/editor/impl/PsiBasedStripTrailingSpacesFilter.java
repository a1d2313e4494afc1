// Stand-in for the IDE platform: decides, from a file's PSI, which lines keep their trailing spaces on save.
package com.intellij.openapi.editor.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import java.util.BitSet;

public abstract class PsiBasedStripTrailingSpacesFilter {
  private final Document myDocument;
  private final BitSet myDisabledLines = new BitSet();

  protected PsiBasedStripTrailingSpacesFilter(Document document) {
    myDocument = document;
  }

  public abstract static class Factory {
    protected abstract PsiBasedStripTrailingSpacesFilter createFilter(Document document);

    protected abstract boolean isApplicableTo(Language language);

    /** The filter of the file, its lines marked after its PSI was processed; null when the language does not apply. */
    public PsiBasedStripTrailingSpacesFilter createFilter(Document document, PsiFile file) {
      if (file == null || !isApplicableTo(file.getLanguage())) return null;
      PsiBasedStripTrailingSpacesFilter filter = createFilter(document);
      filter.process(file);
      return filter;
    }
  }

  protected abstract void process(PsiFile psiFile);

  protected void disableRange(TextRange range, boolean extendToEnd) {
    if (myDocument == null) return;
    int start = myDocument.getLineNumber(range.getStartOffset());
    int end = myDocument.getLineNumber(range.getEndOffset());
    myDisabledLines.set(start, end + 1);
  }

  public Document getDocument() {
    return myDocument;
  }
}
