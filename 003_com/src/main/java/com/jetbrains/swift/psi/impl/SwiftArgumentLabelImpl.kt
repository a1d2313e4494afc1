/*
 * Reference element for an argument label, whose name is the required PARAMETER_NAMES_WITH_INOUT
 * child; findNotNullChildByType fails if that child is absent.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftArgumentLabelReference
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftArgumentLabel
import com.jetbrains.swift.symbols.SwiftSymbol

abstract class SwiftArgumentLabelImpl(node: ASTNode) : SwiftReferenceElementBase<SwiftSymbol?>(node), SwiftArgumentLabel {
  override fun getRangeInElement(): TextRange {
    // The range starts at offset 0, so the name is taken to open the element; a label "count"
    // gives 0 to 5.
    return TextRange.from(0, nameElement.textLength)
  }

  override fun getNameElement(): PsiElement {
    return findNotNullChildByType(SwiftTokenTypes.PARAMETER_NAMES_WITH_INOUT)
  }

  override fun getCanonicalText(): String {
    return nameElement.text
  }

  override fun createSwiftReference(): SwiftArgumentLabelReference {
    return SwiftArgumentLabelReference(this)
  }
}
