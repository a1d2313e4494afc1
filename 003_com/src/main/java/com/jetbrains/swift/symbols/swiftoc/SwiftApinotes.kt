/*
 * Lookup contract for one module's API notes: it maps an Objective-C symbol to its Swift name or
 * bridge, and a Swift name back to its Objective-C translation.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.symbols.OCSymbol

interface SwiftApinotes {
  fun getSwiftName(symbol: OCSymbol): QualifiedName?

  fun getSwiftBridge(symbol: OCSymbol): QualifiedName?

  fun getObjcBridge(name: QualifiedName): OCSwiftTranslateResult?

  companion object {
    // Returns null for every query; SwiftApinotesImpl.create returns it when the YAML top level is
    // not a map or no entries are produced.
    @JvmField
    val NONE: SwiftApinotes = object : SwiftApinotes {
      override fun getSwiftName(symbol: OCSymbol): QualifiedName? {
        return null
      }

      override fun getSwiftBridge(symbol: OCSymbol): QualifiedName? {
        return null
      }

      override fun getObjcBridge(name: QualifiedName): OCSwiftTranslateResult? {
        return null
      }
    }

    fun create(module: QualifiedName, yamlString: String): SwiftApinotes {
      return SwiftApinotesImpl.create(module, yamlString)
    }
  }
}
