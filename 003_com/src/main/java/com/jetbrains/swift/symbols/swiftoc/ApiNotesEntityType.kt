/*
 * Sorts Objective-C symbols into API-notes entity kinds and turns a name into a translation result
 * whose convert kind follows that kind. ApiNotesKey pairs a name with its kind as a value-equal
 * data class.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.swift.symbols.ocswift.OCSwiftConvertKind

internal enum class ApiNotesEntityType {
  CLASS, PROTOCOL, TAG, TYPEDEF;

  fun createTranslateResult(name: String): OCSwiftTranslateResult {
    // CLASS gives POINTER and PROTOCOL gives PROTOCOL, while TAG and TYPEDEF both fall through to
    // REFERENCE.
    val kind = when (this) {
      CLASS -> OCSwiftConvertKind.POINTER
      PROTOCOL -> OCSwiftConvertKind.PROTOCOL
      else -> OCSwiftConvertKind.REFERENCE
    }
    return OCSwiftTranslateResult(name, kind)
  }

  companion object {
    fun fromSymbol(symbol: OCSymbol): ApiNotesEntityType? {
      return when (symbol.kind) {
        OCSymbolKind.INTERFACE, OCSymbolKind.IMPLEMENTATION -> CLASS
        OCSymbolKind.PROTOCOL -> PROTOCOL
        OCSymbolKind.TYPEDEF -> TYPEDEF
        OCSymbolKind.ENUM, OCSymbolKind.UNION, OCSymbolKind.STRUCT -> TAG
        else -> null
      }
    }
  }
}

internal data class ApiNotesKey(val name: String, val type: ApiNotesEntityType)
