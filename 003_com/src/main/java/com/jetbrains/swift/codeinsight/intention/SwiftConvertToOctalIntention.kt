/*
 * Converts a Swift integer literal to octal form, written with the 0o prefix.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.psi.tree.IElementType
import com.jetbrains.swift.SwiftParserTypes

class SwiftConvertToOctalIntention : SwiftConvertRadixIntention("intention.convert.to.octal", "0o", 8) {
  override val targetType: IElementType get() = SwiftParserTypes.OCTAL_LITERAL
}
