// Stand-in for the IDE platform: makes tree nodes (leaves, composites, lazy nodes) for element types.
package com.intellij.lang;

import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

/**
 * Per-language AST factories, which the platform asks first, are not consulted here.
 */
public abstract class ASTFactory {
  public static LeafElement leaf(IElementType type, CharSequence text) {
    if (type == TokenType.WHITE_SPACE) return new PsiWhiteSpaceImpl(text);
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(type.getLanguage());
    if (definition != null && definition.getCommentTokens().contains(type)) return new PsiCommentImpl(type, text);
    return new LeafPsiElement(type, text);
  }

  public static LazyParseableElement lazy(ILazyParseableElementType type, CharSequence text) {
    ASTNode node = type.createNode(text);
    return node instanceof LazyParseableElement ? (LazyParseableElement)node : new LazyParseableElement(type, text);
  }

  public static CompositeElement composite(IElementType type) {
    if (type == TokenType.ERROR_ELEMENT) return new PsiErrorElementImpl("");
    if (type instanceof ILazyParseableElementType) return lazy((ILazyParseableElementType)type, null);
    return new CompositeElement(type);
  }

  public static LeafElement whitespace(CharSequence text) {
    return new PsiWhiteSpaceImpl(text);
  }
}
