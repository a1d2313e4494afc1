/*
 * Shared base for Swift references made of an optional qualifier, a name token and optional
 * generic arguments. The reference range and canonical text come from the name token alone. The
 * escape kind depends on whether a qualifier is present.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.EscapeKind;
import com.jetbrains.swift.psi.SwiftGenericArgumentClause;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftQualifiedReferenceElement;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftQualifiedReferenceElementBase<Qualifier extends SwiftPsiElement, T extends SwiftSymbol>
  extends SwiftReferenceElementBase<T>
  implements SwiftQualifiedReferenceElement<Qualifier, T> {
  public SwiftQualifiedReferenceElementBase(ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable SwiftGenericArgumentClause getGenericArgumentClause() {
    return (SwiftGenericArgumentClause)findChildByType(SwiftParserTypes.GENERIC_ARGUMENT_CLAUSE);
  }

  @Override
  public @NotNull PsiElement getNameElement() {
    // Fails when no child has a REFERENCE_NAMES token type, so every node built on this base must
    // contain a name token.
    return findNotNullChildByType(SwiftTokenTypes.REFERENCE_NAMES);
  }

  @NotNull
  @Override
  public String getName() {
    // The superclass result may be null; here a null raises NullPointerException instead of being
    // returned.
    return Objects.requireNonNull(super.getName());
  }

  @NotNull
  @Override
  public String getRawName() {
    return Objects.requireNonNull(super.getRawName());
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    PsiElement identifier = getNameElement();
    // The range is relative to this element. For example, in a.foo the name starts at offset 2
    // with length 3, giving 2 to 5.
    return TextRange.from(identifier.getStartOffsetInParent(), identifier.getTextLength());
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    // The text inside the name range goes through SwiftNameUtil.unescapeName, so the canonical
    // text is the unescaped form of the name.
    return SwiftNameUtil.unescapeName(getRangeInElement().substring(getElement().getText()));
  }

  @NotNull
  @Override
  public EscapeKind getEscapeKind() {
    // A bare name such as foo gets nonQualifiedRef, and any qualifier, as in x.foo, gives
    // qualifiedRef.
    return getQualifier() != null ? EscapeKind.qualifiedRef : EscapeKind.nonQualifiedRef;
  }
}
