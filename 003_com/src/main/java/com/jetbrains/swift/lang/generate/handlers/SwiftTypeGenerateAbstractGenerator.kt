/*
 * Gives Swift code generators that work on one type declaration a way to turn types and qualified
 * names into source text. Every helper goes through a presentation builder anchored inside that
 * declaration.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ObjectUtils
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.types.SwiftGenerateTypePresentationBuilder
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObject
import com.jetbrains.swift.symbols.SwiftTypeSymbol

interface SwiftTypeGenerateAbstractGenerator<Element> : SwiftGenerateAbstractGenerator<Element> {

  val declaration: SwiftTypeDeclaration

  val typePresentationBuilder: SwiftGenerateTypePresentationBuilder
    get() {
      // Each access builds a new builder. It is anchored at the first member declaration found
      // under the type, or at the type declaration itself when there is no member.
      val firstMember = PsiTreeUtil.findChildOfType(declaration, SwiftMemberDeclaration::class.java)
      val place = ObjectUtils.coalesce<PsiElement>(firstMember, declaration)
      return SwiftGenerateTypePresentationBuilder(place, true, true)
    }

  /**
   * The argument must be a SwiftTypeObject, because any other SwiftType makes the cast throw
   * ClassCastException.
   */
  fun getTypeText(type: SwiftType): String =
      typePresentationBuilder.build(type as SwiftTypeObject)

  fun getAdjustedName(qualifiedName: QualifiedName): QualifiedName =
      typePresentationBuilder.adjustFullyQualifiedName(qualifiedName)

  fun getAdjustedName(symbol: SwiftTypeSymbol): QualifiedName =
      typePresentationBuilder.buildAdjustedName(symbol)
}
