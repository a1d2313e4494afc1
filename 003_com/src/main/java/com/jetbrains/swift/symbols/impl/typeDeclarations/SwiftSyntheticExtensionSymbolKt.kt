/*
 * Builds the properties shared by synthetic extensions: a context taken from the element, the name
 * "extension", 0, empty attributes and null.
 */
@file:JvmName("SwiftSyntheticExtensionSymbolKt")

package com.jetbrains.swift.symbols.impl.typeDeclarations

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.impl.SymbolProps

internal fun createProps(context: PsiElement) = SymbolProps(
  SwiftContext.of(context),
  "extension",
  0,
  SwiftAttributesInfo.EMPTY,
  null
)
