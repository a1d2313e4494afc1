// Stand-in for the IDE platform: a formatting model over a file; white space replacements are collected (offset, text)
// so the host can apply them to the document from the end backwards.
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
  }

  /** The white space replacements asked for so far: each {TextRange, String}. */
  public List<Object[]> getReplacements() { return replacements; }
}
