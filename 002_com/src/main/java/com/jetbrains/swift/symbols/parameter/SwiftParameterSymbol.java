/*
 * Describes a Swift function parameter as a variable symbol whose parent is the callable declaring
 * it. It adds whether the parameter is optional or variadic, and name info that can hold an
 * external label apart from an internal name.
 */
package com.jetbrains.swift.symbols.parameter;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.symbols.OCSymbolWithParent;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftImplicitlyAccessible;
import com.jetbrains.swift.symbols.parameter.name.SwiftParameterNameInfo;
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.variable.VariableTypeInfo;

import org.jetbrains.annotations.NotNull;

public interface SwiftParameterSymbol extends SwiftVariableSymbol, OCSymbolWithParent<PsiElement, SwiftCallableSymbol>, SwiftImplicitlyAccessible {
  boolean isOptional();

  /**
   * Narrows the inherited parent accessor to the declaring callable.
   */
  @Override
  SwiftCallableSymbol getParent();

  @NotNull
  SwiftParameterNameInfo getNameInfo();

  boolean isVariadic();

  @NotNull
  @Override
  VariableTypeInfo getTypeInfo();
}
