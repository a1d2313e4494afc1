/*
 * Describes one parameter of a Swift function type built from Objective-C: it keeps only an
 * internal name and a type, has no external label, default value or resolved symbol, and is
 * variadic exactly when its type is an ellipsis type.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftEllipsisType
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol

class SwiftObjcParameterItem : SwiftFunctionDomainType.ParameterItem {
  private var name: String? = null
  /**
   * Only the two-argument constructor sets this, so reading it through getSwiftType or isVariadic
   * throws until it is assigned.
   */
  private lateinit var type: SwiftType

  @Deprecated("for serialization only")
  constructor() {
  }

  constructor(name: String?, type: SwiftType) {
    this.name = name
    this.type = type
  }

  override fun isOptional(): Boolean = false

  override fun getInternalName(): String? = name

  override fun isVariadic(): Boolean = type is SwiftEllipsisType

  override fun getSwiftType(): SwiftType = type

  override fun getResolveResult(): SwiftResolveResult<out SwiftSymbol> {
    return SwiftResolveResult.empty<SwiftSymbol>()
  }

  override fun getExternalName(): String? = null

  override fun getInitializer(): SwiftExpression? = null
}
