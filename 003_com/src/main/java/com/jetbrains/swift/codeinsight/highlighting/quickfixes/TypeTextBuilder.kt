package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.types.SwiftGenerateTypePresentationBuilder
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypePresentationBuilder

/**
 * Writes the type of a generated parameter or variable as source text at `place`. A nil type, which has no
 * name of its own, is written as `Any?`.
 */
class TypeTextBuilder(place: PsiElement) : SwiftGenerateTypePresentationBuilder(place, false, true) {
  override fun visitNil(type: SwiftType): SwiftTypePresentationBuilder {
    append("Any?")
    return this
  }
}
