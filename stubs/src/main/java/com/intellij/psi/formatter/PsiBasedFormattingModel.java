// Stand-in for the IDE platform: a formatting model over a file; white space replacements are collected (range, text)
// and applied to the file's document, in the order asked (the formatter asks from the end backwards), on commitChanges.
package com.intellij.psi.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingDocumentModel;
import com.intellij.formatting.FormattingModel;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import java.util.ArrayList;
import java.util.List;

public class PsiBasedFormattingModel implements FormattingModel {
  private final PsiFile file;
  private final Block rootBlock;
  private final FormattingDocumentModel documentModel;
  private final List<Object[]> replacements = new ArrayList<>();

  public PsiBasedFormattingModel(PsiFile file, Block rootBlock, FormattingDocumentModelImpl documentModel) {
    this.file = file;
    this.rootBlock = rootBlock;
    this.documentModel = documentModel;
  }

  @Override public Block getRootBlock() { return rootBlock; }
  @Override public FormattingDocumentModel getDocumentModel() { return documentModel; }
  public PsiFile getFile() { return file; }

  @Override
  public TextRange replaceWhiteSpace(TextRange textRange, String whiteSpace) {
    replacements.add(new Object[]{textRange, whiteSpace});
    return new TextRange(textRange.getStartOffset(), textRange.getStartOffset() + whiteSpace.length());
  }

  @Override
  public TextRange shiftIndentInsideRange(ASTNode node, TextRange range, int indent) {
    return range;
  }

  @Override
  public void commitChanges() {
    com.intellij.openapi.editor.Document document = documentModel.getDocument();
    if (document == null) return;
    for (Object[] replacement : replacements) {
      TextRange range = (TextRange)replacement[0];
      document.replaceString(range.getStartOffset(), range.getEndOffset(), (String)replacement[1]);
    }
    replacements.clear();
  }

  /** The white space replacements asked for so far: each {TextRange, String}. */
  public List<Object[]> getReplacements() { return replacements; }
}
