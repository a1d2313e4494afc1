// Stand-in for the IDE platform: a formatting model over a file; white space replacements are collected (range, text)
// and applied to the file's document, in the order asked (the formatter asks from the end backwards), on commitChanges;
// where the file's PSI holds the document's text, its white space leaves change with it.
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
    // a file whose PSI holds the document's text keeps it: its white space changes as the document's does
    boolean inSync = file.getText().contentEquals(document.getCharsSequence());
    for (Object[] replacement : replacements) {
      TextRange range = (TextRange)replacement[0];
      document.replaceString(range.getStartOffset(), range.getEndOffset(), (String)replacement[1]);
      if (inSync) replaceWhiteSpaceInTree(range, (String)replacement[1]);
    }
    replacements.clear();
  }

  /** Puts the white space in place of the white space leaf at that range (or before the leaf at an empty range). */
  private void replaceWhiteSpaceInTree(TextRange range, String whiteSpace) {
    com.intellij.psi.PsiElement at = file.findElementAt(range.getStartOffset());
    if (at == null) return;
    ASTNode node = at.getNode();
    if (range.isEmpty()) {
      if (!whiteSpace.isEmpty() && at.getTextRange().getStartOffset() == range.getStartOffset()) {
        node.getTreeParent().addLeaf(com.intellij.psi.TokenType.WHITE_SPACE, whiteSpace, node);
      }
      return;
    }
    if (!(at instanceof com.intellij.psi.PsiWhiteSpace) || !at.getTextRange().equals(range)) return;
    ASTNode parent = node.getTreeParent();
    if (!whiteSpace.isEmpty()) parent.addLeaf(com.intellij.psi.TokenType.WHITE_SPACE, whiteSpace, node);
    parent.removeChild(node);
  }

  /** The white space replacements asked for so far: each {TextRange, String}. */
  public List<Object[]> getReplacements() { return replacements; }
}
