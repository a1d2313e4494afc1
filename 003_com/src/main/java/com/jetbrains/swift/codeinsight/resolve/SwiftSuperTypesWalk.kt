package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.Conditions
import com.intellij.openapi.util.RecursionGuard
import com.intellij.openapi.util.RecursionManager
import com.intellij.psi.ResolveState
import com.intellij.util.Processor
import com.jetbrains.swift.codeinsight.resolve.fileCache.SwiftFileSymbolCache
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftPartialType
import com.jetbrains.swift.symbols.SwiftEnumSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

// keyed on what names the member, not on the member: a callable's equals resolves its type, which walks back here
private val INFERRED_GUARD: RecursionGuard<List<Any?>> = RecursionManager.createGuard("SwiftSuperTypesWalk.inferred")
private val SUBSTITUTOR_GUARD: RecursionGuard<SwiftTypeSymbol> = RecursionManager.createGuard("SwiftSuperTypesWalk.substitutor")

/**
 * One walk over a type and everything it inherits from, as [walker] configures it: each type symbol reached (the
 * type itself, the extensions visible from the walker's file, superclasses and protocols, transitively) is reported
 * once to the walker's processor when its kind is one the walker walks (an extension the walk starts from always);
 * the walk stops as soon as the processor returns false. In the substituted modes the states passed on carry the
 * substitutor of each supertype as the subtype sees it (`class A: B<Int>` reports `B` with `T = Int`) and are marked inherited.
 *
 * Subclasses override [processClassSymbol] to change what is done at each symbol.
 */
open class SwiftSuperTypesWalk(protected val walker: SwiftSuperTypesWalker) {
  val project: Project get() = walker.project

  private val visited = HashSet<SwiftTypeSymbol>()
  /** Whether extensions or supertypes were reached yet: until then the symbol walked is the one the walk starts from. */
  private var reached = false

  open fun processClassSymbol(symbol: SwiftTypeSymbol, state: ResolveState): Boolean {
    // an extension the walk starts from is reported whatever kinds are walked (its `where` clause is the start's)
    val start = !reached && symbol is SwiftExtensionSymbol
    if (!visited.add(symbol)) return true
    val walkState = if (reached) state else withInferredSubstitution(state)
    if ((start || walker.checkShouldWalk(symbol.declarationKind)) && !walker.process(symbol, walkState)) return false
    return processExtensionsAndSuperTypes(symbol, walkState)
  }

  /**
   * The state a substituted walk starts from, with the generic parameters it leaves open bound as the requirements of
   * the walker's member context bind them (in `extension R where Model == User` the member's `Model` is `User`).
   */
  private fun withInferredSubstitution(state: ResolveState): ResolveState {
    val member = walker.memberContext ?: return state
    if (!walker.isUseSubstitution) return state
    val inferred = INFERRED_GUARD.doPreventingRecursion(listOf(member.javaClass, member.name, member.offset, member.containingFile), false) { walker.inferSubstitutor() } ?: return state
    var substitutor = state.substitutor
    for ((parameter, type) in inferred.genericParameterSubstitutionMap) {
      if (substitutor.getSubstitution(parameter) == null) substitutor = substitutor.withSubstitution(parameter, type)
    }
    return if (substitutor === state.substitutor) state else state.withSubstitutor(substitutor)
  }

  /**
   * Resolves [type] and walks the symbol it names; a type that does not resolve is skipped. The substitutor of a
   * protocol a type conforms to infers the type's associated types, which resolves the type's member types, which
   * walks this hierarchy again: while the substitutor of a symbol is being made, the walks below keep the state.
   */
  open fun processClassType(type: SwiftClassType, state: ResolveState): Boolean {
    val result = type.advancedResolve()
    val symbol = result.symbol ?: return true
    val newState = if (walker.isUseSubstitution) {
      // Self stays the type the walk started from (a protocol extension's `Self` is the walked type's), with the
      // substitutions of its generic parameters (Self of a member of `[Int]` found in `extension Sequence` is `[Int]`)
      val self = state.substitutor.self ?: symbol
      SUBSTITUTOR_GUARD.doPreventingRecursion(symbol, false) {
        state.withSubstitutor(state.substitutor.genericParameterSubstitutionMap.entries.fold(result.substitutor.withSelves(self)) { s, (parameter, type) ->
          if (s.getSubstitution(parameter) == null) s.withSubstitution(parameter, type) else s })
      } ?: state
    }
    else state
    return processClassSymbol(symbol, newState)
  }

  fun processExtensionsAndSuperTypes(symbol: SwiftTypeSymbol, state: ResolveState): Boolean =
    processExtensions(symbol, state) && processSuperTypes(symbol, state)

  /** Walks the extensions of [symbol] that the walker's file sees (an extension has no extensions of its own). */
  fun processExtensions(symbol: SwiftTypeSymbol, state: ResolveState): Boolean {
    reached = true
    if (symbol is SwiftExtensionSymbol) return true
    if (walker.processExtensionsPredicate?.value(symbol) == false) return true
    val file = walker.context.findFile() ?: return true
    val extensions = SwiftFileSymbolCache.getInstance(project).getExtensions(file)
    val fastPredicate: Condition<in SwiftExtensionSymbol> = walker.fastExtensionPredicate ?: Conditions.alwaysTrue()
    return extensions.processExtensions(symbol, fastPredicate, Processor { extension ->
      !fastPredicate.value(extension) || processClassSymbol(extension, state)
    })
  }

  /** Walks the superclasses and protocols [symbol] declares (substituted with the state's substitutor). */
  fun processSuperTypes(symbol: SwiftTypeSymbol, state: ResolveState): Boolean {
    reached = true
    val useSubstitution = walker.isUseSubstitution
    // a generic parameter narrowed by the start's requirements (`extension R where Model: Named`) conforms to them too
    val narrowed = if (useSubstitution && symbol is SwiftGenericParameterSymbol) state.substitutor.getSubstitution(symbol) as? SwiftPartialType else null
    val superTypes = when {
      // the raw type of `enum E: Int` is no supertype (E has none of Int's members)
      symbol is SwiftEnumSymbol -> symbol.explicitSuperTypes
      useSubstitution -> symbol.getSuperTypes(project) + narrowed?.conformances.orEmpty()
      // a generic parameter's include the where clause's conformances on it (`where S : Sequence`), unsubstituted
      else -> symbol.superTypes
    }
    if (superTypes.isEmpty()) return true
    val substitutor = state.substitutor
    val inheritedState = state.withIsInherited()
    for (superType in superTypes) {
      val type = if (useSubstitution) substitutor.substitute(superType) as? SwiftClassType ?: superType else superType
      if (!processClassType(type, inheritedState)) return false
    }
    return true
  }
}
