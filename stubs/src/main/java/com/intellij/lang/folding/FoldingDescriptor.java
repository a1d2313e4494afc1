// Stand-in for the IDE platform: one foldable range of a file with its placeholder text.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.FoldingGroup;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import java.util.Collections;
import java.util.Set;

public class FoldingDescriptor {
  public static final FoldingDescriptor[] EMPTY = new FoldingDescriptor[0];
  public static final FoldingDescriptor[] EMPTY_ARRAY = EMPTY;

  private final ASTNode element;
  private final TextRange range;
  private final FoldingGroup group;
  private final Set<Object> dependencies;
  private String placeholderText;
  private Boolean collapsedByDefault;
  private final boolean neverExpands;

  public FoldingDescriptor(ASTNode node, TextRange range) {
    this(node, range, null);
  }

  public FoldingDescriptor(PsiElement element, TextRange range) {
    this(element.getNode(), range, null);
  }

  public FoldingDescriptor(ASTNode node, TextRange range, FoldingGroup group) {
    this(node, range, group, Collections.emptySet());
  }

  public FoldingDescriptor(ASTNode node, TextRange range, FoldingGroup group, Set<Object> dependencies) {
    this(node, range, group, dependencies, false);
  }

  public FoldingDescriptor(ASTNode node, TextRange range, FoldingGroup group, Set<Object> dependencies, boolean neverExpands) {
    this(node, range, group, dependencies, neverExpands, null, null);
  }

  public FoldingDescriptor(ASTNode node, TextRange range, FoldingGroup group, String placeholderText) {
    this(node, range, group, Collections.emptySet(), false, placeholderText, null);
  }

  public FoldingDescriptor(ASTNode node, TextRange range, FoldingGroup group, String placeholderText, Boolean collapsedByDefault, Set<Object> dependencies) {
    this(node, range, group, dependencies, false, placeholderText, collapsedByDefault);
  }

  public FoldingDescriptor(ASTNode node, TextRange range, FoldingGroup group, Set<Object> dependencies, boolean neverExpands,
                           String placeholderText, Boolean collapsedByDefault) {
    // This stub stores its arguments without checks. The platform's constructor asserts a
    // non-empty range and rejects a never-expanding region that has a group.
    this.element = node;
    this.range = range;
    this.group = group;
    this.dependencies = dependencies;
    this.neverExpands = neverExpands;
    this.placeholderText = placeholderText;
    this.collapsedByDefault = collapsedByDefault;
  }

  public ASTNode getElement() { return element; }
  public TextRange getRange() { return range; }
  public FoldingGroup getGroup() { return group; }
  public Set<Object> getDependencies() { return dependencies; }
  public String getPlaceholderText() { return placeholderText; }
  public void setPlaceholderText(String text) { placeholderText = text; }
  public Boolean isCollapsedByDefault() { return collapsedByDefault; }
  public boolean isNonExpandable() { return neverExpands; }
  public void setCollapsedByDefault(Boolean b) { collapsedByDefault = b; }

  @Override public String toString() { return range + " " + placeholderText; }
}
