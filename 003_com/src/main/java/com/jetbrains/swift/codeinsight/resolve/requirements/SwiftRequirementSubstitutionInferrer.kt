/*
 * Infers a SwiftSubstitutor for a generic owner from the requirements, associated types and
 * generic parameters of that owner and of every enclosing generic context. The collected facts go
 * into a SubstitutionBuilder in a fixed order: explicit super types, the extension base, super
 * types of associated types and generic parameters, then normalized requirements. After that,
 * conformances are propagated. Builders are cached per owner in a map that lives as long as the
 * inferrer. infer wraps the whole process, so that an unexpected failure yields an empty
 * substitutor instead of an exception.
 */
package com.jetbrains.swift.codeinsight.resolve.requirements

import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeSelfReference
import com.jetbrains.swift.codeinsight.resolve.requirements.SwiftPartialSubstitutionBuilder.SubstitutionBuilder
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftRequirementInfo
import com.jetbrains.swift.symbols.SwiftTypeSymbol

internal class SwiftRequirementSubstitutionInferrer(internal val project: Project) {

  /**
   * Substitution builders created so far, one per generic owner.
   * Requirements may contain qualified references to generic arguments:
   *
   * ```swift
   * protocol A {
   *     associatedtype AItem : B where AItem.BItem == Int // the requirement qualifier will be AItem
   * }
   *
   * protocol B {
   *     associatedtype BItem
   * }
   * ```
   *
   * so resolution of requirements is done together with building of the substitution in [SubstitutionBuilder].
   */
  private val substitutionBuilders: MutableMap<SwiftGenericOwnerSymbol, SubstitutionBuilder> = mutableMapOf()

  /**
   * @param [context] generic context to resolve substitution builder for.
   * @return [SwiftSubstitutor] suitable for given generic owner
   * @see [substitutionBuilders]
   */
  internal fun infer(context: SwiftGenericOwnerSymbol): SwiftSubstitutor {
    // Control-flow exceptions are rethrown so the platform can still interrupt the computation.
    // Any other failure is logged and degrades to SwiftSubstitutor.EMPTY.
    return try {
      // MAX_NESTING bounds how deeply the builder may recurse while producing the substitutor.
      inferBuilder(context).build(MAX_NESTING)
    }
    catch (e: Exception) {
      if (e is ControlFlowException) {
        throw e
      } else {
        OCLog.LOG.error(e)
        SwiftSubstitutor.EMPTY
      }
    }
  }

  /**
   * @param [context] generic context to resolve substitution builder for.
   * Initializes substitution builder for generic owner and stores it in [substitutionBuilders]
   * @return [SubstitutionBuilder] built for [context]
   */
  internal fun inferBuilder(context: SwiftGenericOwnerSymbol): SubstitutionBuilder {
    // A cached builder is returned even if its own inference is still running further up the call
    // stack.
    substitutionBuilders[context]?.let { return it }

    // registered before inference, so lookups made while inferring get this builder
    val builder = SubstitutionBuilder(context, this@SwiftRequirementSubstitutionInferrer)
    substitutionBuilders[context] = builder
    doInfer(builder, context)
    // Propagation runs only after doInfer has added every conformance, so it sees the complete
    // set.
    builder.propagateConformances(MAX_NESTING)
    return builder
  }

  /**
   * Collects requirements, associated types and generic parameters of [context] and its enclosing generic contexts
   * and passes them to [builder].
   * @see [substitutionBuilders]
   */
  private fun doInfer(
    builder: SubstitutionBuilder,
    context: SwiftGenericOwnerSymbol
  ) {

    val requirements = arrayListOf<SwiftRequirementInfo>()
    val associatedTypes = arrayListOf<SwiftAssociatedTypeSymbol>()
    val genericParameters = arrayListOf<SwiftGenericParameterSymbol>()

    // Visits the owner itself first, then each enclosing context outward. Contexts that are not
    // generic owners are passed through without being visited.
    context.walkGenericContexts { genericOwner ->
      when (genericOwner) {
        is SwiftTypeSymbol -> {
          // The place is built from the original context, not from the enclosing owner, so lookups
          // resolve from the innermost scope.
          val place = SwiftPlace.of(context, project)
          genericOwner.collectRequirements(requirements, place)
          associatedTypes.addAll(SwiftSubstitutionUtil.collectAssociatedTypes(genericOwner, place))
          genericParameters.addAll(SwiftSubstitutionUtil.collectGenerics(genericOwner, true))
        }
        else               -> {
          // Owners that are not type symbols contribute only their own requirements.
          requirements.addAll(genericOwner.requirements)
        }
      }
    }

    // Where-clauses on associated types become ordinary requirements, such as `AItem.BItem == Int`
    // from the class comment.
    for (associatedType in associatedTypes) {
      requirements.addAll(associatedType.requirements)
    }

    if (context is SwiftTypeSymbol) {
      processSuperTypes(builder, context)
    }

    // An extension is also a type symbol here, so it gets both its explicit super types and its
    // base class type.
    if (context is SwiftExtensionSymbol) {
      processExtensionBase(builder, context)
    }

    processSuperTypes(builder, associatedTypes)
    processSuperTypes(builder, genericParameters)
    // Requirements are processed last, after all direct conformances are in the builder.
    processRequirements(builder, requirements, associatedTypes = associatedTypes)
  }

  private fun SwiftGenericOwnerSymbol.walkGenericContexts(closure: (SwiftGenericOwnerSymbol) -> Unit) {
    closure(this)
    var parentContext = context
    while (parentContext != null) {
      if (parentContext is SwiftGenericOwnerSymbol) {
        closure(parentContext)
      }
      parentContext = parentContext.context
    }
  }

  private fun SwiftTypeSymbol.collectRequirements(
    requirements: MutableList<SwiftRequirementInfo>,
    context: SwiftContext
  ) {
    // Adds requirements of this symbol and of each raw super type reached, excluding extensions
    // and superclasses. Returning true keeps the walk going.
    SwiftSuperTypesWalker.withRawTypes(context) { type, _ -> requirements.addAll(type.requirements); true }
      .skipExtensions()
      .skipSuperClasses()
      .walkUnsubstituted(this)

    (this as? SwiftExtensionSymbol)?.resolveBaseTypeSymbol()?.also { it.collectRequirements(requirements, context) }
  }

  private fun processExtensionBase(builder: SubstitutionBuilder, context: SwiftExtensionSymbol) {
    // An extension whose base class type cannot be resolved adds nothing.
    val baseClassType = context.getBaseClassType() ?: return
    builder.addConformances(listOf(baseClassType))
  }

  private fun processSuperTypes(builder: SubstitutionBuilder, context: SwiftTypeSymbol) {
    builder.addConformances(context.explicitSuperTypes)
  }

  private fun processSuperTypes(builder: SubstitutionBuilder, genericSymbols: List<SwiftGenericSymbol>) {
    for (genericSymbol in genericSymbols) {
      // Each symbol's raw super types are recorded as conformances of that symbol itself.
      builder.addChildConformances(genericSymbol, genericSymbol.rawSuperTypes)
    }
  }

  private fun processRequirements(
    builder: SubstitutionBuilder,
    requirements: List<SwiftRequirementInfo>,
    associatedTypes: List<SwiftAssociatedTypeSymbol>
  ) {
    // Normalization groups requirements by generic variables. A group carries either an exact type
    // or conformance requirements.
    val normalizedRequirements = SwiftNormalizedRequirements.normalize(requirements)

    for (group in normalizedRequirements.groups) {
      val sameRequirement = group.exactType
      val targetTypes = group.genericVariables

      // A same-type group only fixes each target to the exact type. The continue skips conformance
      // handling for it.
      if (sameRequirement != null) {

        for (targetType in targetTypes as List<SwiftTypeReference>) {
          // Index 0 starts matching at the first element of the qualifier path.
          builder.setChildType(sameRequirement, targetType.asQualifierList(), 0)
        }
        continue
      }

      val conformanceRequirements = group.conformanceRequirements

      // Super types of all targets are pooled. For example, a group {T, U} with requirement Q,
      // where T resolves to a type with super type P, gives both T and U the conformances [Q, P].
      val superTypes = arrayListOf<SwiftClassType>()
      for (typeReference in (targetTypes as List<SwiftTypeReference>)) {
        superTypes.addAll(typeReference.collectSuperTypes(associatedTypes))
      }

      val conformances = conformanceRequirements + superTypes

      for (targetType in targetTypes as List<SwiftTypeReference>) {
        builder.addChildConformances(conformances, targetType.asQualifierList(), 0)
      }
    }
  }

  private fun SwiftTypeReference.collectSuperTypes(associatedTypesOfContext: List<SwiftAssociatedTypeSymbol>): List<SwiftClassType> {
    val typeSymbol = resolve() as? SwiftTypeSymbol ?: return emptyList()
    // Types other than associated types contribute their full super types directly.
    if (typeSymbol !is SwiftAssociatedTypeSymbol) return typeSymbol.getSuperTypes(project)

    val qualifier = qualifier
    val associatedTypes: List<SwiftAssociatedTypeSymbol> = when {
      // Unqualified or Self-qualified references refer to the associated types gathered for the
      // current context.
      qualifier == null || qualifier is SwiftTypeSelfReference -> associatedTypesOfContext
      else                                                      -> {
        // For a qualified reference like AItem.BItem, the associated types visible from the
        // qualifier's type are searched instead. Any other qualifier yields nothing.
        val resolvedQualifier = qualifier.resolve() as? SwiftTypeSymbol

        if (resolvedQualifier is SwiftAssociatedTypeSymbol)
          SwiftSubstitutionUtil.collectAssociatedTypes(resolvedQualifier, SwiftPlace.of(typeSymbol, project))
        else
          emptyList()
      }
    }

    // Matching is by name only, so every same-named associated type adds its raw super types.
    return associatedTypes.filter { it.name == typeSymbol.name }.flatMap(SwiftAssociatedTypeSymbol::getRawSuperTypes)
  }

  /**
   * Flattens a qualified reference into a path, outermost first, with Self dropped anywhere in the
   * chain. For example, Self.AItem.BItem becomes [AItem, BItem].
   */
  private fun SwiftTypeReference.asQualifierList(): List<SwiftTypeReference> {
    val qualifiers = arrayListOf<SwiftTypeReference>()

    var q: SwiftTypeReference? = this
    while (q != null) {
      if (q !is SwiftTypeSelfReference) {
        qualifiers.add(q)
      }
      q = q.qualifier
    }

    qualifiers.reverse()
    return qualifiers
  }

  companion object {
    private const val MAX_NESTING = 100
  }

}
