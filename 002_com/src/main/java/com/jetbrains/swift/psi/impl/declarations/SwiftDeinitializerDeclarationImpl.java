/*
 * Implements a deinitializer declaration with a fixed declaration kind, using the deinit keyword
 * as its name anchor. It refuses renaming and reports no throws clause. Control-flow analysis runs
 * over its code block.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDeinitializerDeclaration;
import com.jetbrains.swift.psi.SwiftThrowsClause;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftDeinitializerDeclarationImpl extends SwiftDeclarationImpl implements SwiftDeinitializerDeclaration {
  public SwiftDeinitializerDeclarationImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.deinitializer;
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    // A deinitializer has no user-chosen name, so the keyword itself stands in as the name
    // identifier.
    return findChildByType(SwiftParserTypes.DEINIT);
  }

  @Override
  public PsiElement setName(final @NonNls @NotNull String name) throws IncorrectOperationException {
    // Always throws, so rename operations cannot alter the keyword.
    throw new IncorrectOperationException("Unsupported!");
  }

  @Override
  @Nullable
  public SwiftThrowsClause getThrowsClause() {
    // No throws clause is looked up in the children; the result is null whatever the source
    // contains.
    return null;
  }

  @Override
  public boolean isThrowing() {
    return false;
  }

  @Override
  public @Nullable PsiElement getFlowElement() {
    return getCodeBlock();
  }
}
