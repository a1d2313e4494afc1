/*
 * Models the bracketed Swift collection type shorthand as a reference element. A colon child makes
 * it a dictionary with key and value type children; otherwise it is an array with one element type
 * child. The chosen standard collection name is both its name and the target of a global type
 * reference, whose generic arguments come from the children's types. Its type is requested through
 * the symbols manager, which is given a callback that infers it either from the child types or
 * through the building service.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.psi.MultiRangeReference
import com.intellij.psi.PsiElement
import com.intellij.psi.ReferenceRange
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.needGenericExternalization
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceFactory
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftArrayDictionaryTypeElement
import com.jetbrains.swift.psi.SwiftGenericArgumentClause
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftBuildingService
import com.jetbrains.swift.symbols.SwiftSymbol

internal abstract class SwiftArrayDictionaryTypeElementImpl(node: ASTNode) : SwiftReferenceElementBase<SwiftSymbol>(node), SwiftArrayDictionaryTypeElement, MultiRangeReference {
  /**
   * The first type child: the key of a dictionary, or the only element type of an array.
   */
  override fun getKeyTypeElement(): SwiftTypeElement? = findChildByType(SwiftTokenTypes.TYPE_ELEMENTS)
  /**
   * The second child is returned only when exactly two type children exist, so arrays and
   * incomplete dictionaries give null.
   */
  override fun getValueTypeElement(): SwiftTypeElement? = findChildrenByType<SwiftTypeElement>(SwiftTokenTypes.TYPE_ELEMENTS).takeIf { it.size == 2 }?.get(1)

  override fun isDictionary(): Boolean = node.findChildByType(SwiftParserTypes.COLON) != null

  override fun setQualifier(newQualifier: SwiftReferenceTypeElement?): SwiftReferenceTypeElement? {
    OCLog.LOG.error("Unsupported operation")
    return null
  }

  override fun getQualifier(): SwiftReferenceTypeElement? = null
  override fun getGenericArgumentClause(): SwiftGenericArgumentClause? = null
  override fun getName(): String = rawName

  override fun isAny() = false
  override fun isSelf() = false
  private val qualifiedName: QualifiedName get() = if (isDictionary()) SwiftCommonClassNames.swiftDictionary else SwiftCommonClassNames.swiftArray
  override fun getRawName(): String = qualifiedName.toString()

  override fun getNameElement(): PsiElement? = firstChild
  override fun getCanonicalText(): String = text

  override fun getRangeInElement(): TextRange = ReferenceRange.getRange(this)
  /**
   * For an array, the element type is passed as the single argument through keyType. A missing
   * child becomes SwiftType.UNKNOWN rather than being dropped, so the argument count is always one
   * for arrays and two for dictionaries.
   */
  override fun createSwiftReference(): SwiftReference<out SwiftSymbol> =
    SwiftTypeReferenceFactory.getInstance().createGlobalTypeReference(qualifiedName, if (isDictionary()) listOf(keyType, valueType) else listOf(keyType), SwiftContext.of(this))

  // The reference covers the opening bracket and, when present, the closing one
  override fun getRanges(): List<TextRange> {
    val leftRange = TextRange.from(firstChild.startOffsetInParent, 1)
    val right = lastChild
    // For [Int], the opening bracket gives range 0..1 and the closing bracket at offset 4 gives
    // 4..5.
    return if (PsiUtilCore.getElementType(right) == SwiftParserTypes.R_BRACKET) listOf(leftRange, TextRange.from(right.startOffsetInParent, 1))
    else listOf(leftRange)
  }

  override fun getType(): SwiftType {
    return getSymbolsManager().getType(this) { (it as SwiftArrayDictionaryTypeElementImpl).inferType() }
  }

  private fun inferType(): SwiftType {
    return if (this.needGenericExternalization())
      SwiftTypeElementImpl.buildTypeImpl(this, collectItemTypeMap())
    else {
      val service = SwiftBuildingService.getInstance()
      service.buildType(this, null)
    }
  }

  private val keyType get() = keyTypeElement?.type ?: SwiftType.UNKNOWN
  private val valueType get() = valueTypeElement?.type ?: SwiftType.UNKNOWN
  /**
   * Missing children are filtered out first, so an array yields a single entry keyed by its
   * element type's node.
   */
  private fun collectItemTypeMap(): Map<ASTNode, SwiftType> = listOf(keyTypeElement, valueTypeElement)
    .filterNotNull()
    .map { it.node to it.type }
    .toMap()
}
