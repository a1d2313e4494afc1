/*
 * Builds the text of a type, writing a nil type as the optional Any?.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.types.SwiftGenerateTypePresentationBuilder
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypePresentationBuilder

class TypeTextPresentationBuilder(place: PsiElement) : SwiftGenerateTypePresentationBuilder(place, true, true) {
  /**
   * Writes Any and then the question mark, giving Any?; ReturnTypeTextBuilder writes bare Any and
   * passes false as its first flag.
   */
  override fun visitNil(type: SwiftType): SwiftTypePresentationBuilder {
    append("Any")
    append('?')
    return this
  }

}
