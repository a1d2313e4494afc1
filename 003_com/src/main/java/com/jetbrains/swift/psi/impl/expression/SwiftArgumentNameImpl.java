/*
 * Makes an argument label inside a Swift call act as its own reference. The reference's range
 * inside this element covers only the label token. Resolution goes through
 * SwiftArgumentNameReferenceImpl. The canonical text is the element's whole text.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftArgumentNameReferenceImpl;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.EscapeKind;
import com.jetbrains.swift.psi.SwiftArgumentName;
import com.jetbrains.swift.psi.impl.SwiftReferenceElementBase;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftArgumentNameImpl extends SwiftReferenceElementBase<SwiftSymbol>
                                            implements SwiftArgumentName {

  public SwiftArgumentNameImpl(ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull PsiElement getNameElement() {
    // This expects the label token to be present; the range calculation below depends on it.
    return findNotNullChildByType(SwiftTokenTypes.PARAMETER_NAMES_WITH_INOUT);
  }

  @Override
  public @NotNull SwiftReference<SwiftSymbol> createSwiftReference() {
    return new SwiftArgumentNameReferenceImpl(this);
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    PsiElement nameElement = getNameElement();
    // The offset is relative to this element. For example, a label child at offset 0 with length 5
    // gives the range [0, 5).
    return TextRange.from(nameElement.getStartOffsetInParent(), nameElement.getTextLength());
  }

  @Override
  public @NotNull String getCanonicalText() {
    return getText();
  }

  @Override
  public @NotNull EscapeKind getEscapeKind() {
    // Escaping treats the label like the name in a parameter declaration.
    return EscapeKind.parameterDeclaration;
  }

}
