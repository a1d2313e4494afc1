/*
 * Infers what a generic parameter, an associated type or Self must be, using the where-clause
 * requirements visible from a context symbol. It walks that symbol, its enclosing generic owners,
 * extension base types and inherited protocols. Each public infer call clears the shared state,
 * and private helpers then feed matching requirements into inferFromRequirements. That step
 * records conformance targets as supertypes and a same-type target as the exact type, handing
 * generic targets to a nested inferrer whose results are merged back. inferSubstitutor repeats
 * this per generic parameter and per protocol associated type to build a substitutor.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.RecursionManager
import com.intellij.psi.ResolveState
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.processor.SingleItemCollector
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeSelfReference
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftPartialType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftReferenceClassType
import com.jetbrains.swift.psi.types.SwiftSelfType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftRequirementInfo
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Searches this protocol's members by name, limited to associated-type declarations, and returns
 * the collector's match or null.
 */
internal fun SwiftProtocolSymbol.findAssociatedType(name: String, project: Project): SwiftAssociatedTypeSymbol? {
  val collector = SingleItemCollector<SwiftAssociatedTypeSymbol>(name, SwiftPlace.of(this, project), SwiftDeclarationKind.associatedType.asEnumSet())

  processMembers(collector, ResolveState.initial())
  return collector.foundValue as SwiftAssociatedTypeSymbol?

}

/**
 * Reads what a requirement says about Self. For `Self: P` or `Self == X` this is the expected
 * side, for same-type `X == Self` it is the target side, and otherwise it is null.
 */
internal fun SwiftRequirementInfo.inferSelf(): SwiftType? =
  when {
    targetType.reference is SwiftTypeSelfReference -> expectedType
    kind == SwiftRequirementInfo.Kind.sameType && (expectedType.asSwiftClassType() as? SwiftReferenceClassType)?.reference is SwiftTypeSelfReference -> targetType as SwiftType
    else -> null
  }

/**
 * Matches a name plus its outer qualifiers, innermost last. For example, State with [Action]
 * matches `Action.State` and `Self.Action.State`, but not `State` or `Other.Action.State`.
 */
internal fun SwiftTypeReference.refersTo(name: String, qualifiers: List<String>): Boolean {
  if (text != name) return false
  if (qualifiers.isEmpty()) {
    return qualifier == null || qualifier is SwiftTypeSelfReference
  }

  return qualifier?.refersTo(qualifiers.last(), qualifiers.dropLast(1)) == true
}

/**
 * Visits this symbol first, then each enclosing generic owner outward until genericContext is
 * null.
 */
internal fun SwiftGenericOwnerSymbol.walkGenericContexts(closure: (SwiftGenericOwnerSymbol) -> Unit) {
  closure(this)

  var protocol = genericContext
  while (protocol != null) {
    closure(protocol)

    protocol = protocol.genericContext
  }
}

/**
 * Results live in mutable fields that each public entry point clears, so inferredConformances
 * reflects only the latest run.
 */
@Deprecated("Being replaced by SwiftRequirementSubstitutionInferrer")
class SwiftConstrainedGenericInferrer private constructor(
  private val contextSymbol: SwiftGenericOwnerSymbol,
  private val qualifiers: List<String>,
  private val project: Project,
) {
  /**
   * Generic symbols already inferred in this run; a failed add also serves as the recursion stop
   * for parameters and associated types.
   */
  private val seenGenericSymbols = mutableSetOf<SwiftGenericSymbol>()
  /**
   * Ensures Self and its requirements are walked at most once per run.
   */
  private var seenSelf = false;
  private val superTypes = mutableSetOf<SwiftClassType>()
  private val context = SwiftContext.of(contextSymbol, project)
  /**
   * Exact type from the last same-type requirement processed; a later match overwrites an earlier
   * one.
   */
  private var inferredType: SwiftType? = null

  val inferredConformances: List<SwiftClassType> get() = superTypes.toList()

  companion object {
    @JvmStatic
    @JvmOverloads
    fun create(context: SwiftMemberSymbol?, qualifier: SwiftTypeReference? = null, project: Project): SwiftConstrainedGenericInferrer? {
      // Uses the member itself when it owns generics, otherwise its nearest enclosing generic
      // owner. A null member, or one with no such owner, yields null.
      return (context as? SwiftGenericOwnerSymbol ?: context?.genericContext)?.let { ctx ->
        return create(ctx, qualifier, project)
      }
    }

    // Flattens a qualified reference outermost first: for `A.B.C` the loop collects C, B, A, and
    // reversing gives [A, B, C], so the reference's own name comes last.
    private fun asStringList(reference: SwiftTypeReference): List<String> {
      val qualifiers = mutableListOf<String>()

      var q: SwiftTypeReference? = reference
      while (q != null) {
        qualifiers += q.text
        q = q.qualifier
      }

      qualifiers.reverse()
      return qualifiers
    }

    @JvmStatic
    fun create(context: SwiftGenericOwnerSymbol, qualifier: SwiftTypeReference?, project: Project) =
      SwiftConstrainedGenericInferrer(context, if (qualifier == null) listOf() else asStringList(qualifier), project)
  }

  /**
   * The given Self type is itself part of the result, followed by whatever the Self requirements
   * of each enclosing context imply.
   */
  fun infer(selfType: SwiftClassType): List<SwiftClassType> {
    reset()
    this.inferSelf(selfType)
    return superTypes.toList()
  }

  /**
   * Unlike infer(selfType), this neither adds nor marks Self, so a Self same-type requirement can
   * still pull its type in through inferSelf.
   */
  fun inferSelfSuperTypes(): List<SwiftClassType> {
    reset()

    contextSymbol.walkGenericContexts {
      inferSelfFromRequirements(it.genericParametersInfo.requirements)
    }
    return superTypes.toList()
  }

  fun infer(parameter: SwiftGenericParameterSymbol): List<SwiftClassType> {
    reset()
    this.inferParameter(parameter)
    return superTypes.toList()
  }

  fun infer(parameter: SwiftAssociatedTypeSymbol): List<SwiftClassType> {
    reset()
    this.inferAssociatedType(parameter)

    // The declared default, as a class type, is used only when nothing else produced a supertype.
    if (superTypes.isEmpty()) {
      parameter.defaultValue?.asSwiftClassType()?.let {
        superTypes.add(it)
      }
    }
    return superTypes.toList()
  }

  /**
   * Maps each generic parameter to its exact inferred type, or to a partial type carrying its
   * conformances.
   */
  fun inferSubstitutor(file: SwiftPlace): SwiftSubstitutor {
    val map = mutableMapOf<SwiftGenericParameterSymbol, SwiftType>()

    for (genericParameter in SwiftSubstitutionUtil.collectGenerics(contextSymbol, true)) {
      reset()

      // inferTypeOrPartialType reads the state this call leaves, so it must follow directly,
      // before the next reset.
      infer(genericParameter)

      val type = genericParameter.inferTypeOrPartialType() ?: continue
      map[genericParameter] = type
    }

    val associatedTypeMap = mutableMapOf<String, SwiftType>()
    // Associated types are inferred only inside a protocol extension or a member directly within
    // one.
    val extension = contextSymbol as? SwiftExtensionSymbol ?: (contextSymbol as? SwiftMemberSymbol)?.containingTypeSymbol as? SwiftExtensionSymbol
    val extensionBase = extension?.resolveBaseTypeSymbol()

    if (extensionBase is SwiftProtocolSymbol) {
      // The map is keyed by name, so only the first associated type with each name is inferred.
      for (associatedType in SwiftSubstitutionUtil.collectAssociatedTypes(extensionBase, file).distinctBy { it.name }) {
        reset()

        infer(associatedType)

        val name = associatedType.name

        val type = associatedType.inferTypeOrPartialType() ?: continue

        associatedTypeMap[name] = type
      }
    }

    return SwiftSubstitutorImpl.create(map, associatedTypeMap, null, null)
  }

  private fun SwiftGenericSymbol.inferTypeOrPartialType(): SwiftType? {
    return inferredType ?: SwiftPartialType.create(this, inferredConformances)
  }

  private fun reset() {
    seenGenericSymbols.clear()
    seenSelf = false
    superTypes.clear()
    inferredType = null
  }

  private fun inferSelf(self: SwiftClassType) {
    if (seenSelf) {
      return
    }

    seenSelf = true

    superTypes.add(self)

    contextSymbol.walkGenericContexts {
      inferSelfFromRequirements(it.genericParametersInfo.requirements)
    }
  }

  /**
   * A parameter already seen in this run is skipped.
   */
  private fun inferParameter(parameter: SwiftGenericParameterSymbol) {
    if (!seenGenericSymbols.add(parameter)) {
      return
    }

    contextSymbol.walkGenericContexts {
      inferParameterInContext(parameter.name, it)
    }

    // Declared bounds such as `T: P` are added after the contextual requirements.
    superTypes.addAll(parameter.rawSuperTypes)
  }

  private fun inferParameterInContext(parameter: String, context: SwiftGenericOwnerSymbol) {
    inferFromRequirements(parameter, context.genericParametersInfo.requirements)

    // Requirements on the extended type's declaration also apply, so the same name is searched
    // there.
    if (context is SwiftExtensionSymbol) {
      context.resolveBaseTypeSymbol()?.let {
        inferParameterInContext(parameter, it)
      }
    }
  }


  /**
   * Searches the context chain, then adds the associated type's declared supertypes and the
   * requirements written on the associated type itself.
   */
  private fun inferAssociatedType(associatedType: SwiftAssociatedTypeSymbol) {
    if (!seenGenericSymbols.add(associatedType)) {
      return
    }

    contextSymbol.walkGenericContexts {
      inferAssociatedTypeInContext(associatedType.name, it)
    }

    superTypes.addAll(associatedType.rawSuperTypes)
    inferFromRequirements(associatedType.name, associatedType.getGenericParametersInfo().requirements)
  }

  private fun inferAssociatedTypeInContext(
    associatedType: String,
    context: SwiftGenericOwnerSymbol,
  ) {
    inferFromRequirements(associatedType, context.genericParametersInfo.requirements)

    // A type symbol can also constrain the name through the protocols it inherits, and an
    // extension additionally defers to its base declaration.
    if (context is SwiftTypeSymbol) {
      inferAssociatedTypeFromSuperTypes(associatedType, context.getSuperTypes(project))
      if (context is SwiftExtensionSymbol) {
        context.resolveBaseTypeSymbol()?.let {
          inferAssociatedTypeInContext(associatedType, it)
        }
      }
    }
  }

  /**
   * Walks each protocol supertype and its protocol ancestors unsubstituted. In each one, a
   * same-named associated type adds its supertypes once, and the protocol's requirements are
   * matched by name.
   */
  private fun inferAssociatedTypeFromSuperTypes(associatedType: String, superTypes: List<SwiftClassType>) {
    for (superType in superTypes) {
      val superTypeSymbol = superType.resolveToSymbol()
      if (superTypeSymbol is SwiftProtocolSymbol) {
        SwiftSuperTypesWalker
          .withRawTypes(SwiftContext.of(contextSymbol, project)) { symbol, _ ->
            if (symbol is SwiftProtocolSymbol) {
              symbol.findAssociatedType(associatedType, project)?.let {
                if (seenGenericSymbols.add(it)) {
                  // Writes to the field, not to the parameter of the same name.
                  this.superTypes.addAll(it.getSuperTypes(project))
                }
              }

              inferFromRequirements(associatedType, symbol.requirements)
            }

            true
          }
          .onlyProtocols()
          .walkUnsubstituted(superTypeSymbol)
      }
    }
  }

  private fun inferSelfFromRequirements(requirements: List<SwiftRequirementInfo>) {
    inferFromRequirements(requirements, SwiftRequirementInfo::inferSelf)
  }

  private fun inferFromRequirements(name: String, requirements: List<SwiftRequirementInfo>) {
    inferFromRequirements(requirements) { requirement ->
      inferType(requirement, name)
    }
  }

  /**
   * The given function picks the relevant side of each requirement, or null to skip it.
   * Conformance results become supertypes, and same-type results become the exact type.
   */
  private fun inferFromRequirements(requirements: List<SwiftRequirementInfo>, inferrer: (SwiftRequirementInfo) -> SwiftType?) {
    for (requirement in requirements) {
      val expectedType = inferrer(requirement)
      expectedType ?: continue

      if (requirement.kind == SwiftRequirementInfo.Kind.sameType) {
        // Keyed on the requirement, so a same-type requirement reached again through nested
        // inference is skipped rather than recursing.
        RecursionManager.doPreventingRecursion(requirement, false) {
          // A Self reference on the other side pulls in Self together with all Self requirements.
          if (expectedType is SwiftReferenceClassType && expectedType.reference is SwiftTypeSelfReference) {
            inferSelf(expectedType)
          }
          else {
            assert(expectedType.resolveType() !is SwiftSelfType)
            val symbol = expectedType.resolveClassTypeSymbol()
            if (symbol is SwiftGenericSymbol) {
              // The qualifier lets the nested inferrer match requirements written against the same
              // qualified path.
              val qualifier = (expectedType.asSwiftClassType() as? SwiftReferenceClassType)?.reference?.qualifier

              // inside inference of generic symbol we need other qualifiers, since we resolved them.
              // e.g. `value1.ActionType.Action.State` where "Action: StoreAction"
              // means that we need to have State type
              val nestedInferrer = SwiftConstrainedGenericInferrer.create(contextSymbol, qualifier, project)
              when (symbol) {
                is SwiftGenericParameterSymbol -> nestedInferrer.inferParameter(symbol)
                is SwiftAssociatedTypeSymbol -> nestedInferrer.inferAssociatedType(symbol)
                else -> { OCLog.LOG.error("unknown SwiftGenericSymbol"); return@doPreventingRecursion}
              }
              // The nested run is a fresh instance that is not reset, so its exact type and
              // conformances describe only the symbol it inferred.
              nestedInferrer.inferredType?.let {
                addExactType(it)
              }
              superTypes.addAll(nestedInferrer.inferredConformances)
            }
            else {
              // For a concrete type, as in `T == Int`, Int becomes the exact type.
              addExactType(expectedType)
            }
          }
        }
      }
      else {
        // For a conformance such as `T: Equatable`, Equatable is added only as a supertype.
        addSuperType(expectedType)
      }
    }
  }

  private fun addExactType(expectedType: SwiftType) {
    inferredType = expectedType
    addSuperType(expectedType)
  }

  /**
   * A composition `P & Q` adds P and Q separately; a type that is neither a class type nor a
   * composition adds nothing.
   */
  private fun addSuperType(expectedType: SwiftType) {
    if (expectedType is SwiftClassType) {
      superTypes.add(expectedType)
    }
    else if (expectedType is SwiftProtocolCompositionType) {
      superTypes.addAll(expectedType.protocols)
    }
  }

  /**
   * Same-type requirements match on either side: for name T, `T == Int` yields Int and `U == T`
   * yields U. Conformance requirements match only on their target.
   */
  private fun inferType(requirement: SwiftRequirementInfo, name: String): SwiftType? {
    val reference = requirement.targetType.reference
    if (reference.refersTo(name, qualifiers)) {
      return requirement.expectedType
    }
    else if (requirement.kind == SwiftRequirementInfo.Kind.sameType &&
             (requirement.expectedType.asSwiftClassType() as? SwiftReferenceClassType)?.reference?.refersTo(name, qualifiers) == true) {
      return requirement.targetType
    }

    return null
  }
}

/** The nearest enclosing declaration that owns generic parameters; null at the top level. */
private val SwiftMemberSymbol.genericContext: SwiftGenericOwnerSymbol?
  get() = generateSequence(context) { it.context }.firstOrNull { it is SwiftGenericOwnerSymbol } as SwiftGenericOwnerSymbol?
