/*
 * Expression for array and dictionary literals: isDictionary tells the two forms apart, and
 * getNominalType is annotated non-null.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.types.SwiftType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftArrayDictionaryExpression extends SwiftExpression {
  @NotNull List<SwiftDictionaryItem> getDictionaryItems();
  @NotNull List<SwiftExpression> getArrayItems();
  boolean isDictionary();
  @NotNull SwiftType getNominalType();
}
