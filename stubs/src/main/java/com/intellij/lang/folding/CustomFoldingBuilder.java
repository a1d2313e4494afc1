// Stand-in for the IDE platform: a folding builder whose languages give their regions; placeholders and defaults per node.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.List;

public abstract class CustomFoldingBuilder extends FoldingBuilderEx {
  @Override
  public final FoldingDescriptor[] buildFoldRegions(PsiElement root, Document document, boolean quick) {
    List<FoldingDescriptor> descriptors = new ArrayList<>();
    buildLanguageFoldRegions(descriptors, root, document, quick);
    return descriptors.toArray(FoldingDescriptor.EMPTY);
  }

  protected abstract void buildLanguageFoldRegions(List<FoldingDescriptor> descriptors, PsiElement root, Document document, boolean quick);

  @Override
  public final String getPlaceholderText(ASTNode node, TextRange range) {
    return getLanguagePlaceholderText(node, range);
  }

  @Override
  public final String getPlaceholderText(ASTNode node) {
    return "...";
  }

  protected abstract String getLanguagePlaceholderText(ASTNode node, TextRange range);

  @Override
  public final boolean isCollapsedByDefault(ASTNode node) {
    return isRegionCollapsedByDefault(node);
  }

  protected abstract boolean isRegionCollapsedByDefault(ASTNode node);

}
