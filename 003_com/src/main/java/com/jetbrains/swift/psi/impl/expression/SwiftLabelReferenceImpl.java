/*
 * Models a reference to a statement label, resolved through SwiftReferenceForLabelReference. Its
 * range and canonical text both cover the element's full text.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReferenceForLabelReference;
import com.jetbrains.swift.psi.SwiftLabelReference;
import com.jetbrains.swift.psi.impl.SwiftReferenceElementBase;
import com.jetbrains.swift.symbols.SwiftLabelSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftLabelReferenceImpl extends SwiftReferenceElementBase<SwiftLabelSymbol> implements SwiftLabelReference {

  public SwiftLabelReferenceImpl(final ASTNode n) {
    super(n);
  }

  @NotNull
  public SwiftReference<SwiftLabelSymbol> createSwiftReference() {
    return new SwiftReferenceForLabelReference(this);
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    // The range starts at 0 and spans the element's whole text, not just an identifier child.
    return TextRange.from(0, getTextLength());
  }

  @Override
  public @NotNull String getCanonicalText() {
    // Returns the raw text with no unescaping.
    return getText();
  }

  public @Nullable PsiElement getNameElement() {
    // Can be null when the element holds no IDENTIFIER child, even though the range and canonical
    // text above do not depend on it.
    return findChildByType(SwiftParserTypes.IDENTIFIER);
  }
}
