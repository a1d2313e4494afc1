/*
 * Reports whether a parameter owner's kind makes its parameters external by default: true only for
 * initializers, global and local functions and methods, false for any other kind or null.
 */
@file:JvmName("SwiftSymbolBuilderUtil")

package com.jetbrains.swift.symbols.impl.builder

import com.jetbrains.swift.psi.SwiftDeclarationKind

fun isParameterExternalByDefault(parameterOwnerKind: SwiftDeclarationKind?): Boolean {
  // Identity comparison against the shared kind constants.
  return (parameterOwnerKind === SwiftDeclarationKind.initializer || parameterOwnerKind === SwiftDeclarationKind.globalFunction ||
          parameterOwnerKind === SwiftDeclarationKind.localFunction || parameterOwnerKind === SwiftDeclarationKind.method)
}
