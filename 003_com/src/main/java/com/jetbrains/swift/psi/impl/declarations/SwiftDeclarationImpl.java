/*
 * Base PSI class for named Swift declarations. The name identifier is the first direct child whose
 * token type is one of the identifier tokens. getName, getTextOffset and findDeclaration all build
 * on that lookup, while renaming and use-scope computation go to shared helpers. Subclasses can
 * override getNameIdentifier to change what counts as the name.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.codeinsight.resolve.searchScope.SwiftScopeUtil;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftDeclarationOwner;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftNamedElement;
import com.jetbrains.swift.psi.impl.SwiftNamedElementUtil;
import com.jetbrains.swift.psi.impl.SwiftStatementGenImpl;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftDeclarationImpl extends SwiftStatementGenImpl implements SwiftNamedElement, SwiftDeclarationOwner {
  public SwiftDeclarationImpl(final ASTNode node) {
    super(node);
  }

  @Nullable
  @Override
  public SwiftDeclarationOwner findDeclaration() {
    // A declaration acts as its own declaration owner.
    return this;
  }

  @Override
  public int getTextOffset() {
    // The offset sits on the name token when one exists, otherwise at the element start.
    final PsiElement nameIdentifier = getNameIdentifier();
    return nameIdentifier != null ? nameIdentifier.getTextOffset() : super.getTextOffset();
  }

  @Nullable
  @Override
  public String getName() {
    final PsiElement nameIdentifier = getNameIdentifier();
    // Returns the identifier's text after SwiftNameUtil.unescapeName, or null when there is no
    // identifier child.
    return nameIdentifier != null ? SwiftNameUtil.unescapeName(nameIdentifier.getText()) : null;
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    // Matches any token type in the IDENTIFIERS set and takes the first direct child found.
    return findChildByType(SwiftTokenTypes.IDENTIFIERS);
  }

  @Override
  public PsiElement setName(@NonNls @NotNull final String name) throws IncorrectOperationException {
    // Renaming goes through the shared named-element helper, which may throw
    // IncorrectOperationException.
    return SwiftNamedElementUtil.setName(this, name);
  }

  @NotNull
  @Override
  public SearchScope getUseScope() {
    // The search scope for usages comes from the shared scope utility, not the platform default.
    return SwiftScopeUtil.getUseScope(this);
  }
}
