// Stand-in for the IDE platform: the block tree of a file and the document it formats.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

public interface FormattingModel {
  Block getRootBlock();

  FormattingDocumentModel getDocumentModel();

  TextRange replaceWhiteSpace(TextRange textRange, String whiteSpace);

  TextRange shiftIndentInsideRange(com.intellij.lang.ASTNode node, TextRange range, int indent);

  void commitChanges();
}
