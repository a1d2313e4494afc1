/*
 * Presents one element of a tuple pattern as an item of a sequenced type. Its type is computed by
 * CreateSwiftEnumCaseFix from the element's pattern, its label is the element's name, and it has
 * no resolve result or initializer.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftTuplePatternItem
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.symbols.SwiftSymbol

class EnumCaseGeneratedItem(private val fix: CreateSwiftEnumCaseFix, private val item: SwiftTuplePatternItem) : SwiftSequencedType.Item {
  /**
   * The type is asked of the fix on every call and is not stored.
   */
  override fun getSwiftType(): SwiftType = fix.calculateGeneratedType(item.pattern)
  override fun getResolveResult(): SwiftResolveResult<out SwiftSymbol> = SwiftResolveResult.empty()
  override fun getExternalName(): String? = item.name
  override fun getInitializer(): SwiftExpression? = null
}
