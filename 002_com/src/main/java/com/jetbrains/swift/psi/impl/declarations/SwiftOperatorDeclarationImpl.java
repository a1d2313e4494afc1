/*
 * Treats a Swift operator declaration as a named declaration whose name is its operator sign. Its
 * kind follows the operator kind, and its symbol comes from the resolve service.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftOperatorDeclaration;
import com.jetbrains.swift.psi.SwiftOperatorKind;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.symbols.SwiftOperatorSymbol;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftOperatorDeclarationImpl extends SwiftDeclarationImpl implements SwiftOperatorDeclaration {

  public SwiftOperatorDeclarationImpl(ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public SwiftDeclarationKind getDeclarationKind() {
    final SwiftOperatorKind kind = getOperatorKind();
    // No operator kind means no declaration kind.
    return kind != null ? kind.getDeclarationKind() : null;
  }

  @Override
  @Nullable
  public PsiElement getNameIdentifier() {
    return findChildByType(SwiftParserTypes.OPERATOR_SIGN);
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String newName) throws IncorrectOperationException {
    // The new sign is taken from a scratch operator declaration built from the new name; if that
    // gives no sign, the name is rejected.
    PsiElement newIdentifier = SwiftPsiElementFactory.getInstance(this).createOperator(newName).getNameIdentifier();
    if (newIdentifier == null) throw new IncorrectOperationException(newName);
    PsiElement identifier = getNameIdentifier();
    // When this declaration has no sign, nothing is replaced and the element is still returned.
    if (identifier != null) identifier.replace(newIdentifier);
    return this;
  }

  @Override
  @Nullable
  public SwiftOperatorSymbol getSwiftSymbol() {
    return (SwiftOperatorSymbol)getResolveService().findSymbol(this);
  }
}
