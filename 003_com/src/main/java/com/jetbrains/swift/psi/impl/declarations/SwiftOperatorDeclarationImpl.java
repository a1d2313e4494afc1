/*
 * Backs a Swift operator declaration in the syntax tree, with the operator sign token serving as
 * its name. The declaration kind comes from the text of an optional operator-kind child, and infix
 * is used when that child is absent. Renaming parses a fresh declaration built from the new name
 * and grafts that declaration's sign token in place of the current one. The symbol is looked up
 * through the resolve service.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftOperatorDeclaration;
import com.jetbrains.swift.psi.SwiftOperatorKind;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.symbols.SwiftOperatorSymbol;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftOperatorDeclarationImpl extends SwiftDeclarationImpl
  implements SwiftOperatorDeclaration {
  public SwiftOperatorDeclarationImpl(final ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public SwiftDeclarationKind getDeclarationKind() {
    final SwiftOperatorKind kindNode = findChildByClass(SwiftOperatorKind.class);
    // SwiftOperatorUtils maps the kind keyword's text to a declaration kind. With no kind child at
    // all, an operator is treated as infix.
    final SwiftDeclarationKind declarationKind =
      kindNode == null ? SwiftDeclarationKind.infixOperator : SwiftOperatorUtils.getOperatorDeclarationKind(kindNode.getText());
    return declarationKind;
  }

  @Override
  @Nullable
  public PsiElement getNameIdentifier() {
    return findChildByType(SwiftParserTypes.OPERATOR_SIGN);
  }

  @Override
  public PsiElement setName(@NotNull @NonNls final String newName) throws IncorrectOperationException {
    // Building a throwaway declaration lets the parser turn newName into a real OPERATOR_SIGN
    // token. If no sign comes out, the name is rejected with an exception that carries the text.
    final SwiftOperatorDeclaration operatorDeclaration = SwiftPsiElementFactory.getInstance(this).createOperatorDeclaration(newName);
    final PsiElement identifier = operatorDeclaration.getNameIdentifier();
    if (identifier == null) {
      throw new IncorrectOperationException(newName);
    }

    final PsiElement nameIdentifier = getNameIdentifier();
    // When this declaration has no sign of its own, nothing is replaced, and the element is still
    // returned unchanged.
    if (nameIdentifier != null) {
      nameIdentifier.replace(identifier);
    }

    return this;
  }

  @Nullable
  @Override
  public SwiftOperatorSymbol getSwiftSymbol() {
    // The cast expects the resolve service to give an operator symbol for this element. A null
    // result passes through the cast as null.
    return (SwiftOperatorSymbol)getResolveService().findSymbol(this);
  }
}
