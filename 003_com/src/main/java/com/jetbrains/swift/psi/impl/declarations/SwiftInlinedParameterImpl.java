/*
 * Models a parameter written inline in a closure signature's parameter clause, with no type
 * annotation, external label, default value or attributes. Fixed answers cover those absent parts,
 * and the name pattern doubles as the internal name. getParameterOwner walks exactly three
 * parents, from clause to signature to closure expression, and returns null if any step has
 * another type.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftClosureSignature;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDeclarationOwner;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftInlinedClosureParameterClause;
import com.jetbrains.swift.psi.SwiftInlinedParameter;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftTypeAnnotation;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftInlinedParameterImpl extends SwiftParameterBase implements SwiftInlinedParameter {
  public SwiftInlinedParameterImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @NotNull
  public SwiftDeclarationOwner findDeclaration() {
    return this;
  }

  @NotNull
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.inlinedParameter;
  }

  @Nullable
  public SwiftClosureExpression getParameterOwner() {
    final PsiElement parent = getParent();
    if (parent instanceof SwiftInlinedClosureParameterClause) {
      final PsiElement signature = parent.getParent();
      if (signature instanceof SwiftClosureSignature) {
        final PsiElement closureExpression = signature.getParent();
        if (closureExpression instanceof SwiftClosureExpression) {
          return (SwiftClosureExpression)closureExpression;
        }
      }
    }
    return null;
  }

  @Nullable
  public SwiftAttributes getAttributes() {
    return null;
  }

  @Override
  public int getIndex() {
    final PsiElement parent = getParent();
    // The index is the position in the clause's inlined parameter list, for example 1 for y in {
    // x, y in ... }. It is -1 when the parent is not such a clause or when indexOf does not find
    // this element.
    return parent instanceof SwiftInlinedClosureParameterClause ? ((SwiftInlinedClosureParameterClause)parent).getInlinedParameterList().indexOf(this) : -1;
  }

  @Override
  public boolean isInout() {
    return false;
  }

  @Nullable
  @Override
  public SwiftPattern getExternalNameIdentifier() {
    return null;
  }

  @Nullable
  @Override
  public SwiftPattern getInternalNameIdentifier() {
    // The same pattern that names the parameter is used as its internal name.
    return getNameIdentifier();
  }

  @Nullable
  @Override
  public SwiftTypeAnnotation getTypeAnnotation() {
    return null;
  }

  @Nullable
  @Override
  public SwiftInitializer getInitializer() {
    return null;
  }

  @Override
  public boolean isOptional() {
    return false;
  }

  @Nullable
  public SwiftVariableSymbol getSwiftSymbol() {
    final String myName = getName();
    // A parameter without a name is not resolved. Otherwise findLocalSymbol is used, rather than
    // the findSymbol call the other declarations make.
    if (myName == null) {
      return null;
    }
    return (SwiftVariableSymbol)getResolveService().findLocalSymbol(this);
  }

  @NotNull
  @Override
  public SwiftPattern getNameIdentifier() {
    // The name is a pattern child that is expected to be present.
    return findNotNullChildByClass(SwiftPattern.class);
  }
}
