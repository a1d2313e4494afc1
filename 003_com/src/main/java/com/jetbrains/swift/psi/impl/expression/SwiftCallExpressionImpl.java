/*
 * Infers the type of a Swift call from the type of the invoked expression. An initializer type
 * found by SwiftTypeUtil wins first. Otherwise an optional or implicitly unwrapped callee is
 * unwrapped, and a function callee's result type is used. That result is wrapped in an optional
 * again for explicit optional calls and optional chaining. Argument tuple types come from
 * SwiftArgumentTypeHolder. Resolution uses SwiftCallExpressionReference, while getReference
 * exposes no reference, with no name element and an empty range.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallExpressionReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression;
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument;
import com.jetbrains.swift.psi.impl.SwiftExpressionReferenceElementBase;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftCallExpressionImpl extends SwiftExpressionReferenceElementBase<SwiftSymbol>
                                              implements SwiftCallExpression {

  public SwiftCallExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  protected SwiftType inferType() {
    SwiftExpression invokedExpression = getInvokedExpression();
    // When the callee yields an initializer type, the function-type analysis below is skipped.
    SwiftType nonReferenceInitializerType = SwiftTypeUtil.getNonReferenceInitializerType(invokedExpression);
    if (nonReferenceInitializerType != null) {
      return nonReferenceInitializerType;
    }

    SwiftType invokedType = invokedExpression.getType().resolveType();
    // An explicit optional callee is remembered so its result can be rewrapped later. An
    // implicitly unwrapped callee is only unwrapped, not rewrapped.
    boolean explicitOptionalCall = SwiftTypeUtil.isExplicitOptional(invokedType);
    if ((explicitOptionalCall || invokedType instanceof SwiftImplicitlyUnwrappedType)) {
      invokedType = ((SwiftOptionalType)invokedType).getComponent().resolveType();
    }

    // A soft callee type passes through unchanged, while any other type that is not a function
    // type gives UNKNOWN.
    if (invokedType == SwiftType.SOFT) {
      return SwiftType.SOFT;
    }

    if (!(invokedType instanceof SwiftFunctionType)) {
      return SwiftType.UNKNOWN;
    }

    SwiftType resultType = ((SwiftFunctionType)invokedType).getImage();
    // For example, an explicit optional callee of type (Int) -> String gives String?, while the
    // same callee reached through implicit unwrapping gives plain String.
    if (explicitOptionalCall || invokedExpression instanceof SwiftOptionalChainingExpression) {
      resultType = SwiftTypeFactory.getInstance().wrapInOptionalType(resultType, SwiftContext.of(this));
    }
    return resultType;
  }

  @Override
  public @NotNull SwiftTupleType getArgumentType(int upToArgument, boolean inferTypes) {
    // upToArgument and inferTypes are handed on unchanged; calls and subscripts share this logic.
    return SwiftArgumentTypeHolder.getArgumentTypeForCallExpressionOrSubscript(this, upToArgument, inferTypes);
  }

  @Override
  public @Nullable SwiftClosureExpression getTailClosure() {
    PsiElement lastChild = getLastChild();
    // A closure counts only when it is the last child, written as a trailing closure argument;
    // closures passed inside the argument list are not returned.
    if (lastChild instanceof SwiftTrailingClosureArgument) {
      return ((SwiftTrailingClosureArgument)lastChild).getExpression_2();
    }
    return null;
  }

  @Override
  public @NotNull SwiftReference<? extends SwiftSymbol> createSwiftReference() {
    return new SwiftCallExpressionReference(this);
  }

  @Override
  public @Nullable PsiElement getNameElement() {
    // A call has no name token, so it also reports an empty range.
    return null;
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    return TextRange.EMPTY_RANGE;
  }

  @Override
  public @NotNull String getCanonicalText() {
    return getText();
  }

  @Override
  public PsiReference getReference() {
    // No platform reference is exposed here, although createSwiftReference still supplies the
    // Swift reference.
    return null;
  }

  @Override
  public boolean isMutable() {
    return false;
  }

  @Override
  public boolean isMetaTypeReference() {
    return false;
  }

  @Override
  public @Nullable SwiftExpression getInvokedExpression() {
    // Returns the first child expression, taken as the callee.
    return findChildByClass(SwiftExpression.class);
  }
}
