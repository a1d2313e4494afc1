/*
 * Finds the members that can follow a Swift qualifier expression or type and feeds them to a
 * SwiftSymbolProcessor. The public processQualifier entry points take the qualifier's type, adjust
 * it for optional chaining when they start from an expression, resolve it, and pass it to a type
 * visitor. The visitor matches each type shape to one of three outcomes: a walk over class
 * members, processing of tuple items, or nothing. Class-like types are walked by a
 * SwiftSuperTypesWalker from createProcessClassOwnMembersWalker, whose callback
 * processClassOwnMembers reports the generic parameters and members of each visited symbol. A
 * false result means the processor asked to stop, and callers pass it on through short-circuit &&
 * so the walk ends early.
 */
@file:JvmName("SwiftProcessSymbols")

package com.jetbrains.swift.codeinsight.resolve

import com.intellij.psi.ResolveState
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftExistentialType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType
import com.jetbrains.swift.psi.types.SwiftInoutIsolatedType
import com.jetbrains.swift.psi.types.SwiftMetaType
import com.jetbrains.swift.psi.types.SwiftOpaqueType
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftPartialType
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftSelfType
import com.jetbrains.swift.psi.types.SwiftSoftType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.SwiftTypeVisitor
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.psi.impl.types.invokedExpressionType
import com.jetbrains.swift.psi.impl.types.unwrapAndCountOptionalExpressions
import com.jetbrains.swift.psi.impl.types.unwrapOptional

/**
 * Adjusts the expression's type for optional chaining first, then starts the walk at optional
 * level 0.
 */
fun processQualifier(qualifier: SwiftExpression, processor: SwiftSymbolProcessor, incomplete: Boolean) {
  val type = qualifier.getType()
  val unwrappedQualifierType = unwrapQualifierTypeRelativeToOptionalChain(type, qualifier)

  processQualifier(unwrappedQualifierType, processor, incomplete, 0)
}

/**
 * Takes a type that is already computed, so no optional-chain adjustment is made.
 */
fun processQualifier(qualifierType: SwiftType, processor: SwiftSymbolProcessor, incomplete: Boolean) {
  processQualifier(qualifierType, processor, incomplete, 0)
}

/**
 * Types that are not explicit optionals come back unchanged. Otherwise the optional-chain steps in
 * qualifier are counted, and the invoked expression's type is unwrapped that many levels. If that
 * type is null, the original type is returned.
 */
private fun unwrapQualifierTypeRelativeToOptionalChain(qualifierType: SwiftType, qualifier: SwiftExpression): SwiftType {
  // If qualifier's type is T?, it may actually belong to type U?, so the existence of optional chain
  // may change the result here.
  if (!SwiftTypeUtil.isExplicitOptional(qualifierType)) return qualifierType

  val (unwrappedExpression, level) = unwrapAndCountOptionalExpressions(qualifier, null)
  return unwrappedExpression.invokedExpressionType(null)?.let { it.unwrapOptional(level) } ?: qualifierType
}

/**
 * optionalLevel counts how many Optional wrappers were peeled on the way down. The result is true
 * to keep going and false once the processor has stopped.
 */
private fun processQualifier(type: SwiftType, processor: SwiftSymbolProcessor, incomplete: Boolean, optionalLevel: Int): Boolean {
  val resolvedType = type.resolveType()
  return resolvedType.accept(object : SwiftTypeVisitor<Boolean>() {
    // Unknown, function, nil and soft types add no members but return true, so enclosing walks
    // keep going.
    override fun visitUnknown(unknown: SwiftType): Boolean {
      return true
    }

    override fun visitClassType(type: SwiftClassType): Boolean {
      var resolveState: ResolveState = ResolveState.initial()
      // Members found beneath an Optional wrapper are marked invalid unless the code is
      // incomplete. For example, with Int? and incomplete false, Optional's own members are walked
      // at level 0 without the mark, and Int's members at level 1 with it.
      if (optionalLevel > 0 && !incomplete) {
        resolveState = resolveState.withInvalidMark()
      }
      return processClassTypeMembers(type, processor, resolveState)
    }

    override fun visitFunctionType(type: SwiftFunctionType): Boolean {
      return true
    }

    override fun visitImplicitlyUnwrappedType(type: SwiftImplicitlyUnwrappedType): Boolean {
      return type.component.resolveType().accept(this)
    }

    override fun visitOptionalType(type: SwiftOptionalType): Boolean {
      // Walks Optional's own members first, then recurses into the wrapped component with the
      // level raised by one. The && skips the recursion if the first walk returned false.
      return visitClassType(type) && processQualifier(type.component, processor, incomplete, (optionalLevel + 1))
    }

    override fun visitTupleType(type: SwiftTupleType): Boolean {
      // Only tuples with more than one item are tried against Hashable, Equatable and Comparable,
      // in that order. Their items are processed afterwards either way, unless a protocol walk
      // stopped the processor.
      if (type.itemCount() > 1) {
        if (!visitProtocolIfTupleIsCompatible(type, SwiftCommonClassNames.swiftHashable)) return false
        if (!visitProtocolIfTupleIsCompatible(type, SwiftCommonClassNames.swiftEquatable)) return false
        if (!visitProtocolIfTupleIsCompatible(type, SwiftCommonClassNames.swiftComparable)) return false
      }

      return type.processItems(processor)
    }

    private fun visitProtocolIfTupleIsCompatible(type: SwiftTupleType, qualifiedName: QualifiedName): Boolean {
      val protocol = SwiftTypeFactory.getInstance().createClassType(qualifiedName, processor.place as SwiftContext)
      // A tuple that is not assignable to the protocol yields true without walking it. So protocol
      // members are offered only for tuples that conform.
      return !protocol.isAssignableFrom(type, processor.place as SwiftContext) || visitClassType(protocol)
    }

    override fun visitProtocolCompositionType(type: SwiftProtocolCompositionType): Boolean {
      // all stops at the first protocol whose member walk returns false.
      return type.protocols.all { visitClassType(it) }
    }

    override fun visitInoutIsolatedType(type: SwiftInoutIsolatedType): Boolean {
      return type.component.resolveType().accept(this)
    }
    // Opaque and existential components are visited without calling resolveType, unlike the
    // implicitly unwrapped and inout cases above.
    override fun visitOpaqueType(type: SwiftOpaqueType): Boolean {
      return type.component.accept(this)
    }
    override fun visitExistentialType(type: SwiftExistentialType): Boolean {
      return type.component.accept(this)
    }
    override fun visitPartialType(type: SwiftPartialType): Boolean {
      return visitClassType(type)
    }

    override fun visitNil(type: SwiftType): Boolean {
      return true
    }

    override fun visitSoftType(type: SwiftSoftType): Boolean {
      // do nothing
      return true
    }

    override fun visitMetaType(type: SwiftMetaType): Boolean {
      // If it's meta protocol: static existing members(not implementation) and static members which implemented in protocol
      // If it's meta protocol implementation: static members which implemented in protocol, not implementation static members
      // If it's metatype of class, so only static members

      val isProtocol = type.isProtocol()
      var state = ResolveState.initial()
      state = state.withStatic()
      if (isProtocol) {
        state = state.withIsMetaProtocol()
      }
      val component = type.component.resolveType()
      if (component is SwiftClassType) {
        // A class metatype whose component resolves to a protocol symbol gets the
        // meta-protocol-impl mark on top of static. An explicit protocol metatype gets only the
        // meta-protocol mark.
        if (!isProtocol && component.resolveToSymbol() is SwiftProtocolSymbol) {
          state = state.withIsMetaProtocolImpl()
        }
        return processClassTypeMembers(component, processor, state)
      }
      else if (component is SwiftProtocolCompositionType) {
        return component.protocols.all<SwiftClassType> { it -> processClassTypeMembers(it, processor, state) }
      }
      else if (component is SwiftTupleType) {
        // A tuple metatype falls back to the ordinary tuple path, so the static state built above
        // is not used for it.
        return visitTupleType(component)
      }
      return true
    }
  })
}

fun processClassTypeMembers(type: SwiftClassType, processor: SwiftSymbolProcessor, state: ResolveState): Boolean {
  val walker = createProcessClassOwnMembersWalker(processor)
  // A Self type with no symbol is walked through its self only when that is an extension symbol.
  // Any other case reports nothing and returns true.
  if (type is SwiftSelfType && type.resolveToSymbol() == null) {
    val self = type.self
    if (self is SwiftExtensionSymbol) {
      return walker.walk(self, state)
    }
    return true
  }

  return walker.walk(type, state)
}

fun createProcessClassOwnMembersWalker(processor: SwiftSymbolProcessor): SwiftSuperTypesWalker {
  // The walker calls processClassOwnMembers with the same processor for each symbol it visits,
  // with bridging information added.
  return SwiftSuperTypesWalker(processor.place as SwiftContext) { symbol, state -> processClassOwnMembers(symbol, processor, state) }
    .withContext(processor.place)
    .addBridgingInformation()
}

fun processClassSymbolMembers(classSymbol: SwiftTypeSymbol, substitutor: SwiftSubstitutor, processor: SwiftSymbolProcessor): Boolean {
  // The substitutor is carried into the walk as the initial resolve state.
  return processClassSymbolMembers(classSymbol, substitutor.asResolveState(), processor)
}

fun processClassSymbolMembers(classSymbol: SwiftTypeSymbol,
                              state: ResolveState,
                              processor: SwiftSymbolProcessor): Boolean {
  val walker = createProcessClassOwnMembersWalker(processor)
  return walker.walk(classSymbol, state)
}

fun processStaticClassSymbolMembers(classSymbol: SwiftTypeSymbol, processor: SwiftSymbolProcessor): Boolean {
  // Uses the SubstitutedAllExtensions mode, binds Self to classSymbol, and marks the state static,
  // so static members are reported.
  val walker =
    createProcessClassOwnMembersWalker(processor).withSubstitutionMode(SwiftSuperTypesWalker.SuperTypeSubstitutionMode.SubstitutedAllExtensions)
  val substitutor = SwiftSubstitutor.EMPTY.withSelves(classSymbol)
  return walker.walk(classSymbol, substitutor.asResolveState().withStatic())
}

fun processClassOwnMembers(symbol: SwiftTypeSymbol, processor: SwiftSymbolProcessor, state: ResolveState): Boolean {
  // Generic parameters are reported only for a symbol reached directly, not for inherited ones.
  // Members are then processed twice: once with the processor and once through the synthetic
  // property-wrapper processor.
  return (state.isInherited() || processGenericParameters(processor, symbol)) && symbol.processMembers(processor, state) &&
         processSyntheticPropertyWrapperSymbols(processor) { symbol.processMembers(it, state) }
}

private fun processGenericParameters(processor: SwiftSymbolProcessor, symbol: SwiftTypeSymbol): Boolean {
  // Processors that do not accept the genericParameter kind skip this step and continue.
  if (!processor.acceptsKind(SwiftDeclarationKind.genericParameter)) return true

  val genericParameters = symbol.genericParameters
  // With no name filter every parameter is offered. Otherwise only parameters whose name matches
  // are offered, stopping at the first false.
  if (processor.name == null) {
    return genericParameters.all { processor.process(it, ResolveState.initial()) }
  }

  for (p in genericParameters) {
    val parameter = p as SwiftGenericParameterSymbol
    if (processor.name == parameter.name) {
      if (!processor.process(parameter, ResolveState.initial())) return false
    }
  }
  return true
}
