/*
 * Base PSI implementation for a parameter declared in a closure signature, extending the general
 * parameter class. Symbol lookup goes through the resolve service's local lookup, and only named
 * parameters get a symbol. The owning closure is found by walking up a fixed parent chain. The
 * initializer and type annotation are read from direct children, and attributes are always
 * reported as absent.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftClosureParameter;
import com.jetbrains.swift.psi.SwiftClosureSignature;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftTypeAnnotation;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftClosureParameterImpl extends SwiftParameterImpl implements SwiftClosureParameter {
  public SwiftClosureParameterImpl(@NotNull final ASTNode astNode) {
    super(astNode);
  }

  @Nullable
  @Override
  public SwiftVariableSymbol getSwiftSymbol() {
    final String name = getName();
    // An unnamed parameter skips the lookup and yields null. Named ones are resolved with the
    // local-symbol lookup, not the global findSymbol.
    if (name == null) return null;
    return (SwiftVariableSymbol)getResolveService().findLocalSymbol(this);
  }

  @Nullable
  @Override
  public SwiftClosureExpression getParameterOwner() {
    // Climbs exactly three levels: the parameter clause, then the closure signature, then the
    // closure expression. If any level has a different type, the result is null rather than a
    // search further up the tree.
    final PsiElement parameterClause = getParent();
    if (!(parameterClause instanceof SwiftParameterClause)) return null;
    final PsiElement closureSignature = parameterClause.getParent();
    if (!(closureSignature instanceof SwiftClosureSignature)) return null;
    final PsiElement closerExpression = closureSignature.getParent();
    return closerExpression instanceof SwiftClosureExpression ? (SwiftClosureExpression)closerExpression : null;
  }

  @Nullable
  @Override
  public SwiftAttributes getAttributes() {
    // Closure parameters report no attributes here, whatever their children hold.
    return null;
  }

  @Nullable
  @Override
  public SwiftInitializer getInitializer() {
    // Returns the first direct initializer child, or null if there is none.
    return findChildByClass(SwiftInitializer.class);
  }

  @Nullable
  @Override
  public SwiftTypeAnnotation getTypeAnnotation() {
    // Returns the first direct type annotation child, or null if there is none.
    return findChildByClass(SwiftTypeAnnotation.class);
  }
}
