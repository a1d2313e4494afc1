/*
 * Turns parsed Swift syntax nodes of the generic type T into SwiftType values. It covers type
 * elements, function, subscript and initializer signatures, closure signatures, tuple domains and
 * type references. buildType is the hub: it dispatches on the node's element type to a per-kind
 * builder, which reads child type elements, calls back into buildType for them and hands the parts
 * to typeFactory. Declaration signatures go through the inner FunctionScope, which reads
 * memberContext and containingClass from the shared builder state. buildDomainType builds its
 * items under a derived state with the function-type flag set, and buildTupleType reads that flag.
 * Any typeProvider in the state is asked first for every node, nested ones included.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.lang.ASTNode
import com.intellij.psi.tree.TokenSet
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftScope
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftEmptyTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftInlinedParameter
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftTypeReferenceHolder
import com.jetbrains.swift.psi.impl.expression.closure.SwiftClosureParameterTypeInfo
import com.jetbrains.swift.psi.impl.types.SwiftClosureParameterDomainItem
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType
import com.jetbrains.swift.psi.impl.types.SwiftPlaceholderType
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftFailableStatus
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftParameterSymbol
import com.jetbrains.swift.symbols.SwiftSymbolAttribute
import com.jetbrains.swift.symbols.SwiftSymbolAttributes
import com.jetbrains.swift.symbols.impl.parameter.SwiftInlineParameterSymbol
import com.jetbrains.swift.symbols.impl.parameter.SwiftTupleTypeItemSymbolBase

/**
 * Provides construction logic for Swift types. Be careful, function types
 * are also part of the state of the builder!
 */
class SwiftTypeBuilder<T> internal constructor(state: SwiftSymbolBuilderState<T>) : SwiftSymbolBuilderBase<T>(state) {

  /**
   * Reads memberContext through the outer builder on each access. A new instance is made per call
   * by buildFunctionTypeForFunctionDeclaration, which first asserts that memberContext is a
   * SwiftCallableSymbol.
   */
  private inner class FunctionScope {
    /**
     * The `as` cast runs on every read and throws if memberContext is null or not a
     * SwiftCallableSymbol.
     */
    private val callable: SwiftCallableSymbol
      get() = memberContext as SwiftCallableSymbol

    /**
     * @param functionDeclaration function, subscript or initializer declaration
     * @param parameterClause     parameter clause, or null if there is none
     */
    fun buildFunctionType(functionDeclaration: T, parameterClause: T?): SwiftFunctionType {
      // A declaration with no parameter clause gets VOID_DOMAIN instead of a domain built from
      // zero parameters.
      val dom = if (parameterClause == null) {
        SwiftFunctionDomainType.VOID_DOMAIN

      } else {
        buildDomainType(parameterClause)
      }

      // When SwiftResolveUtil.isTypeOfSymbol accepts the callable, the declared result is ignored.
      // The result becomes an implementation metatype of the first domain item's type.
      val im = if (SwiftResolveUtil.isTypeOfSymbol(callable)) {
        SwiftImplementationMetaType(dom[0].swiftType, true)

      } else {
        buildFunctionResultType(functionDeclaration)
      }

      // Attributes come from the member itself. If it has none, or memberContext is null, the
      // containing type's attributes are used, and EMPTY is used when both are absent.
      var attributes = memberContext?.typeAttributes()
      if (attributes == null || attributes.attributes.isEmpty()) {
        attributes = memberContext?.containingTypeSymbol?.typeAttributes()
      }

      attributes = attributes ?: SwiftAttributesInfo.EMPTY

      return createFunctionTypeWithPossibleAsyncThrows(functionDeclaration, dom, im, attributes, null)
    }

    /**
     * Declaration specifiers are stripped first, and then only attributes whose isTypeAttribute is
     * true are kept.
     */
    private fun SwiftMemberSymbol.typeAttributes(): SwiftAttributesInfo =
      swiftAttributes.stripDeclarationSpecifiers().filterAttributes { it.isTypeAttribute }

    private fun buildFunctionResultType(node: T): SwiftType {
      assertType(node, SwiftParserTypes.FUNCTION_DECLARATION, SwiftParserTypes.SUBSCRIPT_DECLARATION, SwiftParserTypes.INITIALIZER_DECLARATION)
      val type = type(node)
      // Initializers get a Self-based result. Functions and subscripts read their FUNCTION_RESULT
      // child, and a missing one becomes VOID in buildResultType.
      return when (type == SwiftParserTypes.INITIALIZER_DECLARATION) {
        true -> buildInitializerReturnType(node)
        false -> {
          if (!(type == SwiftParserTypes.FUNCTION_DECLARATION || type == SwiftParserTypes.SUBSCRIPT_DECLARATION)) {
            throw AssertionError(type)
          }
          buildResultType(getChildByType(node, SwiftParserTypes.FUNCTION_RESULT))
        }
      }
    }

    private fun buildInitializerReturnType(node: T): SwiftType {
      assertType(node, SwiftParserTypes.INITIALIZER_DECLARATION)

      // With no containing class there is no Self to build, so the initializer's result is
      // UNKNOWN.
      if (containingClass == null) {
        return SwiftType.UNKNOWN
      }

      val selfType = typeFactory.createSelfType(callable, false)
      // Example: `init?()` gives an optional of Self, `init!()` gives an implicitly unwrapped
      // Self, and `init()` gives Self itself.
      return when (node.failableStatus) {
        SwiftFailableStatus.implicitlyUnwrapped -> typeFactory.createImplicitlyUnwrappedType(selfType, projectFile)
        SwiftFailableStatus.optional -> typeFactory.createOptionalType(selfType, projectFile)
        SwiftFailableStatus.none -> selfType
      }
    }

    private val T.failableStatus: SwiftFailableStatus
      get() {
        assertType(this, SwiftParserTypes.INITIALIZER_DECLARATION)
        return when {
          // QUESTION_MARK is checked before EXCL, so a node that had both would count as optional.
          getChildByType(this, SwiftParserTypes.QUESTION_MARK) != null -> SwiftFailableStatus.optional
          getChildByType(this, SwiftParserTypes.EXCL) != null -> SwiftFailableStatus.implicitlyUnwrapped
          else -> SwiftFailableStatus.none
        }
      }

    private fun buildDomainType(node: T): SwiftFunctionDomainType {
      assertType(node, SwiftParserTypes.PARAMETER_CLAUSE)
      // The parameter builder gets the outer SwiftTypeBuilder with the callable as owner. Items
      // that are not SwiftParameterSymbol are dropped before the domain is made.
      return with(this@SwiftTypeBuilder) {
        val callable = callable
        ParameterBuilder(this, callable, false, SwiftParserTypes.PARAMETER)
          .processParameterClause(node)
          .filterIsInstance<SwiftParameterSymbol>()
          .toList()
          .let { SwiftTypeFactory.getInstance().createDomainTypeOfItems(it) }
      }
    }
  }

  /**
   * @receiver function, subscript or initializer declaration
   * @param parameterClause parameter clause, or null if there is none
   */
  fun T.buildFunctionTypeForFunctionDeclaration(parameterClause: T?): SwiftFunctionType {
    // Precondition: the member being built must be callable, and the receiver must be a function,
    // subscript or initializer node.
    assert(memberContext is SwiftCallableSymbol)
    assertType(this, SwiftParserTypes.INITIALIZER_DECLARATION, SwiftParserTypes.FUNCTION_DECLARATION, SwiftParserTypes.SUBSCRIPT_DECLARATION)
    return FunctionScope().buildFunctionType(this, parameterClause)
  }

  /**
   * These JvmName variants give Java callers plain-parameter forms. Each one only delegates to the
   * matching extension function.
   */
  @JvmName("buildFunctionTypeForFunctionDeclarationOf") fun buildFunctionTypeForFunctionDeclaration(declaration: T, parameterClause: T?): SwiftFunctionType =
    declaration.buildFunctionTypeForFunctionDeclaration(parameterClause)

  @JvmName("buildTypeOf") fun buildType(node: T?): SwiftType = node.buildType()

  @JvmName("buildTypeAttributesOf") fun buildTypeAttributes(node: T): SwiftAttributesInfo = node.buildTypeAttributes()

  @JvmName("buildClosureTypeOf") fun buildClosureType(node: T): SwiftFunctionType? = node.buildClosureType()

  @JvmName("buildGenericTypesOf") fun buildGenericTypes(node: T?): List<SwiftType> = node.buildGenericTypes()

  @JvmName("buildDomainTypeOf") fun buildDomainType(node: T?): SwiftFunctionDomainType = node.buildDomainType()

  @JvmName("buildTypeFromTypeAnnotationContainerOf") fun buildTypeFromTypeAnnotationContainer(node: T): SwiftType? = node.buildTypeFromTypeAnnotationContainer()

  /**
   * A declaration without a result clause returns VOID. A result clause that lacks a type element
   * yields UNKNOWN through buildType.
   */
  private fun buildResultType(node: T?): SwiftType {
    if (node == null) {
      return SwiftType.VOID
    }
    assertType(node, SwiftParserTypes.FUNCTION_RESULT)
    val typeElement = getChildByType(node, SwiftTokenTypes.TYPE_ELEMENTS)
    return typeElement.buildType()
  }

  /**
   * Returns null if no closure signature found
   *
   * @receiver closure expression node
   * @return closure function type
   */
  fun T.buildClosureType(): SwiftFunctionType? {
    assertType(this, SwiftParserTypes.CLOSURE_EXPRESSION)
    // A closure written without a signature has no explicit type here, so callers receive null.
    val signature = getChildByType(this, SwiftParserTypes.CLOSURE_SIGNATURE) ?: return null

    val attributes = signature.buildTypeAttributes()
    val domain = buildClosureDomainBySignature(signature)
    // A signature without a result clause gives UNKNOWN, unlike declarations, where a missing
    // result gives VOID.
    val im = getChildByType(signature, SwiftParserTypes.FUNCTION_RESULT)?.let { buildTypeFromTypeContainer(it) } ?: SwiftType.UNKNOWN

    return createFunctionTypeWithPossibleAsyncThrows(signature, domain, im, attributes, null)
  }

  private fun buildClosureDomainBySignature(signature: T): SwiftFunctionDomainType {
    assertType(signature, SwiftParserTypes.CLOSURE_SIGNATURE)
    val clause = getChildByType(signature, SwiftParserTypes.CLOSURE_PARAMETER_CLAUSE)
    // An explicit parameter clause takes precedence over an inlined one. When neither exists, the
    // elvis `return` leaves the function at once with VOID_DOMAIN.
    val items = when {
      clause != null -> buildDomainItemsForParameterClause(clause)
      else -> getChildByType(signature, SwiftParserTypes.INLINED_CLOSURE_PARAMETER_CLAUSE)?.let { buildDomainItemsForInlinedClosureParameterClause(it) }
      ?: return SwiftFunctionDomainType.VOID_DOMAIN
    }

    return typeFactory.createDomainTypeOfItems(items)
  }

  private fun buildDomainItemsForParameterClause(clause: T): List<SwiftClosureParameterDomainItem> {
    assertType(clause, SwiftParserTypes.CLOSURE_PARAMETER_CLAUSE)
    return ClosureParameterBuilder(this, false)
      .processParameterClause(clause)
      .map { this.buildClosureDomainItem(it) }
      .toList()
  }

  /**
   * Parameters from ClosureParameterBuilder are expected to carry SwiftClosureParameterTypeInfo.
   * An unannotated parameter has a null declaredType and gets UNKNOWN.
   */
  private fun buildClosureDomainItem(symbol: SwiftParameterSymbol): SwiftClosureParameterDomainItem {
    val typeInfo = symbol.typeInfo
    assert(typeInfo is SwiftClosureParameterTypeInfo)
    val type = (typeInfo as SwiftClosureParameterTypeInfo).declaredType ?: SwiftType.UNKNOWN
    return SwiftClosureParameterDomainItem(type, symbol)
  }

  private fun buildDomainItemsForInlinedClosureParameterClause(clause: T): List<SwiftClosureParameterDomainItem> {
    assertType(clause, SwiftParserTypes.INLINED_CLOSURE_PARAMETER_CLAUSE)

    // Inlined closure parameters need a local scope for their symbols. Without one, an error is
    // logged and no items are returned, which still produces a domain through
    // createDomainTypeOfItems.
    val scope = scope ?: run {
      OCLog.LOG.error("inlined closure parameters are always local")
      return emptyList()
    }

    return getChildrenSequence(clause)
      .filter(SwiftParserTypes.INLINED_PARAMETER)
      .map { buildInlinedClosureDomainItem(it, scope) }
      .toList()
  }

  private fun buildInlinedClosureDomainItem(parameter: T, scope: SwiftScope): SwiftClosureParameterDomainItem {
    assertType(parameter, SwiftParserTypes.INLINED_PARAMETER)
    // The `!!` requires each inlined parameter to hold an identifier or wildcard pattern.
    val name = getChildByType(parameter, TokenSet.create(SwiftParserTypes.IDENTIFIER_PATTERN, SwiftParserTypes.WILDCARD_PATTERN))!!

    // A named parameter takes its properties from its attributes and name. A wildcard `_` gets the
    // properties of an unnamed item.
    val properties = if (type(name) == SwiftParserTypes.IDENTIFIER_PATTERN) {
      parameter.collectAttributes()
        .props(name)
    } else {
      propsForUnnamedTupleItemOrParameter(parameter)
    }
    // The cast to ASTNode assumes the node is a real AST node here. The type info has no declared
    // type, so the domain item's type is UNKNOWN.
    val typeInfo = SwiftClosureParameterTypeInfo((parameter as ASTNode).getPsi(SwiftInlinedParameter::class.java), null)
    val symbol = SwiftInlineParameterSymbol(properties, typeInfo, scope)

    return SwiftClosureParameterDomainItem(SwiftType.UNKNOWN, symbol)
  }

  /**
   * Returns null only when there is no TYPE_ANNOTATION child. An annotation without a type element
   * gives UNKNOWN instead.
   */
  fun T.buildTypeFromTypeAnnotationContainer(): SwiftType? {
    val typeAnnotation = getChildByType(this, SwiftParserTypes.TYPE_ANNOTATION) ?: return null
    return buildTypeFromTypeContainer(typeAnnotation)
  }

  private fun buildTypeFromTypeContainer(node: T): SwiftType {
    val typeElement = getChildByType(node, SwiftTokenTypes.TYPE_ELEMENTS)
    return typeElement.buildType()
  }

  /**
   * A null node yields UNKNOWN. Because every nested type element is built through this function,
   * a typeProvider override replaces the syntactic result at any depth.
   */
  fun T?.buildType(): SwiftType {
    if (this == null) {
      return SwiftType.UNKNOWN
    }
    val typeProvider = typeProvider
    if (typeProvider != null) {
      val overriddenType = typeProvider.getType(this)
      if (overriddenType != null) {
        return overriddenType
      }
    }

    // Unrecognised element kinds are logged as errors and degrade to UNKNOWN instead of throwing.
    return when (val type = type(this)) {
      SwiftParserTypes.ARRAY_DICTIONARY_TYPE_ELEMENT -> buildArrayDictionaryTypeElement(this)
      SwiftParserTypes.PROTOCOL_COMPOSITION_TYPE_ELEMENT -> buildProtocolCompositionTypeElement(this)
      SwiftParserTypes.OPTIONAL_TYPE_ELEMENT -> buildOptionalType(this)
      SwiftParserTypes.META_TYPE_ELEMENT -> buildMetaTypeElement(this)
      SwiftParserTypes.IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT -> buildImplicitlyUnwrappedType(this)
      SwiftParserTypes.FUNCTION_TYPE_ELEMENT -> buildFunctionType(this)
      SwiftParserTypes.TUPLE_TYPE_ELEMENT -> buildTupleType(this)
      SwiftParserTypes.INOUT_ISOLATED_TYPE_ELEMENT -> buildInoutIsolatedType(this)
      SwiftParserTypes.SOME_TYPE_ELEMENT -> buildOpaqueType(this)
      SwiftParserTypes.ANY_TYPE_ELEMENT -> buildExistentialType(this)
      SwiftParserTypes.EMPTY_TYPE_ELEMENT -> SwiftType.UNKNOWN
      SwiftParserTypes.REFERENCE_TYPE_ELEMENT -> buildReferenceTypeElement(this)
      SwiftParserTypes.PLACEHOLDER_TYPE_ELEMENT -> SwiftPlaceholderType
      SwiftParserTypes.ELLIPSIS_TYPE_ELEMENT -> buildEllipsisType(this)
      else -> {
        OCLog.LOG.error("Unknown type element " + type)
        SwiftType.UNKNOWN
      }
    }
  }

  private fun buildReferenceTypeElement(node: T): SwiftType {
    assertType(node, SwiftParserTypes.REFERENCE_TYPE_ELEMENT)
    // Matches on the full text of the node. `_OptionalNilComparisonType` maps to NIL, `Any` to ANY
    // and placeholder names to SOFT; any other text becomes a class type with a reference and the
    // node's attributes.
    return when (nodeText(node)) {
      "_OptionalNilComparisonType" -> SwiftType.NIL
      "Any" -> SwiftType.ANY
      in PlaceHolders -> SwiftType.SOFT
      else -> {
        val reference = this.createReference(node)
        val attributes = node.buildTypeAttributes()
        typeFactory.createClassType(reference, attributes)
      }
    }
  }

  /**
   * Lets `in PlaceHolders` in a `when` branch delegate to SwiftNameUtil.isPlaceholder.
   */
  private object PlaceHolders {
    operator fun contains(s: String): Boolean = SwiftNameUtil.isPlaceholder(s)
  }

  private fun buildOpaqueType(node: T): SwiftType {
    assertType(node, SwiftParserTypes.SOME_TYPE_ELEMENT)
    val item = getChildByType(node, SwiftTokenTypes.TYPE_ELEMENTS) ?: return SwiftType.UNKNOWN
    // Only class types and protocol compositions are wrapped as opaque types. Any other inner
    // type, such as a tuple, gives UNKNOWN, and buildExistentialType below follows the same rule.
    return when (val componentType = item.buildType()) {
      is SwiftClassType -> typeFactory.createOpaqueType(componentType) as SwiftType
      is SwiftProtocolCompositionType -> typeFactory.createOpaqueType(componentType) as SwiftType
      else -> SwiftType.UNKNOWN
    }
  }

  private fun buildExistentialType(node: T): SwiftType {
    assertType(node, SwiftParserTypes.ANY_TYPE_ELEMENT)
    val item = getChildByType(node, SwiftTokenTypes.TYPE_ELEMENTS) ?: return SwiftType.UNKNOWN
    return when (val componentType = item.buildType()) {
      is SwiftClassType -> typeFactory.createExistentialType(componentType) as SwiftType
      is SwiftProtocolCompositionType -> typeFactory.createExistentialType(componentType) as SwiftType
      else -> SwiftType.UNKNOWN
    }
  }

  private fun buildInoutIsolatedType(node: T): SwiftType {
    assertType(node, SwiftParserTypes.INOUT_ISOLATED_TYPE_ELEMENT)
    val item = getChildByType(node, SwiftTokenTypes.TYPE_ELEMENTS) ?: return SwiftType.UNKNOWN
    val itemType = item.buildType()
    val isInout = getChildByType(node, SwiftParserTypes.INOUT) != null
    // `isolated` is recognised as an IDENTIFIER child with exactly that text. Inout is applied
    // first and isolated outermost, so `isolated inout X` becomes isolated(inout(X)).
    val isIsolated = getChildrenSequence(node).any { when (type(it)) {
      SwiftParserTypes.IDENTIFIER -> nodeText(it) == "isolated"
      else -> false
    }}
    val withInout = if (isInout) typeFactory.createInoutType(itemType) as SwiftType else itemType
    return if (isIsolated) typeFactory.createIsolatedType(withInout) as SwiftType else withInout
  }

  private fun buildTupleType(node: T): SwiftTupleType {
    assertType(node, SwiftParserTypes.TUPLE_TYPE_ELEMENT)
    val itemSymbols = buildTupleTypeItems(node, false)
    val attributes = node.buildTypeAttributes()
    // The producer records whether this tuple was built under the function-type flag that
    // buildDomainType sets.
    val producer = when (isInFunctionType) {
      true -> SwiftTupleType.Producer.FunctionType
      false -> SwiftTupleType.Producer.Other
    }
    return typeFactory.createTupleTypeOfItems(itemSymbols, producer, attributes)
  }

  private fun buildFunctionType(node: T): SwiftFunctionType {
    assertType(node, SwiftParserTypes.FUNCTION_TYPE_ELEMENT)
    // At most the first two type-element children are used: the domain candidate and the result.
    // The domain is used only if the first child is a tuple element, so otherwise buildDomainType
    // receives null and returns VOID_DOMAIN. Example: `(Int) -> String` gives a domain from
    // `(Int)` and a result of String.
    val args = getChildrenSequence(node)
      .filter(SwiftTokenTypes.TYPE_ELEMENTS)
      .take(2)
      .toList()

    val dom = args.getOrNull(0)?.takeIf { type(it) == SwiftParserTypes.TUPLE_TYPE_ELEMENT }
    val im = args.getOrNull(1)
    val domType = dom.buildDomainType()
    val imType = im.buildType()

    val attributes = node.buildTypeAttributes()
    // For a function type written inside a parameter, the first PARAMETER-kind attribute on the
    // grandparent node is passed along. The `!!` calls assume both parents exist.
    val parameterAttribute = when (myTypeReferencePlaceBuilder.isInParameter(node)) {
      true -> {
        val parent = getParent(node)!!
        val parameter = getParent(parent)!!
        collectAttributes(parameter, SwiftAttributeKind.PARAMETER).firstOrNull()
      }
      false -> null
    }
    return createFunctionTypeWithPossibleAsyncThrows(node, domType, imType, attributes, parameterAttribute)
  }

  private fun buildImplicitlyUnwrappedType(node: T): SwiftType {
    assertType(node, SwiftParserTypes.IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT)
    val item = getChildByType(node, SwiftTokenTypes.TYPE_ELEMENTS, "missing child of implicitly-unwrapped-optional-type-element") ?: return SwiftType.UNKNOWN
    val itemType = item.buildType()
    return typeFactory.createImplicitlyUnwrappedType(itemType, projectFile)
  }

  private fun buildMetaTypeElement(node: T): SwiftType {
    assertType(node, SwiftParserTypes.META_TYPE_ELEMENT)

    val nameElement = getChildByType(node, SwiftParserTypes.IDENTIFIER) ?: return SwiftType.UNKNOWN
    // Only `.Type` and `.Protocol` are accepted, and any other identifier gives UNKNOWN.
    // `X.Protocol` becomes a protocol metatype, and `X.Type` becomes an implementation metatype.
    val isProtocol = when (nodeText(nameElement)) {
      "Type" -> false
      "Protocol" -> true
      else -> return SwiftType.UNKNOWN
    }

    val item = getChildByType(node, SwiftTokenTypes.TYPE_ELEMENTS, "missing child of meta-type-element") ?: return SwiftType.UNKNOWN
    val itemType = item.buildType()
    return if (isProtocol) typeFactory.createProtocolMetaType(itemType) else typeFactory.createImplementationMetaType(itemType)
  }

  private fun buildOptionalType(node: T): SwiftType {
    assertType(node, SwiftParserTypes.OPTIONAL_TYPE_ELEMENT)
    val item = getChildByType(node, SwiftTokenTypes.TYPE_ELEMENTS, "missing child of optional-type-element") ?: return SwiftType.UNKNOWN
    val itemType = item.buildType()
    return typeFactory.createOptionalType(itemType, projectFile)
  }

  private fun buildProtocolCompositionTypeElement(node: T): SwiftType {
    assertType(node, SwiftParserTypes.PROTOCOL_COMPOSITION_TYPE_ELEMENT)
    val types = getChildrenSequence(node)
      .filter(SwiftParserTypes.REFERENCE_TYPE_ELEMENT)
      .map { it.buildType() }
      .filterIsInstance<SwiftClassType>()
      .toList()

    return typeFactory.createProtocolCompositionType(types)
  }

  private fun buildArrayDictionaryTypeElement(node: T): SwiftType {
    assertType(node, SwiftParserTypes.ARRAY_DICTIONARY_TYPE_ELEMENT)
    // No colon means an array `[T]`. A colon means a dictionary `[K: V]`.
    return when (getChildByType(node, SwiftParserTypes.COLON) == null) {
      true -> {
        val item = getChildByType(node, SwiftTokenTypes.TYPE_ELEMENTS)
        val itemType = item.buildType()
        typeFactory.createArrayType(itemType, projectFile) as SwiftType
      }
      else -> {
        val generics = getChildrenSequence(node)
          .filter(SwiftTokenTypes.TYPE_ELEMENTS)
          .map { it.buildType() }
          .toList()

        // A missing key or value type falls back to UNKNOWN. For example, `[String: ]` gives key
        // String and value UNKNOWN.
        val key = generics.getOrElse(0) { SwiftType.UNKNOWN }
        val value = generics.getOrElse(1) { SwiftType.UNKNOWN }
        typeFactory.createDictionaryType(key, value, projectFile) as SwiftType
      }
    }
  }

  private fun buildEllipsisType(node: T): SwiftType {
    assertType(node, SwiftParserTypes.ELLIPSIS_TYPE_ELEMENT)
    val item = getChildByType(node, SwiftTokenTypes.TYPE_ELEMENTS) ?: return SwiftType.UNKNOWN
    return typeFactory.createEllipsisType(item.buildType()) as SwiftType
  }

  fun T.buildTypeAttributes(): SwiftAttributesInfo {
    assertType(this, SwiftParserTypes.REFERENCE_TYPE_ELEMENT, SwiftParserTypes.TUPLE_TYPE_ELEMENT, SwiftParserTypes.FUNCTION_TYPE_ELEMENT, SwiftParserTypes.CLOSURE_SIGNATURE)

    // Inside a parameter, attributes are read with the PARAMETER_TYPE kind instead of TYPE. A
    // function or reference type element there without `@escaping` gets IMPLICIT_NOESCAPE added.
    // Example: `f: () -> Void` gains it, but `f: @escaping () -> Void` does not.
    val isInParameter = myTypeReferencePlaceBuilder.isInParameter(this)
    val attributeKind = if (isInParameter) {
      SwiftAttributeKind.PARAMETER_TYPE
    } else {
      SwiftAttributeKind.TYPE
    }
    var attributes = collectAttributes(this, attributeKind)

    if (isInParameter) {
      val type = type(this)
      val canBeFunction = type == SwiftParserTypes.FUNCTION_TYPE_ELEMENT || type == SwiftParserTypes.REFERENCE_TYPE_ELEMENT
      if (canBeFunction && !attributes.contains(SwiftSymbolAttributes.ESCAPING)) {
        attributes += SwiftSymbolAttributes.IMPLICIT_NOESCAPE
      }
    }

    // The lazy sequence is materialised once here, so collectAttributes is not run again later.
    return attributes.toList().toTypedArray().let { SwiftAttributesInfo.Companion.create(it) }
  }

  /**
   * Yields an empty sequence when the node has no ATTRIBUTES child. Among its children, only those
   * in ATTRIBUTE_KINDS are considered, and null results from buildAttribute are skipped.
   */
  private fun collectAttributes(node: T, attributeKind: SwiftAttributeKind): Sequence<SwiftSymbolAttribute> =
    getChildByType(node, SwiftParserTypes.ATTRIBUTES)?.let {
      getChildrenSequence(it).filter(SwiftTokenTypes.ATTRIBUTE_KINDS)
        .mapNotNull { child -> buildAttribute(child, attributeKind) }
    } ?: emptySequence()

  private fun createReference(node: T): SwiftTypeReference {
    assertType(node, SwiftParserTypes.REFERENCE_TYPE_ELEMENT)

    // The `!!` requires an identifier, `Self` or `Any` child. `Any` gets the empty reference and
    // needs no resolution context.
    val refElement = getChildByType(node, TokenSet.create(SwiftParserTypes.IDENTIFIER, SwiftParserTypes.CLASS_SELF, SwiftParserTypes.ANY))!!
    if (type(refElement) == SwiftParserTypes.ANY) {
      return SwiftEmptyTypeReference
    }

    val qualifier = getChildByType(node, SwiftParserTypes.REFERENCE_TYPE_ELEMENT)
    val genericsClause = getChildByType(node, SwiftParserTypes.GENERIC_ARGUMENT_CLAUSE)

    // A type reference outside any member resolves relative to the containing class.
    val context: SwiftMemberSymbol? = memberContext ?: containingClass
    val place = myTypeReferencePlaceBuilder.getPlace(node)
    val referenceFactory = typeFactory.referenceFactory

    // A bare `Self` with no qualifier and no generics becomes a global self reference. For AST
    // nodes, local type elements resolve through a local reference. Every other case falls through
    // to the global reference built below.
    when {
      type(refElement) == SwiftParserTypes.CLASS_SELF && qualifier == null && genericsClause == null -> return referenceFactory.createGlobalSelfTypeReference(context, place, projectFile)

      node is ASTNode -> {
        val psi = node.getPsi(SwiftReferenceTypeElement::class.java)
        if (SwiftResolveUtil.isLocalReferenceElement(psi)) {
          return referenceFactory.createLocalTypeReference(psi as SwiftTypeReferenceHolder<*>)
        }
      }
    }

    // The qualifier is built recursively, so `A.B.C` becomes a chain of references. isQualifier
    // tells each link whether it is a qualifier.
    val qualifierRef = qualifier?.let { this.createReference(it) }
    val refText = unescapedNodeText(refElement)
    val generics = genericsClause.buildGenericTypes()
    return referenceFactory.createGlobalTypeReference(offset(refElement), refText, qualifierRef, generics, context, place, isQualifier(node), projectFile)
  }

  /**
   * True when the node is the first child of a parent REFERENCE_TYPE_ELEMENT, for example `A` in
   * `A.B`.
   */
  private fun isQualifier(node: T): Boolean {
    assertType(node, SwiftParserTypes.REFERENCE_TYPE_ELEMENT)
    val parent = getParent(node)
    return parent != null && type(parent) == SwiftParserTypes.REFERENCE_TYPE_ELEMENT && getFirstChild(parent) === node
  }

  /**
   * Null input and tuples with no items both give VOID_DOMAIN.
   */
  fun T?.buildDomainType(): SwiftFunctionDomainType {
    if (this == null) {
      return SwiftFunctionDomainType.VOID_DOMAIN
    }
    assertType(this, SwiftParserTypes.TUPLE_TYPE_ELEMENT)

    // Items are built with top=true by a type builder over a derived state with the function-type
    // flag set. Nested tuple types inside the items therefore record the FunctionType producer.
    val itemSymbols = withInFunctionType(true).withBuilder { it }.withTypeBuilder { buildTupleTypeItems(this@buildDomainType, true) }
    if (itemSymbols.isEmpty()) {
      return SwiftFunctionDomainType.VOID_DOMAIN
    }

    return typeFactory.createDomainType(itemSymbols)
  }

  /**
   * A missing generic clause gives an empty list. Otherwise every type-element child is built in
   * source order.
   */
  fun T?.buildGenericTypes(): List<SwiftType> {
    if (this == null) {
      return emptyList()
    }
    assertType(this, SwiftParserTypes.GENERIC_ARGUMENT_CLAUSE)
    return getChildrenSequence(this)
      .filter(SwiftTokenTypes.TYPE_ELEMENTS)
      .map { it.buildType() }
      .toList()
  }

  private fun createFunctionTypeWithPossibleAsyncThrows(node: T, dom: SwiftFunctionDomainType, im: SwiftType, attributes: SwiftAttributesInfo, parameterAttribute: SwiftSymbolAttribute?): SwiftFunctionType {
    assertType(node, SwiftParserTypes.SUBSCRIPT_DECLARATION, SwiftParserTypes.FUNCTION_DECLARATION, SwiftParserTypes.INITIALIZER_DECLARATION, SwiftParserTypes.CLOSURE_SIGNATURE, SwiftParserTypes.FUNCTION_TYPE_ELEMENT)
    return typeFactory.createFunctionType(dom, im, getAsyncThrowsKind(node), attributes, parameterAttribute)
  }

  private fun getAsyncThrowsKind(node: T): SwiftAsyncThrowsKind {
    assertType(node, SwiftParserTypes.SUBSCRIPT_DECLARATION, SwiftParserTypes.FUNCTION_DECLARATION, SwiftParserTypes.INITIALIZER_DECLARATION, SwiftParserTypes.CLOSURE_SIGNATURE, SwiftParserTypes.FUNCTION_TYPE_ELEMENT)
    // Subscripts always report NONE, and no async or throws clause is read for them.
    if (type(node) == SwiftParserTypes.SUBSCRIPT_DECLARATION) {
      return SwiftAsyncThrowsKind.NONE
    }

    val throwsClause = getChildByType(node, SwiftParserTypes.ASYNC_THROWS_CLAUSE) ?: return SwiftAsyncThrowsKind.NONE
    // Any IDENTIFIER inside the clause counts as async. Examples: `async throws` gives
    // ASYNC_THROWS, `rethrows` gives RETHROWS, and `async` alone gives ASYNC.
    val isMaybeAsync = getChildByType(throwsClause, SwiftParserTypes.IDENTIFIER) != null

    return when {
      getChildByType(throwsClause, SwiftParserTypes.THROWS) != null -> if (isMaybeAsync) SwiftAsyncThrowsKind.ASYNC_THROWS else SwiftAsyncThrowsKind.THROWS
      getChildByType(throwsClause, SwiftParserTypes.RETHROWS) != null -> if (isMaybeAsync) SwiftAsyncThrowsKind.ASYNC_RETHROWS else SwiftAsyncThrowsKind.RETHROWS
      else -> if (isMaybeAsync) SwiftAsyncThrowsKind.ASYNC else SwiftAsyncThrowsKind.NONE
    }
  }

  /**
   * The index counts only TUPLE_TYPE_ITEM children, from 0. `top` selects domain items
   * (parameters) or plain tuple items.
   */
  private fun buildTupleTypeItems(node: T, top: Boolean): List<SwiftTupleTypeItemSymbolBase> {
    assertType(node, SwiftParserTypes.TUPLE_TYPE_ELEMENT)

    return getChildrenSequence(node)
      .filter(SwiftParserTypes.TUPLE_TYPE_ITEM)
      .mapIndexed { index, item -> this.buildTupleTypeItem(item, index, top) }
      .toList()
  }

  private fun buildTupleTypeItem(item: T, index: Int, top: Boolean): SwiftTupleTypeItemSymbolBase {
    val type = buildTypeFromTypeContainer(item)

    // The first name node supplies the properties. In a domain item, the unescaped text of the
    // second name node is also passed on.
    val nameNodes = getChildrenSequence(item).filter(SwiftTokenTypes.PARAMETER_NAMES_WITH_INOUT)

    val itemFirstChild = nameNodes.firstOrNull()
    val props = if (itemFirstChild != null) {
        // If the named path yields no properties, the item falls back to unnamed properties.
        item.collectAttributes().props(itemFirstChild) ?: propsForUnnamedTupleItemOrParameter(item)

    } else {
      propsForUnnamedTupleItemOrParameter(item)
    }

    // Type info is derived from an item's default-value initializer. The result of getChildByType
    // is passed on even when it is null.
    val initializer = getChildByType(item, SwiftParserTypes.INITIALIZER)
    val initializerTypeInfo = createVariableTypeInfoFromInitializer(initializer)

    return if (top) {
      val second = nameNodes.elementAtOrNull(1)
      val secondText = second?.let { unescapedNodeText(it) }
      SwiftTupleTypeItemSymbolBase.createDomainItem(props, type, secondText, initializerTypeInfo)
    } else {
      SwiftTupleTypeItemSymbolBase.createTupleItem(props, type, index)
    }
  }

  companion object {
    /**
     * Creates a new SwiftTypeBuilder over the given state for each call, so all builders share
     * only that state object.
     */
    internal inline fun <T, R> SwiftSymbolBuilderState<T>.withTypeBuilder(block: SwiftTypeBuilder<T>.() -> R): R = block(SwiftTypeBuilder(this))
  }

  /**
   * Built from the state's builder driver. It answers whether a node lies in a parameter and what
   * place a type reference occupies.
   */
  private val myTypeReferencePlaceBuilder = SwiftTypeReferencePlaceBuilder<T>(state.builderDriver)
}
