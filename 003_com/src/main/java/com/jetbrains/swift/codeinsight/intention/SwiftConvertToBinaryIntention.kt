/*
 * Converts a Swift integer literal to binary form, written with the 0b prefix.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.psi.tree.IElementType
import com.jetbrains.swift.SwiftParserTypes

class SwiftConvertToBinaryIntention : SwiftConvertRadixIntention("intention.convert.to.binary", "0b", 2) {
  override val targetType: IElementType get() = SwiftParserTypes.BINARY_LITERAL
}
