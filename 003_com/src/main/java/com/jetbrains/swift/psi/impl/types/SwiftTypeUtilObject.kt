package com.jetbrains.swift.psi.impl.types

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.RecursionManager
import com.intellij.psi.PsiElement
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftMetaType
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritorCache
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftSubstitutionCache
import com.jetbrains.swift.psi.types.SwiftArrayType
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftComponentHolderType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftEllipsisType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftSelfType
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.SwiftReferenceClassType
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeSelfReference
import com.jetbrains.swift.psi.types.SwiftTypePresentationKind
import com.jetbrains.swift.psi.types.SwiftVoidType
import com.jetbrains.swift.symbols.SwiftActorSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * Helpers on types that resolve through symbols: the symbol a class type names, inheritance between type
 * symbols, protocol/extension tests, type aliases, optionals, tuples and function signatures.
 * (The extension functions of the same subject are in SwiftTypeUtil.kt.)
 */
object SwiftTypeUtil {
  // --- resolving class types

  /** The result of resolving the class type the type is (or stands for); empty for other types. */
  @JvmStatic
  fun resolveSymbolResult(type: SwiftType?): SwiftResolveResult<out SwiftTypeSymbol> {
    val classType = type?.resolveType() as? SwiftClassType ?: return SwiftResolveResult.empty()
    return classType.advancedResolve()
  }

  /** The type symbol the class type names; null where it does not resolve or the type is no class type. */
  @JvmStatic
  fun resolveClassTypeSymbol(type: SwiftType?): SwiftTypeSymbol? = resolveSymbolResult(type).symbol

  /**
   * Offers the resolved class types of [type] (each protocol of a composition) to the processor; false when it
   * stopped.
   */
  @JvmStatic
  fun resolveSymbolResults(type: SwiftType?, processor: Processor<SwiftResolveResult<out SwiftTypeSymbol>>): Boolean {
    if (type == null) return true
    return visitClassTypes(type) { classType ->
      val result = classType.advancedResolve()
      result.symbol == null || processor.process(result)
    }
  }

  @JvmStatic
  fun resolveSymbolResults(types: Collection<SwiftType>, processor: Processor<SwiftResolveResult<out SwiftTypeSymbol>>): Boolean =
    types.all { resolveSymbolResults(it, processor) }

  /** The class type resolves to a symbol (and validly so). */
  @JvmStatic
  fun hasValidClassResolve(type: SwiftType?): Boolean {
    val result = resolveSymbolResult(type)
    return result.symbol != null && result.isValidResult
  }

  /**
   * What a class type stands for: the Self type for `Self`, the target of a type alias (substituted), else the class
   * type itself.
   */
  @JvmStatic
  fun resolveClassType(type: SwiftClassType): SwiftType {
    // `Self` as written is the Self type of the member it is written in
    ((type as? SwiftReferenceClassType)?.reference as? SwiftTypeSelfReference)?.memberContext
      ?.let { return SwiftTypeFactory.getInstance().createSelfType(it, false) }
    val result = type.advancedResolve()
    val alias = result.symbol as? SwiftTypeAliasSymbol ?: return type
    val target = alias.targetType
    if (target === type) return type
    val substituted = result.substitutor.substitute(target)
    return if (substituted is SwiftClassType && substituted.advancedResolve().symbol === alias) type else substituted.resolveType()
  }

  /**
   * Calls the visitor with each class type the type is made of: the type itself, or the protocols of a
   * composition; false when the visitor stopped.
   */
  @JvmStatic
  fun visitClassTypes(type: SwiftType, visitor: (SwiftClassType) -> Boolean): Boolean = when (type) {
    is SwiftProtocolCompositionType -> type.protocols.all { visitClassTypes(it, visitor) }
    is SwiftClassType -> visitor(type)
    else -> true
  }

  /** Offers the class types of the list, compositions flattened. */
  @JvmStatic
  fun processClassTypes(types: List<SwiftType>, processor: Processor<in SwiftClassType>): Boolean =
    types.all { visitClassTypes(it) { classType -> processor.process(classType) } }

  // --- declarations

  /** The extended type of an extension; any other symbol as it is. */
  @JvmStatic
  fun unwrapExtensionSymbol(symbol: SwiftTypeSymbol?): SwiftTypeSymbol? =
    if (symbol is SwiftExtensionSymbol) symbol.resolveBaseTypeSymbol() ?: symbol else symbol

  @JvmStatic
  fun isProtocolExtension(symbol: SwiftSymbol?): Boolean =
    symbol is SwiftExtensionSymbol && symbol.resolveBaseTypeSymbol() is SwiftProtocolSymbol

  @JvmStatic
  fun isProtocolOrProtocolExtension(symbol: SwiftSymbol?): Boolean = symbol is SwiftProtocolSymbol || isProtocolExtension(symbol)

  @JvmStatic
  fun isActorOrActorExtension(symbol: SwiftSymbol?): Boolean =
    symbol is SwiftActorSymbol || symbol is SwiftExtensionSymbol && symbol.resolveBaseTypeSymbol() is SwiftActorSymbol

  // --- inheritance

  /**
   * [inheritor] is [base] (extensions unwrapped) or inherits from or conforms to it; a conditional conformance counts
   * only when [substitutor] meets its `where` requirements (always without one).
   */
  @JvmStatic
  @JvmOverloads
  fun checkInheritorOrSelf(base: SwiftTypeSymbol, inheritor: SwiftTypeSymbol, context: SwiftContext, substitutor: SwiftSubstitutor? = null): Boolean {
    val unwrappedBase = unwrapExtensionSymbol(base) ?: base
    val unwrappedInheritor = unwrapExtensionSymbol(inheritor) ?: inheritor
    if (unwrappedBase == unwrappedInheritor) return true
    if (SwiftInheritorCache.getInstance(context.project).getSelf(unwrappedInheritor, unwrappedBase, substitutor, context) != null) return true
    // a protocol the inheritor's kind adopts without writing it (Hashable of a payload-less enum)
    if (unwrappedBase !is SwiftProtocolSymbol) return false
    val implicitNames = unwrappedInheritor.getImplicitlyAdoptedProtocolNames(context.project)
    if (implicitNames.any { unwrappedBase.hasQualifiedName(it, context.project) }) return true
    // AnyObject (of a class or an actor) refines no protocol, so only the others are resolved and walked
    return RecursionManager.doPreventingRecursion(unwrappedInheritor, false) {
      implicitNames.filter { it != SwiftCommonClassNames.swiftAnyObject }.any { checkInheritorOrSelf(unwrappedBase, resolveClassTypeSymbol(SwiftTypeFactory.getInstance().createClassType(it, context)) ?: return@any false, context) }
    } == true
  }

  /** The symbol of [inheritor] is [base] or inherits from or conforms to it, under the result's substitutor. */
  @JvmStatic
  fun checkInheritorOrSelf(base: SwiftTypeSymbol, inheritor: SwiftSymbolResult<out SwiftTypeSymbol>, context: SwiftContext): Boolean =
    checkInheritorOrSelf(base, inheritor.symbol, context, inheritor.substitutor)

  /** The resolved type inherits from or conforms to the type of the qualified name (or is it). */
  @JvmStatic
  fun isInheritorOf(result: SwiftResolveResult<out SwiftSymbol>?, qualifiedName: QualifiedName, context: SwiftContext): Boolean {
    val base = SwiftTypeFactory.getInstance().createClassType(qualifiedName, context)
    return isInheritorOf(result, base, context)
  }

  /** The resolved type inherits from or conforms to the given type (or is it). */
  @JvmStatic
  fun isInheritorOf(result: SwiftResolveResult<out SwiftSymbol>?, base: SwiftType, context: SwiftContext): Boolean {
    val inheritor = result?.symbol as? SwiftTypeSymbol ?: return false
    var found = false
    resolveSymbolResults(base) { baseResult ->
      val baseSymbol = baseResult.symbol
      found = baseSymbol != null && checkInheritorOrSelf(baseSymbol, inheritor, context)
      !found
    }
    return found
  }

  @JvmStatic
  fun isInheritorOfNSObject(symbol: SwiftTypeSymbol, project: Project): Boolean {
    val context = SwiftContext.of(symbol, project)
    val nsObject = resolveClassTypeSymbol(SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.nsObject, context))
      ?: return false
    return checkInheritorOrSelf(nsObject, symbol, context)
  }

  // --- shapes of types

  /** `T?` written as such (not the implicitly unwrapped `T!`). */
  @JvmStatic
  fun isExplicitOptional(type: SwiftType?): Boolean {
    val resolved = type?.resolveType()
    return resolved is SwiftOptionalType && resolved !is SwiftImplicitlyUnwrappedType
  }

  @JvmStatic
  fun isAutoclosure(type: SwiftType?): Boolean = type != null && type.isAutoclosure

  @JvmStatic
  fun isEscapingAutoclosure(type: SwiftType?): Boolean = isAutoclosure(type) && type!!.attributes.hasAttribute("escaping")

  /** `Void`, `()` or a type alias of it. */
  @JvmStatic
  fun equalsToVoid(type: SwiftType?): Boolean {
    val resolved = type?.resolveType() ?: return false
    if (resolved is SwiftVoidType) return true
    if (resolved is SwiftTupleType) return resolved.itemCount() == 0
    return resolved is SwiftClassType && resolved.referenceName == "Void"
  }

  /** A one-item tuple without a label stands for its item: `(Int)` is `Int`. */
  @JvmStatic
  fun isTupleUnnecessary(tuple: SwiftTupleType): Boolean = tuple.itemCount() == 1 && !tuple.get(0).isNamed

  /** The type with one-item tuples unwrapped and aliases resolved. */
  @JvmStatic
  fun normalize(type: SwiftType): SwiftType {
    val resolved = type.resolveType()
    if (resolved is SwiftTupleType && isTupleUnnecessary(resolved)) return normalize(resolved.get(0).swiftType)
    return resolved
  }

  /**
   * A one-item tuple without a label as its item's type (`(x)` is `x`); a protocol composition reduced where it can be
   * (one protocol, duplicates); other types as they are.
   */
  @JvmStatic
  @JvmOverloads
  fun simplify(type: SwiftType, context: SwiftContext? = null): SwiftType {
    if (type is SwiftTupleType && isTupleUnnecessary(type)) return simplify(type.get(0).swiftType, context)
    if (type is SwiftProtocolCompositionType && context != null) return type.simplify(context)
    if (type is SwiftProtocolCompositionType && type.protocols.size == 1) return type.protocols[0]
    return type
  }

  /** The `Self` type in the type (also `Self` as written), looking through optionals and meta types. */
  @JvmStatic
  fun getSelfType(type: SwiftType?): SwiftSelfType? {
    var current: SwiftType? = type
    while (current != null) {
      if (current is SwiftSelfType) return current
      val written = current as? SwiftReferenceClassType
      if (written?.reference is SwiftTypeSelfReference) return resolveClassType(written) as? SwiftSelfType
      current = (current as? SwiftComponentHolderType)?.component
    }
    return null
  }

  // --- associated types

  /**
   * The type [associatedType] of the protocol [protocol] stands for in the type's conformance to it (e.g. `Element`
   * of `Sequence` for `[Int]` is `Int`); UNKNOWN where the type does not conform or leaves it open.
   */
  @JvmStatic
  fun substituteAssociatedType(type: SwiftType?, protocol: QualifiedName, associatedType: String, context: SwiftContext): SwiftType {
    val protocolSymbol = resolveClassTypeSymbol(SwiftTypeFactory.getInstance().createClassType(protocol, context))
                         ?: return SwiftType.UNKNOWN
    return substituteAssociatedType(type, protocolSymbol, associatedType, context)
  }

  /** The same for the protocol's symbol. */
  @JvmStatic
  fun substituteAssociatedType(type: SwiftType?, protocolSymbol: SwiftTypeSymbol, associatedType: String, context: SwiftContext): SwiftType {
    val result = resolveSymbolResult(type)
    val symbol = result.symbol ?: return SwiftType.UNKNOWN
    if (!checkInheritorOrSelf(protocolSymbol, symbol, context)) return SwiftType.UNKNOWN
    val substitutor = SwiftSubstitutionCache.getInstance(context.project).get(symbol, protocolSymbol, result.substitutor, context)
    return substitutor.associatedTypeSubstitutionMap[associatedType] ?: SwiftType.UNKNOWN
  }

  /** The element type of a `for ... in` over the type: its `Element` as a (async) sequence. */
  @JvmStatic
  fun extractSequenceComponentType(type: SwiftType, isAsync: Boolean, place: PsiElement): SwiftType {
    val resolved = type.resolveType()
    if (!isAsync && resolved is SwiftArrayType) return resolved.componentType
    val protocol = if (isAsync) SwiftCommonClassNames.concurrencyAsyncSequence else SwiftCommonClassNames.swiftSequenceType
    return substituteAssociatedType(resolved, protocol, "Element", SwiftContext.of(place))
  }

  /** The element type an array literal must have to make a value of the type. */
  @JvmStatic
  fun extractExpressibleByArrayComponentType(type: SwiftType, context: SwiftContext): SwiftType {
    val resolved = type.resolveType()
    if (resolved is SwiftArrayType) return resolved.componentType
    return substituteAssociatedType(resolved, SwiftCommonClassNames.swiftExpressibleByArrayLiteral, "ArrayLiteralElement", context)
  }

  // --- types at a use

  /**
   * The type a resolved symbol has where it is referenced: its type with the result's substitution applied (for a
   * callable its function type; for a type its declared type).
   */
  @JvmStatic
  fun prepareType(result: SwiftResolveResult<out SwiftSymbol>?, labels: List<String>?, isCall: Boolean, place: SwiftPlace): SwiftType? {
    val symbol = result?.symbol ?: return null
    // an inout parameter `x: inout T` is a `T` where its body names it
    var type = (if (symbol is SwiftCallableSymbol) symbol.swiftDeclaredType else symbol.swiftType?.unwrapInout()) ?: return null
    // a variadic parameter `xs: T...` is an array `[T]` where its body names it
    if (type is SwiftEllipsisType) type = SwiftTypeFactory.getInstance().createArrayType(type.component, SwiftContext.of(place.place, place.project))
    return result.substitutor.substitute(type)
  }

  /**
   * The type of a candidate symbol at the call described by [callInfo], with [substitutor] applied; for a callable
   * its function type. Used by the callable resolver while checking candidates.
   */
  @JvmStatic
  fun prepareType(symbol: SwiftSymbol, substitutor: com.jetbrains.swift.psi.types.SwiftSubstitutor,
                  callInfo: com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo,
                  isInStaticContext: Boolean): SwiftType? =
    prepareType(com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult.create(symbol, substitutor, null, SwiftResolveResult.Validity.VALID,
                                                                                 isInStaticContext),
                callInfo.getArgumentLabels()?.map { it ?: "_" }, callInfo.isCall(), SwiftPlace.of(callInfo.getPlace()))

  /** `Int` in `Int.self` or in a type written as an expression: the type the meta type describes. */
  @JvmStatic
  fun extractTypeOfTypeReferenceExpression(expression: SwiftExpression?): SwiftType? =
    (expression?.type?.resolveType() as? SwiftMetaType)?.component

  /**
   * The type a call creates when the callee is a type written as an expression but no reference (`[Int]()`,
   * `(Int)?.init`): the instance type of its meta type; null for references.
   */
  @JvmStatic
  fun getNonReferenceInitializerType(invokedExpression: SwiftExpression?): SwiftType? {
    if (invokedExpression == null || invokedExpression is SwiftReferenceExpression) return null
    return (invokedExpression.type.resolveType() as? SwiftMetaType)?.component
  }

  /** Associated types are looked up in `T.Element` where the qualifier is generic, a protocol or `Self`. */
  @JvmStatic
  fun isResolveAssociatedTypesInQualifiedExpression(type: SwiftType?, symbol: SwiftTypeSymbol?): Boolean =
    symbol is SwiftGenericSymbol || symbol is SwiftProtocolSymbol || isProtocolExtension(symbol) || type?.resolveType() is SwiftSelfType

  /** The standard collections and optionals are covariant in their generic parameters; other types invariant. */
  @JvmStatic
  fun getGenericVarianceOfType(symbol: SwiftTypeSymbol, project: Project): SwiftCovariance =
    if (SwiftCommonClassNames.isCovariantType(symbol, project)) SwiftCovariance.covariant else SwiftCovariance.invariant

  // --- signatures

  /** The function type of a resolved callable (its declared type, substituted). */
  @JvmStatic
  fun getFunctionType(result: SwiftResolveResult<out SwiftSymbol>?): SwiftFunctionType? {
    val symbol = result?.symbol ?: return null
    val type = symbol.swiftType ?: return null
    return result.substitutor.substitute(type).resolveType() as? SwiftFunctionType
  }

  /** Both functions take arguments with the same labels. */
  @JvmStatic
  fun checkParameterNamesEqual(type1: SwiftFunctionType, type2: SwiftFunctionType): Boolean {
    val items1 = type1.domain.items
    val items2 = type2.domain.items
    if (items1.size != items2.size) return false
    return items1.indices.all { items1[it].externalName == items2[it].externalName }
  }

  /** Both tuples have the same item labels. */
  @JvmStatic
  fun checkTupleNamesEqual(type1: SwiftTupleType, type2: SwiftTupleType): Boolean {
    if (type1.itemCount() != type2.itemCount()) return false
    return (0 until type1.itemCount()).all { type1.get(it).externalName == type2.get(it).externalName }
  }

  /** Appends `<A, B>` (nothing for no arguments). */
  @JvmStatic
  fun appendGenerics(buffer: StringBuilder, arguments: List<SwiftType>, presentation: (SwiftType) -> String) {
    if (arguments.isEmpty()) return
    arguments.joinTo(buffer, ", ", "<", ">") { presentation(it) }
  }

  @JvmStatic
  fun appendGenerics(buffer: StringBuilder, arguments: List<SwiftType>, kind: SwiftTypePresentationKind) {
    appendGenerics(buffer, arguments) { if (kind.isCanonical) it.debugPresentation else it.presentableText }
  }
}
