/*
 * Infers the Swift type of an array or dictionary literal and keeps the commas between its items
 * correct when items are added or deleted. inferType tries three steps in order. First it looks
 * for a metatype when the literal holds a single type reference. Next it uses the nominal type
 * from a recursive generic inference over NominalValue, when isNominalTypeExpected accepts it.
 * Last it takes the type produced through an ExpressibleBy…Literal initializer located by
 * findActualInitializer. A TooComplexInferenceException switches to a fallback built from the
 * least upper bound of the item types, and an unsubstituted Array or Dictionary class type is the
 * final default.
 */
package com.jetbrains.swift.psi.impl.expression.arrayDictionary

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService
import com.jetbrains.swift.codeinsight.resolve.isInvalid
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind
import com.jetbrains.swift.codeinsight.resolve.recursive.TooComplexInferenceException
import com.jetbrains.swift.codeinsight.resolve.recursive.createGenericValue
import com.jetbrains.swift.codeinsight.resolve.substitutor
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftArrayDictionaryExpression
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftDictionaryItem
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.impl.expression.literal.SwiftLiteralExpressionImpl
import com.jetbrains.swift.psi.impl.types.SwiftArrayTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftDictionaryTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.asTupleType
import com.jetbrains.swift.psi.impl.types.getLeastUpperBoundType
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftDictionaryType
import com.jetbrains.swift.psi.types.SwiftMetaType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

open class SwiftArrayDictionaryExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftArrayDictionaryExpression {

  /**
   * A colon child makes an item-less `[:]` a dictionary, while `[]` has no colon and stays an
   * array.
   */
  override fun isDictionary(): Boolean = dictionaryItems.isNotEmpty() || findChildByType<PsiElement>(SwiftParserTypes.COLON) != null

  override fun inferType(): SwiftType {
    try {
      val metaType = inferMetaType()
      if (metaType != null) {
        return metaType
      }
      val nominalType = nominalType
      // The nominal type wins only when it is known and the surrounding code expects it; otherwise
      // it is passed on as the default for the initializer-based inference.
      if (nominalType != SwiftType.UNKNOWN && SwiftLiteralExpressionImpl.isNominalTypeExpected(this, nominalType)) {
        return nominalType
      }
      // inferActualType itself returns nominalType when it finds no initializer or inference
      // yields null, so this may still be the nominal type or UNKNOWN.
      val actualType = inferActualType(nominalType)
      if (actualType != SwiftType.UNKNOWN) {
        return actualType
      }
    }
    catch (ignored: TooComplexInferenceException) {
      // Too complex to infer through initializers, so the type is rebuilt directly from the item
      // types instead.
      return createFallbackType()
    }
    // Reached when the actual type comes back UNKNOWN: a plain Array or Dictionary class type with
    // no generic arguments.
    return createUnsubstitutedType()
  }

  private fun createFallbackType(): SwiftType {
    val context = symbolsManager.resolveContext
    val ctx = SwiftContext.of(this)
    if (isDictionary()) {
      // Anything other than a two-item tuple from this recursive inference yields a dictionary of
      // UNKNOWN to UNKNOWN.
      val pair = context.tryRecursiveInference(this, SwiftType.UNKNOWN, CacheKind.Type, project) { dictionaryKeyValuePair }
      val tuple = pair.asTupleType()
      return if (tuple != null && tuple.itemCount() == 2) {
        val key = tuple[0].swiftType
        val value = tuple[1].swiftType
        SwiftDictionaryTypeImpl.createMaybeDictionaryType(key, value, ctx)
      }
      else {
        SwiftDictionaryTypeImpl.createMaybeDictionaryType(SwiftType.UNKNOWN, SwiftType.UNKNOWN, ctx)
      }
    }
    else {
      // The element type is the least upper bound from arrayItemType, computed inside the same
      // recursive inference guard.
      val item = context.tryRecursiveInference(this, SwiftType.UNKNOWN, CacheKind.Type, project) { arrayItemType }
      return SwiftArrayTypeImpl.createMaybeArrayType(item, ctx)
    }
  }

  private fun createUnsubstitutedType(): SwiftClassType {
    return if (isDictionary()) {
      SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.swiftDictionary, SwiftContext.of(this))
    }
    else {
      SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.swiftArray, SwiftContext.of(this))
    }
  }

  /**
   * The protocol is ExpressibleByDictionaryLiteral for dictionaries and ExpressibleByArrayLiteral
   * otherwise.
   */
  private fun inferActualType(nominalType: SwiftType): SwiftType {
    val qname =
      if (isDictionary()) SwiftCommonClassNames.swiftExpressibleByDictionaryLiteral
      else SwiftCommonClassNames.swiftExpressibleByArrayLiteral
    val context = SwiftPlace.of(this)
    val expressibleByLiteralType = SwiftTypeFactory.getInstance().createClassType(qname, context)
    // Without exactly one initializer on the protocol there is nothing to infer from, so the
    // nominal type is kept.
    val protocolInitializer = SwiftResolveUtil.findSingleInitializer(qname, context) ?: return nominalType
    val resolveContext = symbolsManager.resolveContext
    // The value carries this literal, the protocol type and its initializer into the generic
    // inference; a null result falls back to the nominal type.
    val value = ExpressibleByLiteralValue(this, expressibleByLiteralType, protocolInitializer)
    return resolveContext.tryRecursiveGenericInference(this, value, CacheKind.Type, project) ?: nominalType
  }

  /**
   * Builds a generic value from a chosen initializer and call info, with extractImage supplying
   * the initializer's function type.
   */
  internal fun newInitializerValue(actualInitializer: SwiftSymbolResult<SwiftInitializerSymbol>, callInfo: ConvertibleCallInfo) =
    createGenericValue(actualInitializer, callInfo, SwiftPlace.of(this), ::extractImage)

  /**
   * Resolves the protocol type to its type symbol and scans that symbol's initializers for the
   * first one that checkInheriting links to the protocol initializer. It returns null when the
   * type does not resolve to a symbol result or no initializer matches.
   */
  fun findActualInitializer(
    expressibleByLiteralType: SwiftType,
    protocolInitializer: SwiftInitializerSymbol
  ): SwiftSymbolResult<SwiftInitializerSymbol>? {
    val classResult = SwiftTypeUtil.resolveSymbolResult(expressibleByLiteralType).asSymbolResult() ?: return null
    val clazz = classResult.symbol as SwiftTypeSymbol
    var actualInitializer: SwiftSymbolResult<SwiftInitializerSymbol>? = null
    val inheritanceService = SwiftInheritanceService.getInstance(SwiftContext.of(this))
    // Symbols of an invalid state never reach the lambda; it gets the state's substitutor.
    val processor = SwiftSymbolProcessor.create<SwiftInitializerSymbol>(
      "init", SwiftPlace.of(this), SwiftDeclarationKind.initializer.asEnumSet()) { initializer, substitutor ->
      if (inheritanceService.checkInheriting(protocolInitializer, initializer, clazz)) {
        actualInitializer = SwiftSymbolResult.create(initializer, substitutor, SwiftResolveResult.Validity.VALID)
        // Returning false stops the scan, so only the first matching initializer is kept.
        return@create false
      }
      true
    }
    // Self is bound to the resolved type before the substitutor becomes the resolve state used for
    // the scan.
    val substitutor = classResult.substitutor.withSelves(clazz)
    val state = substitutor.asResolveState()
    SwiftInitializers.getInstance(project).processTypeInitializers(clazz, state, processor, true)
    return actualInitializer
  }

  /**
   * True when the literal names a type, as in `[Int]` or `[String: Int]` used as a type
   * expression.
   */
  override fun isMetaTypeReference() = type is SwiftMetaType

  private fun inferMetaType(): SwiftType? {
    if (isDictionary()) {
      // Only one item with exactly a key and a value, both type references, gives a metatype:
      // `[String: Int]` becomes the metatype of a String-to-Int dictionary, while `[a: 1]` returns
      // null.
      val item = dictionaryItems.singleOrNull() ?: return null
      val expressionList = item.expressionList
      if (expressionList.size != 2) {
        return null
      }
      val keyType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(expressionList[0]) ?: return null
      val valueType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(expressionList[1]) ?: return null
      return SwiftTypeFactory.getInstance().createImplementationMetaType(
        SwiftDictionaryTypeImpl.createMaybeDictionaryType(keyType, valueType, SwiftContext.of(this))
      )
    }
    // `[Int]` becomes the metatype of an Int array; zero items, several items or a non-type item
    // return null.
    val expression = arrayItems.singleOrNull() ?: return null
    val itemType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(expression) ?: return null
    return SwiftTypeFactory.getInstance().createImplementationMetaType(
      SwiftArrayTypeImpl.createMaybeArrayType(itemType, SwiftContext.of(this))
    )
  }

  override fun getNominalType(): SwiftType {
    val nominalValue = NominalValue(this)
    val resolveContext = symbolsManager.resolveContext
    // A null inference result means the nominal type is unknown.
    val result = resolveContext.tryRecursiveGenericInference(this, nominalValue, CacheKind.Type, project) ?: return SwiftType.UNKNOWN
    // an Any key is replaced by AnyHashable
    if (result is SwiftDictionaryType && result.keyType == SwiftType.ANY) {
      return SwiftTypeFactory.getInstance().createDictionaryType(createAnyHashable(), result.valueType, SwiftContext.of(this))
    }
    return result
  }

  override fun getDictionaryItems(): List<SwiftDictionaryItem> = findChildrenByType(SwiftParserTypes.DICTIONARY_ITEM)

  override fun getArrayItems(): List<SwiftExpression> = findChildrenByType(SwiftTokenTypes.EXPRESSIONS)

  /**
   * The least upper bound of all item types, or Any when getLeastUpperBoundType returns null.
   */
  val arrayItemType: SwiftType
    get() = getLeastUpperBoundType(arrayItems, { item: SwiftExpression -> item.type }, SwiftContext.of(this)) ?: SwiftType.ANY

  val dictionaryKeyValuePair: SwiftType
    get() {
      val context = SwiftPlace.of(this)
      // The key falls back to AnyHashable and the value to Any; an item whose value is missing
      // contributes UNKNOWN to the value bound.
      val key = getLeastUpperBoundType(dictionaryItems, { item: SwiftDictionaryItem -> item.key.type }, context) ?: createAnyHashable()
      val value = getLeastUpperBoundType(dictionaryItems, { item: SwiftDictionaryItem -> item.value?.type ?: SwiftType.UNKNOWN }, context) ?: SwiftType.ANY
      return SwiftTypeFactory.getInstance().createTupleType(listOf(key, value))
    }

  private fun createAnyHashable(): SwiftClassType =
    SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.anyHashable, SwiftContext.of(this))

  override fun addInternal(first: ASTNode, last: ASTNode, anchor: ASTNode?, before: Boolean): ASTNode {
    // With no anchor, new items go before the closing `]` so they land inside the brackets; a
    // separating comma is then added next to them.
    if (SwiftTokenTypes.ARRAY_DICTIONARY_CONTENTS.contains(first.elementType)) {
      val lastChildNode = node.lastChildNode
      val firstAdded = if (anchor == null && lastChildNode.elementType == SwiftParserTypes.R_BRACKET) {
        super.addInternal(first, last, lastChildNode, true)
      }
      else {
        super.addInternal(first, last, anchor, before)
      }
      addSeparatingComma(first, SwiftTokenTypes.ARRAY_DICTIONARY_CONTENTS)
      return firstAdded
    }
    return super.addInternal(first, last, anchor, before)
  }

  override fun deleteChildInternal(child: ASTNode) {
    // The neighbouring comma is removed before the item itself so that no doubled or dangling
    // comma is left behind.
    if (SwiftTokenTypes.ARRAY_DICTIONARY_CONTENTS.contains(child.elementType)) {
      deleteSeparatingComma(child)
    }
    super.deleteChildInternal(child)
  }

  private fun extractImage(symbolResult: SwiftSymbolResult<SwiftInitializerSymbol>): SwiftType {
    // The `!!` throws if the initializer has no function type.
    return SwiftTypeUtil.getFunctionType(symbolResult)!!.image
  }
}
