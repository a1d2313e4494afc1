/*
 * Converts a Swift integer literal to hexadecimal form, written with the 0x prefix.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.psi.tree.IElementType
import com.jetbrains.swift.SwiftParserTypes

class SwiftConvertToHexIntention : SwiftConvertRadixIntention("intention.convert.to.hex", "0x", 16) {
  override val targetType: IElementType get() = SwiftParserTypes.HEXADECIMAL_LITERAL
}
