// Stand-in for the C-family engine: OCSymbol.getLanguage, the language a symbol was declared in. The stand-in OCSymbol
// does not declare it (its Kotlin implementations keep it as a property), so it is read from the symbol's class where
// the class has one, else it is the C-family language.
@file:JvmName("OCSymbolLanguage")
package com.jetbrains.cidr.lang.symbols

import com.intellij.lang.Language
import com.jetbrains.cidr.lang.OCLanguage

val OCSymbol.language: Language
  get() = runCatching { javaClass.getMethod("getLanguage").invoke(this) as? Language }.getOrNull() ?: OCLanguage.getInstance()
