/*
 * Extension helpers that answer questions about Swift types, call arguments and type symbols, and
 * strip wrappers such as variadic, autoclosure, inout and isolated off types. Most as… and is…
 * helpers call resolveType() on the receiver and then safe-cast, so a null receiver or a resolved
 * type of another kind gives null or false. Name checks run in a fixed order: simplify the type,
 * require a class type, filter by the alias set of the simple name, and only then resolve the
 * symbol. The SourceKit helpers return null when no SourceKit service is available.
 */
package com.jetbrains.swift.psi.impl.types

import com.intellij.psi.ResolveState
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.globalCache.SwiftGlobalProjectSymbolsCache
import com.jetbrains.swift.codeinsight.resolve.processor.SingleItemCollector
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.types.SwiftArrayType
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftComponentHolderType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftDictionaryType
import com.jetbrains.swift.psi.types.SwiftEllipsisType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType
import com.jetbrains.swift.psi.types.SwiftInoutIsolatedType
import com.jetbrains.swift.psi.types.SwiftMetaType
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftSelfType
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.SwiftVoidType
import com.jetbrains.swift.sourcekitd.SourceKitServiceManager
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * Null when the receiver is null or does not resolve to a metatype; otherwise the metatype's
 * component.
 */
fun SwiftType?.unwrapMetaType(): SwiftType? = asMetaType()?.component

/**
 * Unlike the as… helpers this cast is unchecked, so the caller must know the resolved type is T,
 * or a ClassCastException is thrown.
 */
inline fun <reified T : SwiftType> SwiftType.resolveTo() = resolveType() as T

fun SwiftType?.asClassType() = this?.resolveType() as? SwiftClassType
fun SwiftType?.asSelfType() = this?.resolveType() as? SwiftSelfType
fun SwiftType?.asOptionalType() = this?.resolveType() as? SwiftOptionalType
fun SwiftType?.asFunctionType() = this?.resolveType() as? SwiftFunctionType
fun SwiftType?.asTupleType() = this?.resolveType() as? SwiftTupleType
fun SwiftType?.asMetaType() = this?.resolveType() as? SwiftMetaType
fun SwiftType?.asDictionaryType() = this?.resolveType() as? SwiftDictionaryType
fun SwiftType?.asArrayType() = this?.resolveType() as? SwiftArrayType
fun SwiftType?.asImplicitlyUnwrappedOptional() = this?.resolveType() as? SwiftImplicitlyUnwrappedType

fun SwiftType?.asNonSubstitutedGenericType() = this?.resolveType() as? SwiftNonSubstitutedGenericType
fun SwiftType?.asProtocolCompositionType() = this?.resolveType() as? SwiftProtocolCompositionType
fun SwiftType?.asComponentHolderType() = this?.resolveType() as? SwiftComponentHolderType


fun SwiftType?.isVoidType() = this?.resolveType() is SwiftVoidType
/**
 * The `== true` turns a null receiver into false.
 */
fun SwiftType?.isIntType(context: SwiftContext) = this?.resolvesTo(SwiftCommonClassNames.swiftInt, context) == true
fun SwiftType?.isDoubleType(context: SwiftContext) = this?.resolvesTo(SwiftCommonClassNames.swiftDouble, context) == true
fun SwiftType?.isBoolType(context: SwiftContext) = this?.resolvesTo(SwiftCommonClassNames.swiftBool, context) == true

/**
 * Only Int, Double and Bool count; any other type, String included, gives false.
 */
fun SwiftType?.isLiteralTypeWithNoSideEffect(context: SwiftContext) :Boolean =
  isIntType(context) || isDoubleType(context) || isBoolType(context)

fun SwiftType?.isOptional() = this.asOptionalType() != null

fun SwiftType?.isTypeWithNoSideEffect(context: SwiftContext) = isVoidType() || isLiteralTypeWithNoSideEffect(context)

/**
 * The symbol is non-null, so a failed resolution (null) never matches.
 */
fun SwiftType.resolvesTo(symbol: SwiftSymbol, context: SwiftContext): Boolean {
  val resolvedSymbol = resolveIfNameMatches(symbol.name, context)
  return resolvedSymbol == symbol
}

/**
 * The simple name only preselects candidates; the resolved symbol must still carry the full
 * qualified name in the project.
 */
fun SwiftType.resolvesTo(qualifiedName: QualifiedName, context: SwiftContext): Boolean {
  val resolvedSymbol = resolveIfNameMatches(qualifiedName.name, context)
  return resolvedSymbol != null && resolvedSymbol.hasQualifiedName(qualifiedName, context.project)
}

/**
 * Returns null unless the simplified type is a class type whose reference name is one of the
 * aliases the global cache lists for the simple name; only then is the symbol resolved.
 */
private fun SwiftType.resolveIfNameMatches(targetSimpleName: String, context: SwiftContext): SwiftTypeSymbol? {
  val simplified = SwiftTypeUtil.simplify(this, context)
  if (simplified !is SwiftClassType) {
    return null
  }
  if (simplified.referenceName !in SwiftGlobalProjectSymbolsCache.getAllPossibleAliases(targetSimpleName, context.project)) {
    return null
  }
  return simplified.resolveClassTypeSymbol()
}

/**
 * With no names given, any() returns false.
 */
fun SwiftType.resolvesToOneOf(context: SwiftContext, vararg qualifiedNames: QualifiedName): Boolean {
  return qualifiedNames.any { resolvesTo(it, context) }
}

/**
 * Only class types resolve to a symbol, so every other kind of type gives false.
 */
fun SwiftType.resolvesToGenericValue(): Boolean {
  return resolveClassTypeSymbol() is SwiftGenericSymbol
}

/**
 * The direction matters: the class type built from the name is asked whether it accepts the
 * receiver, not the reverse.
 */
fun SwiftType.isAssignableTo(qualifiedName: QualifiedName, context: SwiftContext): Boolean {
  return SwiftTypeFactory.getInstance().createClassType(qualifiedName, context).isAssignableFrom(this, context)
}

/**
 * Checks run in order: a protocol composition gives true; a metatype returns from its own branch
 * and never reaches the symbol check; any other type is true only if its class symbol is a
 * protocol declaration.
 */
fun SwiftType.isNeedsProtocolMetaType(): Boolean {
  if (asProtocolCompositionType() != null) return true
  // A metatype whose isProtocol is false recurses on its component, so X.Type.Type reaches X; one
  // whose isProtocol is true gives false.
  asMetaType()?.let { metaType ->
    if (!metaType.isProtocol) {
      val typeSymbol = metaType.component.resolveType()

      // Nested metatype requires protocol metatype of inner type
      return typeSymbol.isNeedsProtocolMetaType()
    }
    return false
  }
  resolveClassTypeSymbol()?.let { typeSymbol ->
    return typeSymbol.declarationKind == SwiftDeclarationKind.protocolDeclaration
  }

  return false
}

/**
 * A missing expression gives false; a missing expected type is passed on to isAutoclosure as null.
 */
fun SwiftArgument.isAutoclosureArgument(): Boolean {
  val expr = expression ?: return false
  val expectedType = SwiftExpectedTypeProvider.getSingleRawExpectedType(expr)
  return SwiftTypeUtil.isAutoclosure(expectedType?.type)
}

fun SwiftArgument.isEscapingAutoclosureArgument(): Boolean {
  val expr = expression ?: return false
  val expectedType = SwiftExpectedTypeProvider.getSingleRawExpectedType(expr)
  return SwiftTypeUtil.isEscapingAutoclosure(expectedType?.type)
}

/**
 * An autoclosure function type is replaced by its image (result type); if it does not resolve to a
 * function type, the receiver comes back unchanged.
 */
fun SwiftType.unwrapAutoclosure(): SwiftType {
  if (!isAutoclosure) return this
  return this.asFunctionType()?.image ?: this
}

/**
 * Checks the receiver itself without resolveType(), so only a direct ellipsis wrapper is removed.
 */
fun SwiftType.unwrapVariadic(): SwiftType {
  return if (this is SwiftEllipsisType) component else this
}

/**
 * An inout or isolated wrapper gives false before any unwrapping. Otherwise the layers are peeled
 * in order, variadic, then autoclosure, then optional, so an optional closure parameter still
 * counts as a function type.
 */
fun SwiftType.isStructurallyResemblingFunctionType(): Boolean {
  //shallow
  if (this is SwiftInoutIsolatedType) return false

  return unwrapVariadic().unwrapAutoclosure().unwrapOptional().asFunctionType() != null
}

/**
 * The collector accepts only method declarations with this name; the result is null when none is
 * found.
 */
fun SwiftTypeSymbol.findMethod(methodName: String, place: SwiftPlace) : SwiftFunctionSymbol? {
  val processor = SingleItemCollector<SwiftSymbol>(methodName, place, SwiftDeclarationKind.method.asEnumSet())
  this.processMembers(processor, ResolveState.initial())
  return processor.foundValue as SwiftFunctionSymbol?
}

/** Sequence of the components of a component holder type, or a sequence containing only this type otherwise **/
fun SwiftType.componentsOrThisSequence() : Sequence<SwiftType> {
  return asComponentHolderType()?.componentsSequence ?: sequenceOf(this)
}

/**
 * Like the next three helpers, this tests the receiver directly without resolving it first.
 */
fun SwiftType.isInout(): Boolean = (this as? SwiftInoutIsolatedType)?.isInout == true

fun SwiftType.isIsolated(): Boolean = (this as? SwiftInoutIsolatedType)?.isIsolated == true

fun SwiftType.asInoutType(): SwiftInoutIsolatedType? = (this as? SwiftInoutIsolatedType)?.takeIf { it.isInout }

fun SwiftType.asIsolatedType(): SwiftInoutIsolatedType? = (this as? SwiftInoutIsolatedType)?.takeIf { it.isIsolated }

/**
 * Removes only the isolated flag: an isolated inout T becomes inout T, while an isolated T becomes
 * T.
 */
fun SwiftType.unwrapIsolated() : SwiftType {
    if (this !is SwiftInoutIsolatedType) return this
    if (!this.isIsolated) return this
    if (this.isInout) {
        return SwiftTypeFactory.getInstance().createInoutType(this.component)
    }
    return this.component
}

/**
 * Mirror of unwrapIsolated: an inout isolated T keeps the isolated flag and becomes isolated T.
 */
fun SwiftType.unwrapInout() : SwiftType {
    if (this !is SwiftInoutIsolatedType) return this
    if (!this.isInout) return this
    if (this.isIsolated) {
        return SwiftTypeFactory.getInstance().createIsolatedType(this.component)
    }
    return this.component
}

/**
 * Drops both flags at once and returns the bare component.
 */
fun SwiftType.unwrapInoutIsolated() : SwiftType {
    if (this !is SwiftInoutIsolatedType) return this
    return this.component
}

fun SwiftType.resolveClassTypeSymbol(): SwiftTypeSymbol? = this.asClassType()?.resolveToSymbol()

fun SwiftExpression.typeFromSourceKit(): SwiftType? = SourceKitServiceManager.getInstance().sourceKit?.getExpressionTypeForRange(this)

fun SwiftIdentifierPattern.typeFromSourceKit(): SwiftType? = SourceKitServiceManager.getInstance().sourceKit?.getVariableTypeForRange(this)

/**
 * Returns the receiver itself when no parameter is isolated. Otherwise it builds a new function
 * type whose isolated items are wrapped in UnwrappedIsolatedParameterItem. Item order, the image,
 * asyncThrowsKind and attributes are carried over unchanged.
 */
fun SwiftFunctionType.unwrapIsolatedParameters() : SwiftFunctionType {
    if (this.domain.items.none { it.swiftType.isIsolated() }) return this

    val factory = SwiftTypeFactory.getInstance()
    val newDomain = factory.createDomainTypeOfItems(
        domain.items.map { if (it.swiftType.isIsolated()) UnwrappedIsolatedParameterItem(it) else it }
    )
    return factory.createFunctionType(
        newDomain,
        image,
        asyncThrowsKind,
        attributes,
    )
}
