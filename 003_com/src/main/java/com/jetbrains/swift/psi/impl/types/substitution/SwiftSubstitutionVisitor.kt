/*
 * Rewrites a Swift type by replacing generic parameters, associated types and `Self` with what the
 * given substitutor holds, and rebuilds composite types through the type factory. Wrapper types
 * recurse into their components with `accept(this)`, and most of them return the original instance
 * when every component comes back identical. Class types are resolved to symbols first. Generic
 * symbols take their replacement from a qualifier, then the substitutor, then inference from
 * `partialSubstitution`, and other type symbols get a freshly built substitutor.
 * `setSeenTypeAliases` only has an effect if it is called before the type is visited.
 */
package com.jetbrains.swift.psi.impl.types.substitution

import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.codeinsight.resolve.recursive.Substitution
import com.jetbrains.swift.codeinsight.resolve.recursive.inferType
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeSelfReference
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.DelegatingTupleItem
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.isNeedsProtocolMetaType
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.types.SwiftArrayType
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftDictionaryType
import com.jetbrains.swift.psi.types.SwiftEllipsisType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType
import com.jetbrains.swift.psi.types.SwiftInoutIsolatedType
import com.jetbrains.swift.psi.types.SwiftMetaType
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftPartialType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftReferenceClassType
import com.jetbrains.swift.psi.types.SwiftSelfType
import com.jetbrains.swift.psi.types.SwiftSoftType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.SwiftTypeVisitor
import com.jetbrains.swift.psi.types.SwiftVoidType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

internal class SwiftSubstitutionVisitor(private val substitutor: SwiftSubstitutor,
                                        private val partialSubstitution: MultiMap<GenericVariable, Substitution>? = null
) : SwiftTypeVisitor<SwiftType>() {
  /**
   * Single shared factory used to build every rewritten type.
   */
  private val typeFactory = SwiftTypeFactory.getInstance()
  /**
   * Stays null until `setSeenTypeAliases` is called, and while null no type alias is skipped in
   * `visitClassType`.
   */
  private var seenTypeAliases: Set<SwiftTypeAliasSymbol>? = null

  fun setSeenTypeAliases(seenTypeAliases: Set<SwiftTypeAliasSymbol>) {
    this.seenTypeAliases = seenTypeAliases
  }

  /**
   * Kinds of type without a dedicated override come back unchanged.
   */
  override fun visitType(type: SwiftType) = type

  override fun visitUnknown(unknown: SwiftType) = unknown

  override fun visitReferenceClassType(type: SwiftReferenceClassType): SwiftType {
    val reference = type.reference
    // Falls back to the generic class-type handling only when the partial-type lookup yields
    // nothing.
    return substituteReferenceUsingPartialType(reference) ?: super.visitReferenceClassType(type)
  }

  /**
   * Workaround for cases like
   * ~~~
   * protocol P {
   *   typealias A
   * }
   *
   * func - i : P, j : P.A
   *
   * func ... i: A1, j: A1.A.A
   * ~~~
   *
   * In such a case we partially substitute `A1` with `P`,
   * and `P.A` cannot be substituted in regular way.
   */
  private fun substituteReferenceUsingPartialType(reference: SwiftTypeReference): SwiftType? {
    // Each level of the qualifier chain must resolve to a generic symbol, otherwise the whole
    // lookup returns null.
    val currentResolve = reference.resolve() as? SwiftGenericSymbol ?: return null

    val referenceQualifier = reference.qualifier
    if (referenceQualifier == null || referenceQualifier is SwiftTypeSelfReference) {
      // We cannot specify `reference` and there's no non-generic part in it -
      // this is our only chance for `substitutor` to do something useful.
      return substitutor.substitute(currentResolve)
    }

    // Recursion walks the qualifier chain from its innermost part outward. For `A1.A.A`, the outer
    // `A` recurses to `A1.A`, which recurses to `A1`; `A1` has no qualifier, so the substitutor
    // replaces it. If that gives a `SwiftPartialType`, `A1.A` is looked up in it, and that result
    // must again be a `SwiftPartialType` for the outer `A` to be looked up.
    val substitutedQualifierType = substituteReferenceUsingPartialType(referenceQualifier) as? SwiftPartialType
                                   ?: return null

    return substitutedQualifierType.getSubstitution(currentResolve)
  }

  override fun visitClassType(type: SwiftClassType): SwiftType {
    // A type that does not resolve to a symbol is returned unchanged.
    val symbolResult = type.advancedResolve().asSymbolResult() ?: return type
    val selfType = SwiftTypeUtil.getSelfType(type)
    if (selfType != null) {
      // When a `Self` type is found for this class type, that type is visited in its place.
      return selfType.accept(this)
    }
    var symbol = symbolResult.symbol
    if (symbol is SwiftTypeAliasSymbol) {
      // Returning an alias already in the set unchanged stops endless expansion of aliases that
      // lead back to themselves.
      if (seenTypeAliases?.contains(symbol) == true) {
        return type
      }
    }
    if (symbol is SwiftGenericSymbol) {
      // A member type of a substituted generic parameter (`R.Element`) is taken from the parameter's
      // substitution, not by its name from this one; inference from the partial substitution is
      // tried only when neither gives one.
      val substituted = (type as? SwiftReferenceClassType)?.let(::substituteReferenceQualifier)
                        ?: (symbol as SwiftGenericSymbol).let(substitutor::getSubstitution)
      if (substituted != null) {
        return substituted
      }
      // Inference is used only when the symbol is a `GenericVariable` and a partial substitution
      // was given; otherwise the original type is kept.
      val originalType: SwiftType =
          if (symbol is GenericVariable && partialSubstitution != null) {
            inferType(symbol, substitutor, partialSubstitution)
          }
          else {
            type
          }
      val refType = originalType as? SwiftReferenceClassType
      if (refType != null) {
        // An inferred reference type may still carry a substitutable global qualifier, so that
        // qualifier is tried before the inferred type is returned.
        substituteReferenceQualifier(refType)?.let {
          return it
        }
      }

      return originalType
    }

    val originalSubstitutor = symbolResult.substitutor
    symbol = symbol!!
    val context = type.context
    val attributes = type.attributes
    // Non-generic symbols keep their declaration and get a rebuilt substitutor that combines the
    // resolve result's own substitutor with this one.
    return substituteTypeSymbol(symbol, originalSubstitutor, context, attributes)
  }

  // Only global type references can be substituted through their qualifier.
  private fun substituteReferenceQualifier(type: SwiftReferenceClassType): SwiftType? {
    val reference = type.reference as? SwiftGlobalTypeReference
    return reference?.substitute(substitutor)
  }

  /**
   * Builds the substitutor for a class type from two sources: `originalSubstitutor` came with the
   * resolve result, and its entries are passed through this visitor; `substitutor` is this
   * visitor's own.
   */
  private fun substituteTypeSymbol(symbol: SwiftTypeSymbol, originalSubstitutor: SwiftSubstitutor, context: SwiftMemberSymbol?, attributes: SwiftAttributesInfo): SwiftType {
    val kind = symbol.declarationKind
    assert(kind.isDeclarationType() || kind === SwiftDeclarationKind.typeAlias) { kind }

    // Insertion-ordered maps keep entries in the order the generics and associated types were
    // collected.
    val genericParameterMap: MutableMap<SwiftGenericParameterSymbol, SwiftType> = LinkedHashMap()
    val associatedTypeMap: MutableMap<String, SwiftType> = LinkedHashMap()

    if (symbol is SwiftProtocolSymbol) {
      // Associated types, the protocol's own and those of the protocols it inherits, are keyed by name, so those sharing a name give one entry.
      val genericTypeNames = SwiftSubstitutionUtil.collectAssociatedTypes(symbol, SwiftPlace.of(symbol, symbol.project)).asSequence().map { it.name }.distinct()
      genericTypeNames.forEach { g ->
        val substitution = originalSubstitutor.getSubstitution(g)?.accept(this) ?: substitutor.getSubstitution(g) ?: SwiftType.UNKNOWN
        if (substitution != SwiftType.UNKNOWN) {
          associatedTypeMap[g] = substitution
        }
      }
    } else {
      // Every collected generic is looked up in the resolve result's substitutor, and the result
      // is visited by this visitor.
      val collectedGenerics = SwiftSubstitutionUtil.collectGenerics(symbol, true)

      // A type alias that does not declare all collected generics is replaced by its substituted target
      if (symbol is SwiftTypeAliasSymbol && !symbol.effectiveGenericParameters.containsAll(collectedGenerics)) {
        val target = getTypeAliasTarget(symbol, attributes, originalSubstitutor)
        if (target != null) {
          // The target is visited so that its own generics are substituted by this visitor.
          return target.accept(this)
        }
      }

      for (parameter in collectedGenerics) {
        val replacement = originalSubstitutor.substitute(parameter)
        val substitution = replacement.accept(this)

        // Parameters whose substitution comes back `UNKNOWN` are left out of the map.
        if (substitution != SwiftType.UNKNOWN) {
          genericParameterMap[parameter] = substitution
        }
      }
    }

    // This visitor's `Self` bindings take priority, and the resolve result's bindings are used
    // only where this one has none.
    val selfSubstitution = substitutor.self ?: originalSubstitutor.self
    val parameterSelfSubstitution = substitutor.parameterSelf ?: originalSubstitutor.parameterSelf

    // Both maps are local to this call and are not touched after they are passed on.
    val subst = SwiftSubstitutorImpl.createWithoutCopying(genericParameterMap, associatedTypeMap, selfSubstitution, parameterSelfSubstitution)
    return typeFactory.createClassType(symbol, subst, context, attributes)
  }

  override fun visitArrayType(type: SwiftArrayType): SwiftType {
    val componentType = type.componentType
    val substituted = componentType.accept(this)
    // The identity check keeps the original instance, and its context, when the component did not
    // change.
    return if (substituted === componentType) type else typeFactory.createArrayType(substituted, SwiftContext.of(type))
  }

  override fun visitEllipsisType(type: SwiftEllipsisType): SwiftType {
    val componentType = type.component
    val substituted = componentType.accept(this)
    return if (substituted === componentType) type else typeFactory.createEllipsisType(substituted)
  }

  override fun visitDictionaryType(type: SwiftDictionaryType): SwiftType {
    val keyType = type.keyType
    val valueType = type.valueType
    val substitutedKeyType = keyType.accept(this)
    val substitutedValueType = valueType.accept(this)
    // A new dictionary is built if either the key or the value changed.
    return if (substitutedKeyType === keyType && substitutedValueType === valueType) type else typeFactory.createDictionaryType(substitutedKeyType,
                                                                                                                                  substitutedValueType,
                                                                                                                                  SwiftContext.of(type))
  }

  override fun visitFunctionType(type: SwiftFunctionType): SwiftType {
    val domainType = type.domain
    val imageType = type.image
    // The domain is given directly to `substitutor.substitute` rather than visited, so this
    // visitor's partial substitution and seen aliases do not apply to it; only the image is
    // visited.
    val substitutedDomainType = substitutor.substitute(domainType)
    val substitutedImageType = imageType.accept(this)
    return if (substitutedDomainType === domainType &&
               substitutedImageType === imageType) type else type.substitute(substitutedDomainType, substitutedImageType)
  }

  override fun visitImplicitlyUnwrappedType(type: SwiftImplicitlyUnwrappedType): SwiftType {
    val component = type.component
    val substitutedComponent = component.accept(this)
    return if (substitutedComponent === component) type else typeFactory.createImplicitlyUnwrappedType(substitutedComponent,
                                                                                                      SwiftContext.of(type))
  }

  override fun visitOptionalType(type: SwiftOptionalType): SwiftType {
    val component = type.component
    val substitutedComponent = component.accept(this)
    return if (substitutedComponent === component) type else typeFactory.createOptionalType(substitutedComponent, SwiftContext.of(type))
  }

  override fun visitTupleType(type: SwiftTupleType): SwiftType {
    val originalItems = type.items
    // Items are wrapped so that each one is substituted through `substitutor`. A new tuple is
    // always built, even when nothing would change.
    val substitutedItems = originalItems.map { DelegatingTupleItem(it, substitutor) }
    return typeFactory.createTupleTypeOfItems(
      substitutedItems,
      type.producer,
      type.attributes
    )
  }

  override fun visitProtocolCompositionType(type: SwiftProtocolCompositionType): SwiftType {
    val protocols = type.protocols
    var changed = false
    val substitutedProtocols = arrayListOf<SwiftClassType>()
    for (protocol in protocols) {
      val substitutedType = protocol.accept(this)
      if (substitutedType !== protocol) {
        changed = true
      }
      // Only results that are class types are kept, so a protocol that turns into another kind of
      // type marks the composition as changed and drops out of it.
      if (substitutedType is SwiftClassType) {
        substitutedProtocols.add(substitutedType)
      }
    }

    return if (!changed) type else typeFactory.createProtocolCompositionType(substitutedProtocols)
  }

  override fun visitInoutIsolatedType(type: SwiftInoutIsolatedType): SwiftType {
    val component = type.component
    var substituted: SwiftType = component.accept(this)

    // Returning early keeps the inout or isolated wrapper unchanged when the component did not
    // change.
    if (substituted === component) {
      return type
    }
    if (type.isInout) {
      substituted = typeFactory.createInoutType(substituted)
    }
    if (type.isIsolated) {
      // When both flags are set, the isolated wrapper goes around the inout wrapper.
      substituted = typeFactory.createIsolatedType(substituted)
    }

    return substituted
  }

  override fun visitNil(type: SwiftType) = type

  override fun visitSoftType(type: SwiftSoftType) = type

  override fun visitSelfType(type: SwiftSelfType): SwiftType {
    // Parameter-position `Self` and ordinary `Self` are bound separately in the substitutor.
    val selfSub = if (type.isParameter()) substitutor.parameterSelf else substitutor.self
    // An extension is replaced by the type it extends, so that a class type can be created from
    // it.
    val predictedSubstitution = if (selfSub is SwiftExtensionSymbol) selfSub.resolveBaseTypeSymbol() else selfSub
    // The type is substituted only when a binding exists and the `Self` type itself resolves
    // validly; otherwise it is kept.
    return if (predictedSubstitution != null && type.advancedResolve().isValidResult) {
      typeFactory.createClassType(predictedSubstitution, substitutor, null)
    } else {
      type
    }
  }

  override fun visitVoidType(type: SwiftVoidType) = type

  override fun visitMetaType(type: SwiftMetaType): SwiftType {
    val component = type.component
    val substitutedComponent = component.accept(this)
    if (substitutedComponent === component) {
      return type
    }

    return when {

      // Plain implementation metatypes that do not come from a type-of result need a decision,
      // because the generic component may have been replaced by a protocol.
      type is SwiftImplementationMetaType && !type.isTypeOfResult -> {
        val substitutedClass = SwiftTypeUtil.resolveClassTypeSymbol(component)
        when (substitutedClass) {
          is SwiftGenericSymbol -> if (substitutedComponent.isNeedsProtocolMetaType()) {
            typeFactory.createProtocolMetaType(substitutedComponent)
          } else if (type.isProtocol) {
            typeFactory.createProtocolMetaType(substitutedComponent)
          } else {
            typeFactory.createImplementationMetaType(substitutedComponent)
          }

          else -> typeFactory.createImplementationMetaType(substitutedComponent)
        }
      }

      // For other metatypes the protocol flag alone chooses the kind.
      type.isProtocol -> typeFactory.createProtocolMetaType(substitutedComponent)

      else -> typeFactory.createImplementationMetaType(substitutedComponent)
    }
  }
}
