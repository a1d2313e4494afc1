/*
 * Models a closure parameter written as a bare name in a closure signature, with no type
 * annotation, default value, external name, modifiers or variadic marker. Its owner is found by
 * walking up exactly three levels: parameter clause, closure signature, closure expression. Its
 * index is its position in that clause, and its symbol comes from the resolve service's
 * local-symbol lookup.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftClosureSignature;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDeclarationOwner;
import com.jetbrains.swift.psi.SwiftEllipsis;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftInlinedClosureParameterClause;
import com.jetbrains.swift.psi.SwiftInlinedParameter;
import com.jetbrains.swift.psi.SwiftParameterTypeAnnotation;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftInlinedParameterImpl extends SwiftVariableImpl implements SwiftInlinedParameter {

  public SwiftInlinedParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public SwiftDeclarationOwner findDeclaration() {
    // The parameter acts as its own declaration owner, so findDeclaration never returns null here.
    return this;
  }

  @Override
  @Nullable
  public SwiftClosureExpression getParameterOwner() {
    // Each level must have the expected type; a mismatch at any level gives null rather than a
    // search further up.
    PsiElement parent = getParent();
    if (parent instanceof SwiftInlinedClosureParameterClause) {
      PsiElement signature = parent.getParent();
      if (signature instanceof SwiftClosureSignature) {
        PsiElement closure = signature.getParent();
        if (closure instanceof SwiftClosureExpression) return (SwiftClosureExpression)closure;
      }
    }
    return null;
  }

  @Override
  public int getIndex() {
    PsiElement parent = getParent();
    if (parent instanceof SwiftInlinedClosureParameterClause) {
      SwiftInlinedClosureParameterClause list = (SwiftInlinedClosureParameterClause)parent;
      // Zero-based: in a clause with x and y, y gives 1. Outside such a clause the result is -1.
      return list.getInlinedParameterList().indexOf(this);
    }
    return -1;
  }

  @Override
  @NotNull
  public List<PsiElement> getModifiers() {
    return Collections.emptyList();
  }

  @Override
  @Nullable
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.inlinedParameter;
  }

  @Override
  public boolean isOptional() {
    return false;
  }

  @Override
  public boolean isInout() {
    return false;
  }

  @Override
  public boolean isEllipsis() {
    return false;
  }

  @Override
  @Nullable
  public SwiftPattern getExternalNameIdentifier() {
    return null;
  }

  @NotNull
  @Override
  public abstract SwiftPattern getNameIdentifier();

  @Override
  @Nullable
  public SwiftParameterTypeAnnotation getParameterTypeAnnotation() {
    return null;
  }

  @Override
  @Nullable
  public SwiftInitializer getInitializer() {
    return null;
  }

  @Override
  @Nullable
  public SwiftEllipsis getEllipsis() {
    return null;
  }

  @Override
  @NotNull
  public SwiftAttributes getAttributes() {
    // Relies on an attributes child always being present in the tree.
    return findNotNullChildByClass(SwiftAttributes.class);
  }

  @Override
  @Nullable
  public SwiftVariableSymbol getSwiftSymbol() {
    String name = getName();
    // Without a name there is nothing to look up, so no symbol is returned.
    if (name == null) {
      return null;
    }

    SwiftPsiElement declaration = findDeclaration();
    // The assertion logs through the shared log if the declaration owner is missing; the lookup
    // itself uses only this element.
    OCLog.LOG.assertTrue(declaration != null, this);
    return (SwiftVariableSymbol)getResolveService().findLocalSymbol(this);
  }
}
