// Stand-in for the IDE platform: the document text the formatter reads.
package com.intellij.formatting;

import com.intellij.openapi.editor.Document;

public interface FormattingDocumentModel {
  int getLineNumber(int offset);

  int getLineStartOffset(int line);

  CharSequence getText(com.intellij.openapi.util.TextRange textRange);

  int getTextLength();

  Document getDocument();
}
