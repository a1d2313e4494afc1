/*
 * Provides small extension helpers for Swift symbols, which Java sees as static methods of
 * SwiftSymbolUtil.
 */
@file:JvmName("SwiftSymbolUtil")

package com.jetbrains.swift.codeinsight.resolve

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * If the extension's base type does not resolve, the extension itself is returned.
 */
fun SwiftTypeSymbol.unwrapExtension(): SwiftTypeSymbol =
  (this as? SwiftExtensionSymbol)?.resolveBaseTypeSymbol() ?: this

fun SwiftTypeSymbol.nonExtension(): SwiftTypeSymbol? =
  if (this is SwiftExtensionSymbol) null else this

/**
 * Any element that is not a SwiftSymbolDeclarator gives null.
 */
fun PsiElement.asSwiftSymbol(): SwiftSymbol? =
  (this as? SwiftSymbolDeclarator<*>)?.swiftSymbol
