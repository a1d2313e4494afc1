/*
 * Describes the signature of a Swift closure: attributes, capture list, plain or inlined parameter
 * clause, result, and async/throws clause. Each accessor may return null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftClosureSignature extends SwiftPsiElement {
  
  @Nullable
  SwiftAsyncThrowsClause getAsyncThrowsClause();

  @Nullable
  SwiftAttributes getAttributes();

  @Nullable
  SwiftCaptureList getCaptureList();

  @Nullable
  SwiftClosureParameterClause getClosureParameterClause();

  @Nullable
  SwiftFunctionResult getFunctionResult();

  @Nullable
  SwiftInlinedClosureParameterClause getInlinedClosureParameterClause();
}
