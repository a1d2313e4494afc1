/*
 * Backs one element of a Swift tuple type, which may carry a parameter-style name and colon. The
 * element is its own declaration owner, has the tupleTypeItem kind, and gets its symbol from the
 * resolve service. Renaming a named element goes through the base class. Renaming an unnamed one
 * copies a name token and colon out of a freshly parsed tuple type and prepends them.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDeclarationOwner;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftTupleTypeElement;
import com.jetbrains.swift.psi.SwiftTupleTypeItem;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftTupleTypeItemImpl extends SwiftNamedElementImpl implements SwiftTupleTypeItem {
  public SwiftTupleTypeItemImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftDeclarationOwner findDeclaration() {
    return this;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.tupleTypeItem;
  }

  @Nullable
  @Override
  public SwiftSymbol getSwiftSymbol() {
    return getResolveService().findSymbol(this);
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    // The result is null for an unnamed element such as the one in "(Int)".
    return findChildByType(SwiftTokenTypes.PARAMETER_NAMES_WITH_INOUT);
  }

  @NotNull
  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    if (getNameIdentifier() != null) {
      // An existing name token is handled by the generic rename in SwiftNamedElementImpl.
      return super.setName(name);
    }
    else {
      SwiftPsiElementFactory factory = SwiftPsiElementFactory.getInstance(this);
      // For name "x", this parses "(x:B)", whose first item carries the name token x followed by a
      // colon.
      SwiftTupleTypeElement newTuple = (SwiftTupleTypeElement)factory.createTypeElement("(" + name + ":B)", null);
      SwiftTupleTypeItem newTupleItem = newTuple.getItems().get(0);
      // A null anchor makes addAfter insert at the very start of the children. The colon goes in
      // first and the name second, so the name ends up before the colon, as in "x: Int".
      // requireNonNull throws if the parsed item lacks either token.
      addAfter(Objects.requireNonNull(newTupleItem.getColon()), null);
      addAfter(Objects.requireNonNull(newTupleItem.getNameIdentifier()), null);
    }
    return this;
  }


  @Override
  public @Nullable PsiElement getColon() {
    // The result is null when the element has no name and therefore no colon.
    return findChildByType(SwiftParserTypes.COLON);
  }
}
