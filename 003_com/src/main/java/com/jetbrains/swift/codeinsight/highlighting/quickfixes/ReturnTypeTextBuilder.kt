/*
 * Builds the text of a type, writing a nil type as a plain Any.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.types.SwiftGenerateTypePresentationBuilder
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypePresentationBuilder

class ReturnTypeTextBuilder(place: PsiElement) : SwiftGenerateTypePresentationBuilder(place, false, true) {
  /**
   * Writes bare Any with no optional mark, unlike TypeTextPresentationBuilder, which appends a
   * question mark and passes true as its first flag.
   */
  override fun visitNil(type: SwiftType): SwiftTypePresentationBuilder {
    append("Any")
    return this
  }

}
