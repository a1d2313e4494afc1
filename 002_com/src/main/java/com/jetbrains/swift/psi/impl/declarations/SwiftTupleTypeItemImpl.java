/*
 * PSI implementation of one item of a Swift tuple type, which may or may not carry a label. The
 * item acts as its own declaration owner, gets its symbol from the resolve service and takes its
 * name element from the parameter-name tokens. Renaming an unlabeled item parses a labeled tuple
 * item and copies that item's name and colon in front of the existing type.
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

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftTupleTypeItemImpl extends SwiftNamedElementImpl implements SwiftTupleTypeItem {

  public SwiftTupleTypeItemImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public SwiftDeclarationOwner findDeclaration() {
    return this;
  }

  @Nullable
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
  @Nullable
  public PsiElement getNameIdentifier() {
    // Returns null for an unlabeled item, which is the case that setName handles by inserting a
    // label.
    return findChildByType(SwiftTokenTypes.PARAMETER_NAMES);
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    // A labeled item already has a name element, so the superclass renames it in place.
    if (getNameIdentifier() != null) {
      return super.setName(name);
    }

    // The label is obtained by parsing the tuple type (name:B) and taking its first item; only the
    // name and colon of that item are copied, not its type.
    SwiftTupleTypeElement newTuple = (SwiftTupleTypeElement)SwiftPsiElementFactory.getInstance(this).createTypeElement("(" + name + ":B)", null);

    SwiftTupleTypeItem newTupleItem = (SwiftTupleTypeItem)newTuple.getTupleTypeItemList().get(0);

    // A null anchor makes addAfter insert at the start of this element. Adding the colon first and
    // the name second therefore leaves the order name, colon, existing type.
    addAfter(newTupleItem.getColon(), null);
    addAfter(newTupleItem.getNameIdentifier(), null);

    return this;
  }

  @Nullable
  @Override
  public PsiElement getColon() {
    return findChildByType(SwiftParserTypes.COLON);
  }
}
