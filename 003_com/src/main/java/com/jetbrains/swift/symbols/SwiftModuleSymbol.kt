/*
 * A module symbol's name is the name part of its qualified name.
 */
package com.jetbrains.swift.symbols

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

interface SwiftModuleSymbol : SwiftSymbol {
  override fun getName(): String {
    return qualifiedName.name
  }

  val qualifiedName: QualifiedName
}
