/*
 * Builds the values of the Swift type model: class types from references, symbols or names, and
 * also tuples, function domains and function types, optionals, inout and isolated wrappers,
 * metatypes, and opaque and existential wrappers. Many overloads only fill in defaults (empty
 * attributes, no generics, no owner, Producer.Other) and forward to a fuller overload, so the real
 * choices are made in a few methods. Empty inputs map to shared constants: VOID for an empty
 * tuple, VOID_DOMAIN for an empty parameter list, and ANY for an empty protocol composition.
 * Name-based class types come from a global type reference built by typeReferenceFactory, while
 * symbol-based ones bind directly to the symbol. The factory keeps no fields of its own.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.symbols.SwiftSymbolAttribute
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.psi.types.SwiftExistentialType
import com.jetbrains.swift.psi.types.SwiftOpaqueType
import com.jetbrains.swift.psi.types.SwiftInoutIsolatedType
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceFactory
import com.jetbrains.swift.psi.types.SwiftArrayType
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftDictionaryType
import com.jetbrains.swift.psi.types.SwiftEllipsisType
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType
import com.jetbrains.swift.psi.types.SwiftInoutType
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftSelfType
import com.jetbrains.swift.psi.types.SwiftSomeType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeAttributesInfo
import com.jetbrains.swift.symbols.SwiftTypeSymbol

open class SwiftTypeFactoryImpl : SwiftTypeFactory {
  override fun createClassType(reference: SwiftTypeReference, attributes: SwiftTypeAttributesInfo): SwiftClassType {
    // Attributes are compared by equality with EMPTY, so any empty attribute set gives the plain
    // reference class type, and the attributed implementation is used only when there is something
    // to carry.
    if (attributes == SwiftTypeAttributesInfo.EMPTY) {
      return createClassType(reference)
    }

    return SwiftAttributedReferenceClassTypeImpl(reference, attributes)
  }

  override fun createClassType(reference: SwiftTypeReference): SwiftClassType {
    return SwiftSimpleReferenceClassTypeImpl(reference)
  }

  override fun createTupleTypeOfItems(items: List<SwiftSequencedType.Item>,
                                      producer: SwiftTupleType.Producer,
                                      attributes: SwiftTypeAttributesInfo): SwiftTupleType {
    // With no items the result is the shared VOID, and the producer and attributes are dropped.
    // Otherwise a uniform tuple is tried first, and only when tryToCreate returns null is the
    // general implementation built.
    return if (items.isNotEmpty()) {
      SwiftUniformTupleType.tryToCreate(items, producer, attributes) ?: SwiftTupleTypeImpl(items, producer, attributes)
    }
    else SwiftType.VOID
  }

  override fun createTupleTypeOfItems(items: List<SwiftSequencedType.Item>, producer: SwiftTupleType.Producer): SwiftTupleType {
    return createTupleTypeOfItems(items, producer, SwiftTypeAttributesInfo.EMPTY)
  }

  override fun createTupleTypeOfItems(items: List<SwiftSequencedType.Item>): SwiftTupleType {
    return createTupleTypeOfItems(items, SwiftTupleType.Producer.Other)
  }

  override fun createTupleType(vararg types: SwiftType): SwiftTupleType {
    return createTupleType(types.asList())
  }

  override fun createTupleType(components: List<SwiftType>): SwiftTupleType {
    // Each component is wrapped as a TupleItem in order. An empty list therefore goes through
    // createTupleTypeOfItems and comes back as VOID.
    return components.map { TupleItem(it) }.let { createTupleTypeOfItems(it, SwiftTupleType.Producer.Other) }
  }

  override fun createTupleType(original: SwiftTupleType): SwiftTupleType {
    // A tuple whose producer is already Other is returned as the same instance. Any other tuple is
    // rebuilt with the same items and attributes, and only the producer changes.
    return if (original.producer == SwiftTupleType.Producer.Other) original
           else createTupleTypeOfItems(original.items, SwiftTupleType.Producer.Other, original.attributes)
  }

  override fun createInoutType(type: SwiftType): SwiftInoutIsolatedType {
    // An inout type is returned as is, so inout types never nest; an isolated one becomes inout and isolated.
    if (type is SwiftInoutIsolatedType) {
      return if (type.isInout) type else SwiftInoutIsolatedTypeImpl(type.component, true, type.isIsolated)
    }
    return SwiftInoutIsolatedTypeImpl(type, true, false)
  }

  override fun createIsolatedType(type: SwiftType): SwiftInoutIsolatedType {
    // Mirrors createInoutType: an already isolated type is returned as is, so isolation never
    // nests. An inout-only wrapper keeps its inout flag and gains isolation, so an inout T becomes
    // an inout and isolated T over the same component.
    if (type is SwiftInoutIsolatedType) {
      return if (type.isIsolated) type else SwiftInoutIsolatedTypeImpl(type.component, type.isInout, true)
    }
    return SwiftInoutIsolatedTypeImpl(type, false, true)
  }

  /**
   * Opaque and existential wrappers accept only a class type or a protocol composition, and each
   * call builds a new wrapper.
   */
  override fun createOpaqueType(type: SwiftClassType): SwiftOpaqueType = SwiftOpaqueType(type)

  override fun createOpaqueType(type: SwiftProtocolCompositionType): SwiftOpaqueType = SwiftOpaqueType(type)

  override fun createExistentialType(type: SwiftClassType): SwiftExistentialType = SwiftExistentialType(type)

  override fun createExistentialType(type: SwiftProtocolCompositionType): SwiftExistentialType = SwiftExistentialType(type)

  /**
   * Forwards with no generic arguments and no owner to the overload that resolves the name through
   * a global type reference.
   */
  override fun createClassType(qualifiedName: QualifiedName, context: SwiftContext): SwiftClassType =
    createClassType(qualifiedName, emptyList(), null, context)

  override fun createClassType(qualifiedName: QualifiedName, args: List<SwiftType>, context: SwiftContext): SwiftClassType =
    createClassType(qualifiedName, args, null, context)

  override fun createClassType(qualifiedName: QualifiedName, args: List<SwiftType>, owner: SwiftMemberSymbol?, context: SwiftContext): SwiftClassType =
    createClassType(typeReferenceFactory.createGlobalTypeReference(qualifiedName, args, owner, context))

  /**
   * Unlike the reference-based overloads, this binds the class type directly to an already known
   * symbol, with its substitutor and member context.
   */
  override fun createClassType(symbol: SwiftTypeSymbol, substitutor: SwiftSubstitutor, memberContext: SwiftMemberSymbol?, attributes: SwiftTypeAttributesInfo): SwiftClassType {
    return SwiftImmediateClassType(symbol, substitutor, memberContext, attributes)
  }

  override fun createEllipsisType(component: SwiftType): SwiftEllipsisType {
    return SwiftEllipsisTypeImpl(component)
  }

  override fun createArrayType(component: SwiftType, context: SwiftContext): SwiftArrayType {
    // The array and optional implementations receive typeReferenceFactory, but the dictionary
    // implementation is built without it.
    return SwiftArrayTypeImpl(component, context, typeReferenceFactory)
  }

  override fun createDictionaryType(key: SwiftType, value: SwiftType, context: SwiftContext): SwiftDictionaryType {
    return SwiftDictionaryTypeImpl(key, value, context)
  }

  override fun createDomainTypeOfItems(items: Array<SwiftFunctionDomainType.ParameterItem>): SwiftFunctionDomainType {
    // An empty parameter array maps to the shared VOID_DOMAIN instead of a new empty domain.
    return if (items.isEmpty()) SwiftFunctionDomainType.VOID_DOMAIN
    else SwiftFunctionDomainTypeImpl(items)
  }

  override fun createDomainTypeOfItems(items: List<SwiftFunctionDomainType.ParameterItem>): SwiftFunctionDomainType {
    // Same rule as the array overload; a non-empty list is copied into a new array first.
    return if (items.isEmpty()) SwiftFunctionDomainType.VOID_DOMAIN
    else SwiftFunctionDomainTypeImpl(items.toTypedArray())
  }

  override fun createClassType(symbol: SwiftTypeSymbol, substitutor: SwiftSubstitutor, memberContext: SwiftMemberSymbol?): SwiftClassType {
    return createClassType(symbol, substitutor, memberContext, SwiftTypeAttributesInfo.EMPTY)
  }

  override fun createProtocolCompositionType(components: List<SwiftClassType>): SwiftType {
    // A composition of one member is just that member, unwrapped. For example, [P] gives P and [P,
    // Q] gives a composition type, so the return type is SwiftType and not a composition.
    return when (components.size) {
      0 -> SwiftType.ANY
      1 -> components.first()
      else -> SwiftProtocolCompositionTypeImpl(components)
    }
  }

  override fun createProtocolMetaType(component: SwiftType): SwiftProtocolMetaType {
    return SwiftProtocolMetaType(component)
  }

  override fun createDomainType(vararg types: SwiftType): SwiftFunctionDomainType {
    if (types.isEmpty()) {
      return SwiftFunctionDomainType.VOID_DOMAIN
    }
    // The identity check (===) makes a single argument that is the VOID instance mean no
    // parameters, so createDomainType(VOID) equals createDomainType(). A Void-like type that is a
    // different instance still becomes a one-parameter domain.
    if (types.size == 1 && types.first() === SwiftType.VOID) {
      return SwiftFunctionDomainType.VOID_DOMAIN
    }

    // Each type becomes one parameter item, in argument order.
    val items = Array<SwiftFunctionDomainType.ParameterItem>(types.size) { SwiftFunctionDomainTypeImpl.ParameterItemImpl(types[it]) }
    return SwiftFunctionDomainTypeImpl(items)
  }

  override fun createDomainTypeOfTuple(tupleType: SwiftTupleType): SwiftFunctionDomainType {
    // Only each item's swiftType is carried into a parameter item. An empty tuple gives
    // VOID_DOMAIN.
    val itemCount = tupleType.itemCount()
    if (itemCount == 0) {
      return SwiftFunctionDomainType.VOID_DOMAIN
    }

    val items = Array<SwiftFunctionDomainType.ParameterItem>(itemCount) {
      val componentType = tupleType[it].swiftType
      SwiftFunctionDomainTypeImpl.ParameterItemImpl(componentType)
    }

    return SwiftFunctionDomainTypeImpl(items)
  }

  override fun createImplementationMetaType(component: SwiftType): SwiftImplementationMetaType {
    return SwiftImplementationMetaType(component)
  }

  override fun createDomainType(symbols: List<SwiftSymbol>): SwiftFunctionDomainType {
    if (symbols.isEmpty()) {
      return SwiftFunctionDomainType.VOID_DOMAIN
    }

    // These parameter items are built from symbols rather than from bare types, one per symbol in
    // list order.
    val array = Array<SwiftFunctionDomainType.ParameterItem>(symbols.size) { SwiftFunctionDomainTypeImpl.SymbolParameterItemImpl(symbols[it]) }
    return SwiftFunctionDomainTypeImpl(array)
  }

  override fun createClassType(typeSymbol: SwiftTypeSymbol): SwiftClassType {
    // Plain symbol type: empty substitutor, no member context and no attributes.
    return createClassType(typeSymbol, SwiftSubstitutor.EMPTY, null, SwiftTypeAttributesInfo.EMPTY)
  }

  override fun createOptionalType(component: SwiftType, context: SwiftContext): SwiftOptionalType {
    return SwiftOptionalTypeImpl(component, context, typeReferenceFactory)
  }

  /**
   * An implicitly unwrapped type is matched first and rebuilt as an explicit optional of its
   * component. An existing optional is returned unchanged, so wrapping never nests. For example,
   * T! gives T?, T? stays T?, and T gives T?.
   */
  override fun wrapInOptionalType(type: SwiftType, context: SwiftContext): SwiftOptionalType {
    if (type is SwiftImplicitlyUnwrappedType) {
      return type.makeExplicit(context)
    }

    if (type is SwiftOptionalType) {
      return type
    }

    return createOptionalType(type, context)
  }

  /**
   * Builds a new optional over the component and drops the implicit unwrapping.
   */
  private fun SwiftImplicitlyUnwrappedType.makeExplicit(context: SwiftContext): SwiftOptionalType = createOptionalType(component, context)

  override fun createImplicitlyUnwrappedType(component: SwiftType, context: SwiftContext): SwiftImplicitlyUnwrappedType {
    // A nested implicitly unwrapped component is first made explicit, so a component U! yields an
    // implicitly unwrapped wrapper around Optional(U). An implicitly unwrapped wrapper is never
    // placed directly inside another.
    return if (component is SwiftImplicitlyUnwrappedType) SwiftImplicitlyUnwrappedTypeImpl(component.makeExplicit(context), context, typeReferenceFactory)
    else SwiftImplicitlyUnwrappedTypeImpl(component, context, typeReferenceFactory)
  }

  override fun createSelfType(memberContext: SwiftMemberSymbol, isDeclaredInParameter: Boolean): SwiftSelfType {
    return SwiftSelfTypeImpl(memberContext, isDeclaredInParameter)
  }

  /**
   * Defaults to no generic arguments, and then to no member context.
   */
  override fun createClassType(qualifiedOrSimpleName: String, context: SwiftContext): SwiftClassType {
    return createClassType(qualifiedOrSimpleName, emptyList(), context)
  }

  override fun createClassType(qualifiedOrSimpleName: String, generics: List<SwiftType>, context: SwiftContext): SwiftClassType {
    return createClassType(qualifiedOrSimpleName, generics, null, context)
  }

  override fun createClassType(qualifiedOrSimpleName: String,
                               generics: List<SwiftType>,
                               memberContext: SwiftMemberSymbol?,
                               context: SwiftContext): SwiftClassType {
    // The name, split at its dots, is resolved through a global type reference, so the class type is
    // lazy and reference-based, not bound to a symbol.
    val typeRef = typeReferenceFactory.createGlobalTypeReference(QualifiedName.asQualifiedName(qualifiedOrSimpleName), generics, memberContext, context)
    return createClassType(typeRef)
  }

  override fun createClassType(simpleName: String,
                               qualifierTypeRef: SwiftTypeReference?,
                               generics: List<SwiftType>,
                               memberContext: SwiftMemberSymbol?,
                               context: SwiftContext): SwiftClassType {
    // A simple name is resolved under an optional qualifier reference. Place.inAnotherPlace and
    // the true flag are fixed here, so these class types are always reference-based.
    val typeRef = typeReferenceFactory.createGlobalTypeReference(simpleName,
                                                                 qualifierTypeRef,
                                                                 generics,
                                                                 memberContext,
                                                                 SwiftTypeReference.Place.inAnotherPlace,
                                                                 true,
                                                                 context)
    return createClassType(typeRef)
  }

  /**
   * A plain synchronous, non-throwing function type with no attributes and no actor.
   */
  override fun createFunctionType(domain: SwiftFunctionDomainType, result: SwiftType): SwiftFunctionType =
    createFunctionType(domain, result, SwiftAsyncThrowsKind.NONE, SwiftAttributesInfo.EMPTY, null)

  /**
   * This method takes throwing before async, but SwiftAsyncThrowsKind.create takes async first,
   * hence the swapped order in the call.
   */
  override fun createFunctionType(domain: SwiftFunctionDomainType, result: SwiftType, throwing: Boolean, async: Boolean): SwiftFunctionType =
    createFunctionType(domain, result, SwiftAsyncThrowsKind.create(async, throwing), SwiftAttributesInfo.EMPTY, null)

  override fun createFunctionType(domain: SwiftFunctionDomainType, result: SwiftType, asyncThrowsKind: SwiftAsyncThrowsKind,
                                  info: SwiftAttributesInfo): SwiftFunctionType =
    createFunctionType(domain, result, asyncThrowsKind, info, null)

  /**
   * A plain function type when there are no attributes; else one that keeps them (`@escaping`, `@Sendable`, a global
   * actor, which the actor attribute adds).
   */
  override fun createFunctionType(domain: SwiftFunctionDomainType, result: SwiftType, asyncThrowsKind: SwiftAsyncThrowsKind,
                                  info: SwiftAttributesInfo, actorAttribute: SwiftSymbolAttribute?): SwiftFunctionType {
    // The actor attribute is merged before the emptiness check, so an actor attribute alone is
    // enough to produce the attributed function type.
    val attributes = if (actorAttribute != null) info + actorAttribute else info
    return if (attributes.isEmpty) SwiftFunctionTypeImpl(domain, result, asyncThrowsKind)
    else SwiftAttributedFunctionType(domain, result, asyncThrowsKind, attributes)
  }

  /**
   * Looked up through getInstance() on each access rather than stored. Being protected and open, a
   * subclass can supply a different reference factory for every name-based, array, optional and
   * implicitly unwrapped type built here.
   */
  protected open val typeReferenceFactory: SwiftTypeReferenceFactory
    get() = SwiftTypeReferenceFactory.getInstance()
}
