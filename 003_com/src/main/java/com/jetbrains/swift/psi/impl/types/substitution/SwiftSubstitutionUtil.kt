/*
 * Combines Swift substitutors and inspects which generic parameters a symbol declares or a type
 * mentions. compose runs the first substitutor's values through the second, while merge only
 * unions the two maps and lets the first win. Most checks walk a type with
 * SwiftRecursiveTypeVisitor and override visitClassType to resolve each class type and react to
 * SwiftGenericSymbol results. As these functions use it, accept's Boolean is false once any visit
 * returns false. collectGenerics gathers a symbol's own and enclosing types' parameters, and the
 * completeness checks, collectFreeGenerics and isGenericParameterOfSymbolUsed build on it.
 */
package com.jetbrains.swift.psi.impl.types.substitution

import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.psi.util.parentOfType
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.processor.CollectingSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.codeinsight.resolve.recursive.NonSubstitutedGenericParameter
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.psi.impl.types.SwiftNonSubstitutedGenericType
import com.jetbrains.swift.psi.impl.types.unwrapInoutIsolated
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftRecursiveTypeVisitor
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObject
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension

/**
 * Each value of the first substitutor is passed through the second. For example, first T→Array<U>
 * and second U→Int give T→Array<Int>. When addItemsFromSecondSubstitutor is false, the second's
 * own keys and selves are dropped. So an EMPTY first then yields EMPTY, not the second.
 */
fun SwiftSubstitutor.compose(second: SwiftSubstitutor, addItemsFromSecondSubstitutor: Boolean): SwiftSubstitutor {
  val first = this
  if (second === SwiftSubstitutor.EMPTY) return first
  if (first === SwiftSubstitutor.EMPTY) return if (addItemsFromSecondSubstitutor) second else SwiftSubstitutor.EMPTY

  val typeParametersMap = mutableMapOf<SwiftGenericParameterSymbol, SwiftType>()
  val associatedTypesMap = mutableMapOf<String, SwiftType>()

  first.genericParameterSubstitutionMap.mapValuesTo(typeParametersMap) { (_, value) ->
    second.substitute(value)
  }
  first.associatedTypeSubstitutionMap.mapValuesTo(associatedTypesMap) { (_, value) ->
    second.substitute(value)
  }
  if (addItemsFromSecondSubstitutor) {
    // Only keys the first lacks are filled in, so the first's already composed entries are never
    // replaced by raw values from the second.
    second.genericParameterSubstitutionMap.mapValuesToIfAbsent(typeParametersMap) { it.value }
    second.associatedTypeSubstitutionMap.mapValuesToIfAbsent(associatedTypesMap) { it.value }
  }

  // The second's self is used only as a fallback and only when its items are added; takeIf yields
  // null otherwise.
  val self = first.self ?: second.self.takeIf { addItemsFromSecondSubstitutor }
  val contravariantSelf = first.parameterSelf ?: second.parameterSelf.takeIf { addItemsFromSecondSubstitutor }
  return SwiftSubstitutorImpl.createWithoutCopying(typeParametersMap, associatedTypesMap, self, contravariantSelf)
}

/**
 * Works like mapValuesTo but never overwrites an existing key. The transform is still evaluated
 * for every entry, including those whose key is already present.
 */
private inline fun <K, V, NewV> Map<K, V>.mapValuesToIfAbsent(destination: MutableMap<K, NewV>, transform: (Map.Entry<K, V>) -> NewV) {
  for (element in this) {
    destination.putIfAbsent(element.key, transform(element))
  }
}

/**
 * Plain union without substituting values into each other. The second's entries go in first and
 * the first's overwrite them, so the first wins on shared keys. For example, first T→Int with
 * second T→String, U→Bool gives T→Int, U→Bool.
 */
fun SwiftSubstitutor.merge(second: SwiftSubstitutor): SwiftSubstitutor {
  val first = this
  if (second === SwiftSubstitutor.EMPTY) return first
  if (first === SwiftSubstitutor.EMPTY) return second

  val typeParametersMap = LinkedHashMap<SwiftGenericParameterSymbol, SwiftType>(second.genericParameterSubstitutionMap.size + genericParameterSubstitutionMap.size).apply {
    putAll(second.genericParameterSubstitutionMap)
    putAll(first.genericParameterSubstitutionMap)
  }
  val associatedTypesMap = LinkedHashMap<String, SwiftType>(second.associatedTypeSubstitutionMap.size + first.associatedTypeSubstitutionMap.size).apply {
    putAll(second.associatedTypeSubstitutionMap)
    putAll(first.associatedTypeSubstitutionMap)
  }
  val self = first.self ?: second.self
  val contravariantSelf = first.parameterSelf ?: second.parameterSelf
  return SwiftSubstitutorImpl.createWithoutCopying(typeParametersMap, associatedTypesMap, self, contravariantSelf)
}

/**
 * An empty list or one with several results gives false, even when each result is fully
 * substituted.
 */
fun List<SwiftSymbolResult<out SwiftSymbol>>.isSingleFullySubstitutedResult(processContainingClassGenerics: Boolean): Boolean =
  singleOrNull()?.isFullySubstitutedSymbolResult(processContainingClassGenerics) == true

fun SwiftSymbolResult<out SwiftSymbol>.isFullySubstitutedSymbolResult(processContainingClassGenerics: Boolean): Boolean =
  isValidResult && isFullySubstitutedSymbolResult(symbol, substitutor, processContainingClassGenerics)


/**
 * Only the presence of a key is checked, not its value, so a parameter bound to a placeholder
 * still counts as substituted. Protocols and symbols without collected generics always pass.
 */
private fun isFullySubstitutedSymbolResult(symbol: SwiftSymbol, substitutor: SwiftSubstitutor, processContainingClassGenerics: Boolean): Boolean {
  if (symbol is SwiftProtocolSymbol) return true
  val generics: List<SwiftGenericParameterSymbol> = symbol.collectGenerics(processContainingClassGenerics)
  if (generics.isEmpty()) return true

  return generics.all { substitutor.genericParameterSubstitutionMap.containsKey(it) }
}

/**
 * A class type that does not resolve makes the whole type count as not fully substituted.
 * Non-generic symbols descend into their arguments via super. A generic symbol passes unless it is
 * a GenericVariable or a NonSubstitutedGenericParameter.
 */
fun SwiftType.isFullySubstitutedType(): Boolean = accept(object : SwiftRecursiveTypeVisitor() {
  override fun visitClassType(type: SwiftClassType): Boolean {
    val symbol = type.advancedResolve().symbol ?: return false
    if (symbol !is SwiftGenericSymbol) return super.visitClassType(type)
    return symbol !is GenericVariable && symbol !is NonSubstitutedGenericParameter
  }
})

/**
 * Any generic symbol stops the walk, as does a class type that fails to resolve, so both make this
 * return true.
 */
fun SwiftType.hasUnsubstitutedGenerics(): Boolean = !accept(object : SwiftRecursiveTypeVisitor() {
  override fun visitClassType(type: SwiftClassType): Boolean {
    val symbol = type.advancedResolve().symbol ?: return false
    if (symbol !is SwiftGenericSymbol) return super.visitClassType(type)
    return false
  }
})

/**
 * Only the parameter types in the domain are inspected; the function's result type is not checked.
 */
fun SwiftFunctionType.hasUnsubstitutedGenerics(): Boolean =
  domain.items.any { item -> item.swiftType.hasUnsubstitutedGenerics() }

/**
 * The processor's Boolean decides whether the walk continues past each generic symbol found.
 */
private inline fun SwiftTypeObject.processGenericParameters(crossinline processor: (SwiftGenericSymbol) -> Boolean): Boolean =
  accept(object : SwiftRecursiveTypeVisitor() {
    override fun visitClassType(type: SwiftClassType): Boolean {
      val symbol = type.advancedResolve().symbol ?: return false
      if (symbol !is SwiftGenericSymbol) return super.visitClassType(type)
      return processor(symbol)
    }
  })

/**
 * Uses the nearest enclosing declarator, including its containing types' generics. A null place or
 * no enclosing declarator gives an empty set.
 */
fun collectFreeGenerics(place: PsiElement?): Set<SwiftGenericParameterSymbol> {
  val topSymbol = place?.parentOfType<SwiftSymbolDeclarator<*>>()?.swiftSymbol ?: return emptySet()
  return topSymbol.collectGenerics(true).toSet()
}

/**
 * @param processContainingClassGenerics whether generics of the containing types are collected for member symbols
 */
fun SwiftSymbol.collectGenerics(processContainingClassGenerics: Boolean): List<SwiftGenericParameterSymbol> {
  val resultGenerics = mutableListOf<SwiftGenericParameterSymbol>()
  var curSymbol: SwiftSymbol? = this

  // Members collect enclosing generics only when the flag is set. Initializers, operator functions
  // and enum cases always collect them.
  if (curSymbol is SwiftMemberSymbol && processContainingClassGenerics ||
      curSymbol is SwiftInitializerSymbol ||
      (curSymbol is SwiftFunctionSymbol && curSymbol.declarationKind.isOperatorFunction()) ||
      curSymbol is SwiftEnumCaseSymbol) {
    // we should take all free generics of the containing types
    curSymbol = when (curSymbol) {
      is SwiftExtensionSymbol -> curSymbol.unwrapExtension()
      else -> curSymbol
    }

    // Climbs outward one containing type at a time, unwrapping extensions at each step. Parameters
    // are appended innermost type first.
    var containingClass: SwiftTypeSymbol? = (curSymbol as SwiftMemberSymbol).containingTypeSymbol
    while (containingClass != null) {
      containingClass = containingClass.unwrapExtension()
      resultGenerics.addAll(containingClass.genericParameters)
      containingClass = containingClass.containingTypeSymbol
    }
  }
  // The symbol's own effective parameters come after those of its containing types.
  if (curSymbol is SwiftGenericOwnerSymbol) {
    resultGenerics.addAll(curSymbol.effectiveGenericParameters)
  }

  return resultGenerics
}

/**
 * Returning true keeps the walk going, so every occurrence is visited and matches are kept in
 * first-seen order. An unresolved class type stops the walk, leaving only what was found before
 * it.
 */
fun SwiftTypeObject.collectUsedGenericParameters(condition: (SwiftGenericSymbol) -> Boolean): LinkedHashSet<out SwiftGenericSymbol> {
  val result = linkedSetOf<SwiftGenericSymbol>()

  accept(object : SwiftRecursiveTypeVisitor() {
    override fun visitClassType(type: SwiftClassType): Boolean {
      val symbol = type.advancedResolve().symbol ?: return false
      if (symbol !is SwiftGenericSymbol) return super.visitClassType(type)
      if (condition(symbol)) {
        result += symbol
      }
      return true
    }
  })

  return result
}

fun SwiftTypeObject.collectUsedGenericVariables(): LinkedHashSet<GenericVariable> {
  // The cast holds because the condition admits only GenericVariable instances.
  return collectUsedGenericParameters { it is GenericVariable } as LinkedHashSet<GenericVariable>
}

/**
 * Walks the unwrapped type's supertypes without substitution, skipping superclasses and extensions
 * that add no supertype. Associated types are collected only from protocol declarations. Each
 * callback returns true, so the walk continues through every supertype.
 */
fun SwiftTypeSymbol.collectAssociatedTypes(context: SwiftPlace): List<SwiftAssociatedTypeSymbol> {
  val clazz = this.unwrapExtension()
  val collector = CollectingSymbolProcessor<SwiftAssociatedTypeSymbol>(null, context, SwiftDeclarationKind.associatedType.asEnumSet())

  SwiftSuperTypesWalker.withRawTypes(context) { protocol, _ ->
    if (protocol.declarationKind != SwiftDeclarationKind.protocolDeclaration) return@withRawTypes true
    protocol.processMembers(collector, ResolveState.initial())

    true
  }.skipSuperClasses().skipExtensionsWithoutSuperType().walkUnsubstituted(clazz)

  return collector.collectedSymbols
}

/**
 * There might appear inout type on results: `func foo(x: inout Int)`.
 * It is not needed for substitutions, so it is unwrapped.
 */
fun SwiftType.prepareTypeToBeSubstitution(): SwiftType = unwrapInoutIsolated()

/**
 * Binds every generic parameter missing from the substitutor to a non-substituted placeholder and
 * keeps existing bindings. For example, parameters T and U with T→Int leave T alone and bind U to
 * a placeholder. If nothing was missing, the same result object is returned.
 */
fun <T : SwiftSymbol> SwiftSymbolResult<T>.eraseGenerics(): SwiftSymbolResult<T> {
  val symbol = symbol as? SwiftGenericOwnerSymbol ?: return this
  val substitutor = substitutor
  val parameters = symbol.genericParameters
  if (parameters.isEmpty()) return this

  val genericParameterSubstitutionMap = substitutor.genericParameterSubstitutionMap
  // A copy, so the original substitutor's map stays unchanged.
  val mutableMap = genericParameterSubstitutionMap.toMutableMap()
  var isUpdated = false

  parameters.forEach { parameter ->
    if (!mutableMap.containsKey(parameter)) {
      val type = SwiftNonSubstitutedGenericType(NonSubstitutedGenericParameter(parameter))
      mutableMap[parameter] = type
      isUpdated = true
    }
  }

  if (!isUpdated) return this

  val result = SwiftSubstitutorImpl.createWithoutCopying(
    mutableMap,
    substitutor.associatedTypeSubstitutionMap,
    substitutor.self,
    substitutor.parameterSelf,
  )

  return withSubstitutor(result)
}

/**
 * True when the type mentions any parameter of typeSymbol or of its containing types. It is also
 * true when some class type fails to resolve, because that returns false as well.
 */
fun SwiftType.isGenericParameterOfSymbolUsed(typeSymbol: SwiftTypeSymbol): Boolean {
  val genericParameters = typeSymbol.collectGenerics(true).toSet()
  return !accept(object : SwiftRecursiveTypeVisitor() {
    override fun visitClassType(type: SwiftClassType): Boolean {
      val symbol = type.advancedResolve().symbol ?: return false
      if (symbol !is SwiftGenericSymbol) return super.visitClassType(type)
      return symbol !in genericParameters
    }
  })
}
