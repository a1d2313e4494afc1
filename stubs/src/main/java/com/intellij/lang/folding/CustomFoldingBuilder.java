// Stand-in for the IDE platform: a folding builder whose languages give their regions; placeholders and defaults per node.
// As the platform's, it first folds the custom regions the comments mark (`// region NAME` .. `// endregion`, the
// default custom folding provider's markers; placeholder NAME, else "..."), each lazy-parsed block of the language apart.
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
    if (root.getNode() != null) addCustomFoldingRegions(new java.util.ArrayDeque<>(), root.getNode(), descriptors);
    buildLanguageFoldRegions(descriptors, root, document, quick);
    return descriptors.toArray(FoldingDescriptor.EMPTY);
  }

  private static final java.util.regex.Pattern REGION_START = java.util.regex.Pattern.compile("..?\\s*region(.*)", java.util.regex.Pattern.DOTALL);
  private static final java.util.regex.Pattern REGION_END = java.util.regex.Pattern.compile("..?\\s*endregion.*", java.util.regex.Pattern.DOTALL);

  private void addCustomFoldingRegions(java.util.Deque<ASTNode> open, ASTNode node, List<FoldingDescriptor> descriptors) {
    if (node.getElementType() instanceof com.intellij.psi.tree.ILazyParseableElementType) open = new java.util.ArrayDeque<>();
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      boolean comment = child.getPsi() instanceof com.intellij.psi.PsiComment;
      if (comment && REGION_END.matcher(child.getText()).matches()) {
        if (open.isEmpty()) continue;
        ASTNode start = open.pop();
        java.util.regex.Matcher name = REGION_START.matcher(start.getText());
        String placeholder = name.matches() ? name.group(1).replaceFirst("\\*/$", "").trim() : "";
        descriptors.add(new FoldingDescriptor(start, new TextRange(start.getTextRange().getStartOffset(), child.getTextRange().getEndOffset()),
                                              null, placeholder.isEmpty() ? "..." : placeholder, false, java.util.Collections.emptySet()));
      }
      else if (comment && REGION_START.matcher(child.getText()).matches()) open.push(child);
      else addCustomFoldingRegions(open, child, descriptors);
    }
  }

  protected abstract void buildLanguageFoldRegions(List<FoldingDescriptor> descriptors, PsiElement root, Document document, boolean quick);

  @Override
  public final String getPlaceholderText(ASTNode node, TextRange range) {
    // This stub always asks the language for the placeholder. The platform first gives a custom
    // region's own placeholder when the range starts at a region comment. Here custom regions
    // carry their placeholder in their descriptor instead.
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
