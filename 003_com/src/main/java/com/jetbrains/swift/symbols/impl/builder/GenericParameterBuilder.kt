/*
 * Builds the generic parameter symbols and generic requirements of a Swift declaration from its
 * syntax tree. buildGenerics is the entry point. It gathers requirements from the declaration's
 * where-clause and from its generic parameter clause, then builds one symbol per generic
 * parameter. The requirement list is passed down so that each parameter's supertypes can include
 * the conformances stated for it. Type nodes are turned into types through SwiftTypeBuilder, and
 * each helper checks the kind of node it receives with assertType.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.psi.tree.TokenSet
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftParserTypes.ASSOCIATED_TYPE_DECLARATION
import com.jetbrains.swift.SwiftParserTypes.CONFORMANCE_REQUIREMENT
import com.jetbrains.swift.SwiftParserTypes.EXTENSION_DECLARATION
import com.jetbrains.swift.SwiftParserTypes.FUNCTION_DECLARATION
import com.jetbrains.swift.SwiftParserTypes.GENERIC_PARAMETER
import com.jetbrains.swift.SwiftParserTypes.GENERIC_PARAMETER_CLAUSE
import com.jetbrains.swift.SwiftParserTypes.IDENTIFIER
import com.jetbrains.swift.SwiftParserTypes.INITIALIZER_DECLARATION
import com.jetbrains.swift.SwiftParserTypes.PROTOCOL_COMPOSITION_TYPE_ELEMENT
import com.jetbrains.swift.SwiftParserTypes.REFERENCE_TYPE_ELEMENT
import com.jetbrains.swift.SwiftParserTypes.REQUIREMENT_CLAUSE
import com.jetbrains.swift.SwiftParserTypes.SAME_TYPE_REQUIREMENT
import com.jetbrains.swift.SwiftParserTypes.SUBSCRIPT_DECLARATION
import com.jetbrains.swift.SwiftParserTypes.TYPE_ALIAS_DECLARATION
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeSelfReference
import com.jetbrains.swift.lexer.SwiftTokenTypes.CLASSES
import com.jetbrains.swift.lexer.SwiftTokenTypes.REQUIREMENTS
import com.jetbrains.swift.lexer.SwiftTokenTypes.TYPE_ELEMENTS
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftReferenceClassType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.SwiftRequirementInfo
import com.jetbrains.swift.symbols.impl.SwiftGenericParameterSymbolImpl
import com.jetbrains.swift.symbols.impl.SwiftGenericParametersInfoImpl
import com.jetbrains.swift.symbols.impl.SwiftRequirementInfoImpl

/**
 * The declaration must be one of the GENERIC_OWNERS kinds, which is asserted when the builder is
 * constructed.
 */
class GenericParameterBuilder<T>(builder: SwiftSymbolBuilderState<T>, private val declaration: T) : SwiftSymbolBuilderBase<T>(builder) {
  init {
    assertType(declaration, GENERIC_OWNERS)
  }

  /**
   * Owner requirements come before clause requirements. toList evaluates the lazy sequences once,
   * so the same list feeds both the parameter symbols and the result. Without a generic parameter
   * clause the parameter list is empty, but where-clause requirements are still returned.
   */
  fun buildGenerics(): SwiftGenericParametersInfo {
    val clause = getChildByType(declaration, GENERIC_PARAMETER_CLAUSE)
    // Requirements come from both the owner's where-clause and the generic parameter clause
    @Suppress("KotlinConstantConditions") val requirements = (buildRequirements(declaration) + clause?.let {
      buildRequirements(it)
    }.orEmpty()).toList()
    return SwiftGenericParametersInfoImpl.create(clause?.let { buildGenerics(it, requirements) }.orEmpty(), requirements)
  }

  /**
   * Only children of the REQUIREMENT_CLAUSE whose kind is in REQUIREMENTS are considered, and
   * those that fail to build are dropped. With no requirement clause the result is an empty
   * sequence.
   */
  private fun buildRequirements(owner: T): Sequence<SwiftRequirementInfo> {
    assertType(owner, TokenSet.orSet(GENERIC_OWNERS, TokenSet.create(GENERIC_PARAMETER_CLAUSE)))
    return getChildByType(owner, REQUIREMENT_CLAUSE)?.getChildrenSequence()?.filter(REQUIREMENTS)?.mapNotNull {
      buildTypeRequirement(it)
    } ?: emptySequence()
  }

  /**
   * The first type element becomes expectedType and the optional second becomes rightType.
   * getOrNull(1) makes rightType null when there is only one element.
   */
  private fun buildTypeRequirement(owner: T): SwiftRequirementInfo? {
    assertType(owner, SAME_TYPE_REQUIREMENT, CONFORMANCE_REQUIREMENT)
    val kind = when (type(owner)) {
      SAME_TYPE_REQUIREMENT -> SwiftRequirementInfo.Kind.sameType
      CONFORMANCE_REQUIREMENT -> SwiftRequirementInfo.Kind.conformance
      else -> {
        throw IllegalArgumentException("impossible path")
      }
    }

    // With no type elements, the error is logged and null is returned, so buildRequirements skips
    // this requirement.
    val elements = getChildrenByType(owner, TYPE_ELEMENTS)
    if (elements.isEmpty()) {
      OCLog.LOG.error("there should be at least one type element")
      return null
    }

    val expectedTypeBuilder = SwiftTypeBuilder(this)

    // A first element that does not build into a reference class type is dropped silently, without
    // logging.
    val expectedType = expectedTypeBuilder.buildType(elements.first()) as? SwiftReferenceClassType ?: return null
    val rightType = expectedTypeBuilder.buildType(elements.getOrNull(1))
    return SwiftRequirementInfoImpl(expectedType, rightType, kind)
  }

  /**
   * Parameters are kept in source order, and any parameter without an identifier is skipped.
   */
  private fun buildGenerics(owner: T, requirements: List<SwiftRequirementInfo>): List<SwiftGenericParameterSymbol> {
    assertType(owner, GENERIC_PARAMETER_CLAUSE)
    return owner.getChildrenSequence().filter(GENERIC_PARAMETER).mapNotNull { buildGenericParameter(it, requirements) }
      .toList()
  }

  /**
   * The symbol receives two lists: inline bounds followed by requirement-derived conformances, and
   * the inline bounds alone.
   */
  private fun buildGenericParameter(owner: T, requirements: List<SwiftRequirementInfo>): SwiftGenericParameterSymbol? {
    assertType(owner, GENERIC_PARAMETER)
    val elementIdentifier = getChildByType(owner, IDENTIFIER) ?: return null
    val props = props(SwiftAttributesInfo.EMPTY, elementIdentifier)
    val superTypes = buildRawSuperTypes(owner)
    // Inline bounds plus the conformances declared for this parameter in requirement clauses
    return SwiftGenericParameterSymbolImpl(props, superTypes + collectSuperTypes(props.name, requirements), superTypes)
  }

  /**
   * A parameter with no bound node gets an empty array, and a protocol composition bound is
   * flattened into its individual protocols.
   */
  private fun buildRawSuperTypes(owner: T): Array<SwiftClassType> {
    assertType(owner, GENERIC_PARAMETER)
    val refNode = getChildByType(owner, REF_OR_PROTOCOL_COMPOSITION) ?: return emptyArray()
    return asSuperTypeSequence(SwiftTypeBuilder(this).buildType(refNode)).toList().toTypedArray()
  }

  /**
   * Extension declarations get no requirement-derived supertypes. For other owners, each matching
   * requirement contributes its expectedType, flattened if it is a composition.
   */
  private fun collectSuperTypes(genericName: String, requirements: List<SwiftRequirementInfo>): List<SwiftClassType> {
    if (type(declaration) == EXTENSION_DECLARATION){
      return emptyList()
    }

    return requirements.asSequence()
      .filter { isConformanceRequirementOf(genericName, it) }
      .flatMap { asSuperTypeSequence(it.expectedType) }
      .toList()
  }

  /**
   * Only conformance requirements match. The target reference must be unqualified or qualified by
   * Self, and its text must equal the parameter name. For example, name "T" matches reference text
   * "T" with no qualifier, but not a reference with any other qualifier.
   */
  private fun isConformanceRequirementOf(genericName: String, requirement: SwiftRequirementInfo): Boolean {
    if (requirement.kind != SwiftRequirementInfo.Kind.conformance) return false
    val reference: SwiftTypeReference = requirement.targetType.reference
    val qualifier = reference.qualifier
    return (qualifier == null || qualifier is SwiftTypeSelfReference) && genericName == reference.text
  }

  /**
   * A class type yields itself, a protocol composition yields its protocols, and anything else,
   * including null, yields nothing.
   */
  private fun asSuperTypeSequence(type: SwiftType?): Sequence<SwiftClassType> =
    when (type) {
      is SwiftClassType -> sequenceOf(type)
      is SwiftProtocolCompositionType -> type.protocols.asSequence()
      else -> emptySequence()
    }

  companion object {
    /**
     * These are the declaration kinds allowed to own generics, and the only kinds accepted for
     * this builder's declaration.
     */
    private val GENERIC_OWNERS: TokenSet =
      TokenSet.orSet(CLASSES, TokenSet.create(FUNCTION_DECLARATION, INITIALIZER_DECLARATION, TYPE_ALIAS_DECLARATION, SUBSCRIPT_DECLARATION, ASSOCIATED_TYPE_DECLARATION))

    /**
     * These are the node kinds accepted as a generic parameter's inline bound.
     */
    private val REF_OR_PROTOCOL_COMPOSITION: TokenSet = TokenSet.create(REFERENCE_TYPE_ELEMENT, PROTOCOL_COMPOSITION_TYPE_ELEMENT)
  }
}
