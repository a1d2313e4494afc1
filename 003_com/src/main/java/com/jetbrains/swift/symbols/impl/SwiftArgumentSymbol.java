package com.jetbrains.swift.symbols.impl;

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpressionLeaf;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftLiteralExpression;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSettableSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An argument of a call as an item of the argument tuple: its label and its expression, whose type is taken
 * when asked (or a fixed type, such as the soft type of an operand not yet typed). Built while resolving a call,
 * never stored.
 */
public class SwiftArgumentSymbol extends SwiftSymbolBaseWithFile implements SwiftSymbol, SwiftSequencedType.Item, SwiftSettableSymbol {
  @Nullable private final String myLabel;
  @Nullable private final SwiftExpression myExpression;
  @Nullable private final SwiftLogicalExpression myLogicalExpression;
  @Nullable private final SwiftType myType;

  public SwiftArgumentSymbol(@NotNull SymbolProps props, @Nullable String label, @Nullable SwiftExpression expression, @Nullable SwiftType type) {
    super(props);
    myLabel = label;
    myExpression = expression;
    myLogicalExpression = null;
    myType = type;
  }

  public SwiftArgumentSymbol(@NotNull SymbolProps props, @Nullable String label, @NotNull SwiftLogicalExpression expression, @Nullable SwiftType type) {
    super(props);
    myLabel = label;
    myExpression = expression instanceof SwiftLogicalExpressionLeaf ? ((SwiftLogicalExpressionLeaf)expression).getExpression() : null;
    myLogicalExpression = expression;
    myType = type;
  }

  @Nullable
  @Override
  public String getExternalName() {
    return myLabel;
  }

  @Nullable
  @Override
  public SwiftExpression getInitializer() {
    return myExpression;
  }

  @NotNull
  @Override
  public SwiftType getSwiftType() {
    if (myType != null) return myType;
    if (myLogicalExpression != null) return myLogicalExpression.getType();
    return myExpression != null ? myExpression.getType() : SwiftType.UNKNOWN;
  }

  /**
   * A literal written without a type ({@code 1}, {@code "a"}): its type may be converted to the parameter's.
   */
  public boolean isImplicitlyConvertedLiteral() {
    return myType == null && myExpression instanceof SwiftLiteralExpression;
  }

  @NotNull
  @Override
  public SwiftResolveResult<? extends SwiftSymbol> getResolveResult() {
    return SwiftSymbolResult.create(this);
  }

  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    return null;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.argument;
  }

  /** An item of a tuple expression is a settable item of the tuple ({@code pos.x += 2}). */
  @Override
  public boolean isReadOnly() {
    return false;
  }

  @Override
  public boolean equals(Object o) {
    return this == o;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(this);
  }
}
