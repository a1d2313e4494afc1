/*
 * Implements a call's argument label as a reference element: the PARAMETER_NAMES child token
 * supplies the label's name, the reference's text and the range the reference covers within this
 * element.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftArgumentNameReferenceImpl;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftArgumentName;
import com.jetbrains.swift.psi.impl.SwiftReferenceElementBase;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftArgumentNameImpl extends SwiftReferenceElementBase<SwiftSymbol> implements SwiftArgumentName {

  public SwiftArgumentNameImpl(final ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public PsiElement getNameElement() {
    // The node must contain a PARAMETER_NAMES token, and every method here relies on this.
    return findNotNullChildByType(SwiftTokenTypes.PARAMETER_NAMES);
  }

  @NotNull
  @Override
  public SwiftReference<SwiftSymbol> createSwiftReference() {
    // The reference is built from the label token's text, not the whole element's text.
    return new SwiftArgumentNameReferenceImpl(getNameElement().getText(), this);
  }

  @Override
  public TextRange getRangeInElement() {
    PsiElement nameElement = getNameElement();
    // The range is relative to this element: the token's offset in its parent and its length. For
    // example, a token at offset 0 of length 5 gives 0 to 5.
    return TextRange.from(nameElement.getStartOffsetInParent(), nameElement.getTextLength());
  }

  @Override
  public String getName() {
    return getNameElement().getText();
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    // The canonical text is the whole element's text, which can be wider than the token text
    // returned by getName.
    return getText();
  }
}
