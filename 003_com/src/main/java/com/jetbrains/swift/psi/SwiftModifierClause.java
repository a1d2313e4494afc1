/*
 * A modifier clause that can be async and throwing, carries attributes that are never null, and
 * has an optional keyword and code block.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftModifierClause extends SwiftAsyncThrowsClauseOwner, SwiftAttributesHolder {
  @Override
  @NotNull SwiftAttributes getAttributes();
  @Nullable PsiElement getKeyword();
  @Nullable SwiftCodeBlock getCodeBlock();
}
