/*
 * Walks a Swift type recursively and passes each generic parameter symbol it finds to a subclass
 * hook. Returning false from any visit stops the whole walk early.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftRecursiveTypeVisitor
import com.jetbrains.swift.psi.types.SwiftReferenceClassType
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

abstract class GenericParameterSearcher : SwiftRecursiveTypeVisitor() {

  override fun visitClassType(type: SwiftClassType): Boolean {
    if (type is SwiftReferenceClassType) {
      return visitTypeReference(type.reference)
    }
    else {
      return visitTypeSymbol(type.resolveToSymbol())
    }
  }

  /**
   * Visits the qualifier first, then the explicit generic arguments, then the reference's own
   * resolved symbol. Parameters in a qualifier are therefore reported before those in the
   * arguments, and any false result aborts at once.
   */
  private fun visitTypeReference(reference: SwiftTypeReference): Boolean {
    reference.qualifier?.let { qualifier ->
      if (!visitTypeReference(qualifier)) {
        return false
      }
    }
    reference.explicitGenericArguments.forEach {
      if (!it.accept(this)) return false
    }
    return visitTypeSymbol(reference.resolve() as? SwiftTypeSymbol)
  }

  private fun visitTypeSymbol(symbol: SwiftTypeSymbol?): Boolean {
    if (symbol is SwiftGenericParameterSymbol) {
      return visitGenericParameterSymbol(symbol)
    }
    // Non-generic or unresolved symbols let the walk continue.
    return true
  }

  abstract fun visitGenericParameterSymbol(symbol: SwiftGenericParameterSymbol): Boolean
}
