/*
 * Resolves a Swift reference expression (a name with an optional qualifier, generic argument
 * clause and argument labels) to symbols by handing itself to SwiftReferenceResolve, and exposes
 * the pieces that resolution reads. When the expression sits directly under a call expression, its
 * resolve dependencies come from the call's argument list instead of the base class.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.util.Pair;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.codeinsight.resolve.SwiftDependencyCollectingVisitor;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftReferenceImpl extends SwiftCallableReferenceBase<SwiftReferenceExpression> {

  /**
   * A dotted name is only logged as an error, not rejected, because qualifiers are expected to
   * come from getQualifier rather than from the name itself.
   */
  public SwiftReferenceImpl(@NotNull SwiftReferenceExpression expr) {
    super(expr);
    if (expr.getName().contains(".")) {
      OCLog.LOG.error("Broken name: " + expr.getName());
    }
  }

  @Override
  public @NotNull List<SwiftType> getGenerics() {
    return SwiftResolveUtil.getGenerics(myRef.getGenericArgumentClause());
  }

  @Override
  public boolean hasExplicitGenerics() {
    // True whenever a generic argument clause is written, regardless of what its arguments resolve
    // to.
    return myRef.getGenericArgumentClause() != null;
  }

  @Override
  public boolean doMultiResolve(@NotNull SwiftResultProcessor<? super SwiftSymbol> resultProcessor) {
    // A new SwiftReferenceResolve is built on every call, and its result is passed back unchanged
    // as the multi-resolve result.
    return new SwiftReferenceResolve(this, resultProcessor).resolve();
  }

  public @Nullable SwiftType getQualifierType() {
    SwiftExpression qualifier = myRef.getQualifier();
    // Null covers both an unqualified reference and a qualifier whose type is unknown.
    return qualifier != null ? qualifier.getType() : null;
  }

  @Override
  public @NotNull String getText() {
    return myRef.getName();
  }

  @Override
  public @NotNull List<Pair<Object, CacheKind<?>>> getDependencies() {
    // Under a call, the arguments decide resolution, so their dependencies are gathered by
    // visiting the argument list. A call without an argument list yields an empty list rather than
    // the base class's dependencies.
    if (myRef.getParent() instanceof SwiftCallExpression) {
      final SwiftParenthesizedArgumentList argumentList = ((SwiftCallExpression)myRef.getParent()).getArgumentList();
      if (argumentList != null) {
        final SwiftDependencyCollectingVisitor visitor = new SwiftDependencyCollectingVisitor();
        argumentList.accept(visitor);
        return visitor.getDependencies();
      }

      return Collections.emptyList();
    }

    return super.getDependencies();
  }

  @Override
  protected @Nullable List<String> getArgumentLabels() {
    // Labels are read straight from the reference expression and may be null.
    return myRef.getLabelNames();
  }
}
