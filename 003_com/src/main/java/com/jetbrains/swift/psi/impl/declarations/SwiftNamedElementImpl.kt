/*
 * Shared base for named Swift elements. It reads the name from an identifier child, delegates
 * renaming to SwiftNamedElementUtil and use scope to SwiftScopeUtil, and climbs the tree to find
 * the declaration that owns the element.
 */
package com.jetbrains.swift.psi.impl.declarations

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.IncorrectOperationException
import com.jetbrains.swift.codeinsight.resolve.searchScope.SwiftScopeUtil
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftAsPattern
import com.jetbrains.swift.psi.SwiftCatchItem
import com.jetbrains.swift.psi.SwiftDeclarationOwner
import com.jetbrains.swift.psi.SwiftEnumCase
import com.jetbrains.swift.psi.SwiftEnumCasePattern
import com.jetbrains.swift.psi.SwiftIsPattern
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftOptionalPattern
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftTuplePattern
import com.jetbrains.swift.psi.SwiftTuplePatternItem
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern
import com.jetbrains.swift.psi.SwiftValueBindingPattern
import com.jetbrains.swift.psi.impl.SwiftNamedElementUtil
import com.jetbrains.swift.psi.impl.SwiftPsiElementImpl

abstract class SwiftNamedElementImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftNamedElement {
  override fun findDeclaration(): SwiftDeclarationOwner = findDeclaration(this)

  /**
   * Climbs one parent at a time. It stops at the element or its parent when either is a
   * SwiftDeclarationOwner, and recurses through the listed pattern, catch-item and enum-case
   * wrappers. Any other parent causes an IllegalArgumentException. For example, a name whose
   * parent is a tuple pattern inside a pattern initializer climbs twice and returns the owner
   * above that initializer.
   */
  private fun findDeclaration(place: PsiElement): SwiftDeclarationOwner {
    // Runs at every recursion step, so an invalid element fails here before its parent is read.
    PsiUtilCore.ensureValid(place)

    return when {
      place is SwiftDeclarationOwner -> place
      place.parent is SwiftDeclarationOwner -> place.parent as SwiftDeclarationOwner
      place.parent is SwiftPatternInitializer ||
      place.parent is SwiftTuplePattern ||
      place.parent is SwiftTypeAnnotatedPattern ||
      place.parent is SwiftCatchItem ||
      place.parent is SwiftEnumCase ||
      place.parent is SwiftEnumCasePattern ||
      place.parent is SwiftAsPattern ||
      place.parent is SwiftIsPattern ||
      place.parent is SwiftValueBindingPattern ||
      place.parent is SwiftOptionalPattern ||
      place.parent is SwiftTuplePatternItem -> findDeclaration(place.parent)
      else -> throw IllegalArgumentException("Unknown declaration ${place.javaClass}, ${place.parent?.javaClass ?: "null parent"}")
    }
  }

  /**
   * Any token in the IDENTIFIERS set can serve as the name.
   */
  override fun getNameIdentifier(): PsiElement? = findChildByType(SwiftTokenTypes.IDENTIFIERS)

  override fun getName(): String? {
    val nameId = nameIdentifier ?: return null
    // A wildcard name yields null, and so does a missing identifier. Otherwise the text is
    // unescaped by SwiftNameUtil before it is returned.
    val nameText = SwiftNameUtil.nullizeWildcard(nameId.text) ?: return null
    return SwiftNameUtil.unescapeName(nameText)
  }

  @Throws(IncorrectOperationException::class)
  override fun setName(name: String): PsiElement = SwiftNamedElementUtil.setName(this, name)

  override fun getUseScope(): SearchScope = SwiftScopeUtil.getUseScope(this)
}
