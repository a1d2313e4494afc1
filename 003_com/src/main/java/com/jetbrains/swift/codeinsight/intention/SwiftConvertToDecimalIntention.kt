/*
 * Converts a Swift integer literal to plain decimal, using an empty prefix and radix 10.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.psi.tree.IElementType
import com.jetbrains.swift.SwiftParserTypes

class SwiftConvertToDecimalIntention : SwiftConvertRadixIntention("intention.convert.to.decimal", "", 10) {
  override val targetType: IElementType get() = SwiftParserTypes.DECIMAL_LITERAL
}
