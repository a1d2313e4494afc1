/*
 * Walks a Swift type and passes the generic parameter symbols it reaches to the subclass callback.
 * A false result from any visit stops the walk and is passed up unchanged.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftRecursiveTypeVisitor
import com.jetbrains.swift.psi.types.SwiftReferenceClassType
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

abstract class GenericParameterSearcher : SwiftRecursiveTypeVisitor() {

  abstract fun visitGenericParameterSymbol(symbol: SwiftGenericParameterSymbol): Boolean

  /**
   * Reference class types are walked through their reference, so qualifiers and generic arguments
   * are checked too; other class types are only resolved to a symbol.
   */
  override fun visitClassType(type: SwiftClassType): Boolean {
    return if (type is SwiftReferenceClassType) {
      visitTypeReference(type.reference)
    } else {
      visitTypeSymbol(type.resolveToSymbol())
    }
  }

  private fun visitTypeSymbol(symbol: SwiftTypeSymbol?): Boolean {
    // Unresolved (null) or non-generic symbols return true, so the walk goes on.
    return if (symbol is SwiftGenericParameterSymbol) visitGenericParameterSymbol(symbol) else true
  }

  // Visits the qualifier chain and generic arguments before the referenced symbol itself
  private fun visitTypeReference(reference: SwiftTypeReference): Boolean {
    val base = reference.getQualifier()
    if (base != null) {
      if (!visitTypeReference(base)) return false
    }
    reference.getGenerics().forEach {
      if (!it.accept(this)) return false
    }
    val symbol = reference.resolve() as? SwiftTypeSymbol
    return visitTypeSymbol(symbol)
  }
}
