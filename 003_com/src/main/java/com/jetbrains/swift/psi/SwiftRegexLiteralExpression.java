/*
 * Regex literal expression whose opening delimiter is always available as a leaf element.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.impl.source.tree.LeafPsiElement;

import org.jetbrains.annotations.NotNull;

public interface SwiftRegexLiteralExpression extends SwiftExpression {
  @NotNull
  LeafPsiElement getStartDelimiter();
}
