// Stand-in for the IDE platform: a formatting model over a file; white space replacements are collected (range, text)
// and applied, in the order asked (the formatter asks from the end backwards), on commitChanges: to the file's document,
// or, for a model over the file's tree (no document: CodeStyleManager.reformat of PSI), to the tree's white space leaves.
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
    if (document == null) {
      for (Object[] replacement : replacements) replaceWhiteSpaceInTree(file.getNode(), (TextRange)replacement[0], (String)replacement[1]);
      replacements.clear();
      return;
    }
    for (Object[] replacement : replacements) {
      TextRange range = (TextRange)replacement[0];
      document.replaceString(range.getStartOffset(), range.getEndOffset(), (String)replacement[1]);
    }
    replacements.clear();
  }

  /** The white space replacements asked for so far: each {TextRange, String}. */
  public List<Object[]> getReplacements() { return replacements; }

  /**
   * Puts white space ws in place of the tree's white space leaves in range (an empty range: between two leaves). The new
   * leaf stands at the highest level where it starts no element (as the platform's formatter puts it). A range holding
   * anything but white space is left alone.
   */
  static void replaceWhiteSpaceInTree(ASTNode root, TextRange range, String ws) {
    if (root == null || range.getEndOffset() > root.getTextLength()) return;
    List<ASTNode> inside = new ArrayList<>();
    ASTNode anchor = range.getStartOffset() < root.getTextLength() ? root.findLeafElementAt(range.getStartOffset()) : null;
    while (anchor != null && anchor.getStartOffset() < range.getEndOffset()) {
      if (anchor.getStartOffset() < range.getStartOffset() || anchor.getStartOffset() + anchor.getTextLength() > range.getEndOffset()
          || !anchor.getText().isBlank()) return;
      inside.add(anchor);
      anchor = com.intellij.psi.impl.source.tree.TreeUtil.nextLeaf(anchor);
    }
    if (!inside.isEmpty()) {
      ASTNode first = inside.get(0);
      if (inside.size() == 1 && first.getText().equals(ws)) return;
      for (ASTNode leaf : inside.subList(ws.isEmpty() ? 0 : 1, inside.size())) leaf.getTreeParent().removeChild(leaf);
      if (!ws.isEmpty()) first.getTreeParent().replaceChild(first, com.intellij.lang.ASTFactory.leaf(com.intellij.psi.TokenType.WHITE_SPACE, ws));
      return;
    }
    if (ws.isEmpty()) return;
    if (anchor == null) {
      root.addLeaf(com.intellij.psi.TokenType.WHITE_SPACE, ws, null);
      return;
    }
    while (anchor.getTreeParent() != root && anchor.getTreeParent().getStartOffset() == anchor.getStartOffset()) anchor = anchor.getTreeParent();
    anchor.getTreeParent().addLeaf(com.intellij.psi.TokenType.WHITE_SPACE, ws, anchor);
  }
}
