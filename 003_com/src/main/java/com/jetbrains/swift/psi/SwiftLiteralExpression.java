/*
 * A literal expression that can host injected languages, exposing an optional string part and an
 * optional element type.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

public interface SwiftLiteralExpression extends SwiftExpression, SwiftLiteral, PsiLanguageInjectionHost {

  @Nullable
  SwiftString getString();

  @Nullable
  IElementType getElementType();
}
