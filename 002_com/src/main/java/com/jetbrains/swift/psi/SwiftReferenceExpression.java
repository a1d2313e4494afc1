/*
 * Expression that refers to a symbol, optionally qualified by another expression and callable with
 * argument labels.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftReferenceExpression extends SwiftExpression, SwiftQualifiedReferenceElement<SwiftExpression, SwiftSymbol>,
                                                  SwiftCallableReferenceElement<SwiftSymbol> {

  @NotNull
  List<SwiftArgumentLabel> getArgumentLabelList();

  @Override
  @Nullable
  SwiftGenericArgumentClause getGenericArgumentClause();

  SwiftExpression setQualifier(SwiftExpression qualifier);

  /**
   * Label names are nullable, unlike the label element list, so callers must handle a null result
   * as well as an empty one.
   */
  @Nullable
  List<String> getLabelNames();

  boolean isWeakReference();
}
