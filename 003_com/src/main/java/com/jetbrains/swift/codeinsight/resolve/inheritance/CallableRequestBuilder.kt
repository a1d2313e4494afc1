/*
 * Pairs a base callable with a candidate implementation for a target type and builds a Request: a
 * substitutor for each side that maps generic parameters and Self into the target, plus an
 * ApplicabilityChecker. The choice depends on whether the base, the implementation and the target
 * are protocols or protocol extensions. buildCallableRequest rejects impossible pairings early
 * with the False checker. Otherwise it layers substitutors from project caches in a fixed order,
 * where each step composes onto the result of the one before. getSubstitutorForInheritedMember is
 * a separate path that maps a member seen through an inheriting type.
 */
package com.jetbrains.swift.codeinsight.resolve.inheritance

import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftRequirementSubstitutionCache
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.search.ProtocolImplementingGenericValue
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension
import com.jetbrains.swift.psi.impl.types.substitution.unwrapTypeAlias

/**
 * The context's project locates every cache and resolve service used below.
 */
internal class CallableRequestBuilder(val context: SwiftContext) {

  fun buildCallableRequest(base: SwiftCallableSymbol,
                           impl: SwiftCallableSymbol,
                           targetTypeSymbol: SwiftTypeSymbol): Request {
    val unwrappedTargetType = targetTypeSymbol.unwrapTypeAlias()
    // Base must be a type member, so a null containing type is treated as a broken precondition
    // rather than an operator.
    val baseClass = base.containingTypeSymbol ?: throw AssertionError("base is expected to have a containing class")
    val implClass = impl.containingTypeSymbol
    // Only operator functions may lack a containing type; a null implClass is handled below as the
    // operator case.
    OCLog.LOG.assertTrue(implClass != null || impl.declarationKind.isOperatorFunction())
    val baseIsProtocol = baseClass is SwiftProtocolSymbol
    val baseIsProtocolExtension = SwiftTypeUtil.isProtocolExtension(baseClass)
    val implIsProtocol = implClass is SwiftProtocolSymbol
    val implIsProtocolExtension = SwiftTypeUtil.isProtocolExtension(implClass)
    val targetTypeIsProtocol = unwrappedTargetType is SwiftProtocolSymbol
    val targetTypeIsProtocolExtension = SwiftTypeUtil.isProtocolExtension(unwrappedTargetType)

    val project = context.project
    val substitutionCache = SwiftSubstitutionCache.getInstance(project)
    var baseSubstitutor = SwiftSubstitutor.EMPTY
    var implSubstitutor = SwiftSubstitutor.EMPTY

    // When the target's members cannot be overridden, Self is bound to the target first, so every
    // later composition starts from it.
    if (!SwiftOverrideUtil.canMembersBeOverridden(unwrappedTargetType)) {
      baseSubstitutor = baseSubstitutor.withSelf(unwrappedTargetType)
      implSubstitutor = implSubstitutor.withSelf(unwrappedTargetType)
    }

    // A free operator can only satisfy a protocol requirement. Both Selves go to the target, the
    // base's own generics are matched to the impl's with the protocol supertype check, and the
    // result uses the Equal checker.
    if (implClass == null) {
      if (!baseIsProtocol) {
        return falseRequest(base, impl)
      }
      //operator
      baseSubstitutor = baseSubstitutor.withSelves(unwrappedTargetType)
      implSubstitutor = implSubstitutor.withSelves(unwrappedTargetType)
      baseSubstitutor = substituteOwnGenerics(base as SwiftGenericOwnerSymbol,
                                              impl as SwiftGenericOwnerSymbol,
                                              baseSubstitutor, true)
      implSubstitutor = substituteGenericsToSatisfyNonGenericProtocolMethod(base, baseSubstitutor, impl, implSubstitutor)
      return Request(base, baseSubstitutor, impl, implSubstitutor, ApplicabilityChecker.Equal)
    }
    // A protocol member cannot implement a member of a non-protocol type.
    if (implIsProtocol && !baseIsProtocol) {
      return falseRequest(base, impl)
    }

    // A protocol extension member can only implement a member declared in a protocol or protocol
    // extension.
    if (implIsProtocolExtension && !baseIsProtocol && !baseIsProtocolExtension) {
      return falseRequest(base, impl)
    }
    // For a protocol target, the substitutor inferred from its requirements is composed onto both
    // sides before the class-to-class mapping.
    if (targetTypeIsProtocol || targetTypeIsProtocolExtension) {
      val targetInferredSubstitutor =
        SwiftRequirementSubstitutionCache.getInstance(project).get(unwrappedTargetType as SwiftGenericOwnerSymbol)
      baseSubstitutor = SwiftSubstitutionUtil.compose(baseSubstitutor, targetInferredSubstitutor, true)
      implSubstitutor = SwiftSubstitutionUtil.compose(implSubstitutor, targetInferredSubstitutor, true)
    }

    // Maps the base's containing type as seen from the target, seeded with the substitutor built
    // so far.
    baseSubstitutor = substitutionCache.get(unwrappedTargetType, baseClass, baseSubstitutor, context)

    // An impl declared on the target itself takes the target's own substitutor. Otherwise its
    // class is mapped through the cache, seeded with baseSubstitutor rather than implSubstitutor.
    implSubstitutor = if (implClass === unwrappedTargetType) {
      val substitutor = substitutionCache.get(unwrappedTargetType)
      SwiftSubstitutionUtil.compose(substitutor, implSubstitutor, true)
    }
    else {
      substitutionCache.get(unwrappedTargetType, implClass, baseSubstitutor, context)
    }

    // The supertype check applies only when the base lives in a protocol or protocol extension.
    baseSubstitutor = substituteOwnGenerics(base as SwiftGenericOwnerSymbol,
                                            impl as SwiftGenericOwnerSymbol,
                                            baseSubstitutor, baseIsProtocol || baseIsProtocolExtension)

    baseSubstitutor = setSelfIfProtocolOrProtocolExtension(baseSubstitutor, baseClass, unwrappedTargetType, baseIsProtocol,
                                                           baseIsProtocolExtension)

    implSubstitutor = setSelfIfProtocolOrProtocolExtension(implSubstitutor, implClass, unwrappedTargetType, implIsProtocol,
                                                           implIsProtocolExtension)

    // For an extension target, its requirement-inferred substitutor is composed last. The base
    // side passes false and the impl side passes true to compose.
    if (unwrappedTargetType is SwiftExtensionSymbol) {
      val inferredSubstitutor =
        SwiftRequirementSubstitutionCache.getInstance(project).get(unwrappedTargetType as SwiftGenericOwnerSymbol)
      baseSubstitutor = SwiftSubstitutionUtil.compose(baseSubstitutor, inferredSubstitutor, false)
      implSubstitutor = SwiftSubstitutionUtil.compose(implSubstitutor, inferredSubstitutor, true)
    }
    // A concrete implementation of a protocol requirement may need its own generics inferred to
    // fit the non-generic requirement.
    if (!implIsProtocol && !implIsProtocolExtension && baseIsProtocol) {
      implSubstitutor = substituteGenericsToSatisfyNonGenericProtocolMethod(base, baseSubstitutor, impl, implSubstitutor)
    }
    // Example: a protocol base with a protocol extension target gives ProtocolExtension, and a
    // class base with a class impl gives ClassToClass. A protocol base with a class target falls
    // through to Equal.
    val checker: ApplicabilityChecker = when {
      baseIsProtocol && targetTypeIsProtocolExtension -> ApplicabilityChecker.ProtocolExtension
      !baseIsProtocol && !implIsProtocolExtension -> ApplicabilityChecker.ClassToClass
      else -> ApplicabilityChecker.Equal
    }
    return Request(base, baseSubstitutor, impl, implSubstitutor, checker)
  }

  /**
   * Protocol and protocol extension members get a parameter Self from the inheritor cache, taken
   * from the target and the unwrapped declaring type. Protocol extension members also bind Self to
   * the target itself.
   */
  private fun setSelfIfProtocolOrProtocolExtension(substitutor: SwiftSubstitutor,
                                                   baseClass: SwiftTypeSymbol,
                                                   targetTypeSymbol: SwiftTypeSymbol,
                                                   baseIsProtocol: Boolean,
                                                   baseIsProtocolExtension: Boolean): SwiftSubstitutor {
    var result = substitutor
    if (baseIsProtocol || baseIsProtocolExtension) {
      val baseParameterSelf = SwiftInheritorCache
        .getInstance(context.project)
        .getSelf(targetTypeSymbol, baseClass.unwrapExtension(), context)
      result = result.withParameterSelf(baseParameterSelf)
    }
    if (baseIsProtocolExtension) {
      result = result.withSelf(targetTypeSymbol)
    }
    return result
  }

  private fun falseRequest(base: SwiftCallableSymbol, impl: SwiftCallableSymbol) =
    Request(base, SwiftSubstitutor.EMPTY, impl, SwiftSubstitutor.EMPTY, ApplicabilityChecker.False)

  /**
   * Maps the base's generic parameters to the impl's by position, or returns the substitutor
   * unchanged if the counts differ. Example: base <T: Equatable> and impl <U: Equatable> gives
   * T→U. For a protocol base, a U without supertypes leaves T unbound, and only the first
   * supertype of each parameter is compared.
   */
  private fun substituteOwnGenerics(base: SwiftGenericOwnerSymbol,
                                    impl: SwiftGenericOwnerSymbol,
                                    substitutor: SwiftSubstitutor,
                                    isBaseProtocol: Boolean): SwiftSubstitutor {
    val baseParameters = base.genericParameters
    val implParameters = impl.genericParameters
    if (baseParameters.size != implParameters.size) return substitutor
    return baseParameters.zip(implParameters).fold(substitutor) { s, pair ->
      val p1 = pair.first
      val p2 = pair.second
      val baseSuperTypes = p1.getSuperTypes(context.project)
      val implSuperTypes = p2.getSuperTypes(context.project)
      if (isBaseProtocol && baseSuperTypes.isNotEmpty() &&
          (implSuperTypes.isEmpty() || !baseSuperTypes[0].equalsInContext(implSuperTypes[0], context))) {
        s
      }
      else {
        s.withSubstitution(p1, p2.swiftType)
      }
    }
  }

  /**
   * Gives the substitutor for a member reached through an inheriting type, with Selves bound to
   * that type. A member declared on the type itself only gets Self bound.
   */
  fun getSubstitutorForInheritedMember(implTypeSymbol: SwiftTypeSymbol,
                                       baseMemberSymbol: SwiftMemberSymbol): SwiftSubstitutor {
    val baseTypeSymbol = baseMemberSymbol.containingTypeSymbol
    // Members with no containing type are operators only if the declaration kind says so; the
    // declared type of the impl is unwrapped before it becomes Self.
    if (baseTypeSymbol == null) { //operator
      if (baseMemberSymbol.declarationKind.isOperatorFunction()) {
        return SwiftSubstitutor.EMPTY.withSelves(implTypeSymbol.unwrapExtension())
      }
      else {
        return SwiftSubstitutor.EMPTY
      }
    }
    // Protocols and protocol extensions get no substitution here.
    if (SwiftTypeUtil.isProtocolOrProtocolExtension(implTypeSymbol)) return SwiftSubstitutor.EMPTY

    val substitutor = when {
      baseTypeSymbol == implTypeSymbol -> SwiftSubstitutor.EMPTY
      else -> {
        val cache = SwiftSubstitutionCache.getInstance(context.project)
        cache.get(implTypeSymbol, baseTypeSymbol, SwiftSubstitutor.EMPTY, context)
      }
    }

    return substitutor.withSelves(implTypeSymbol)
  }

  /**
   * Applies only when the base is non-generic, the impl is generic, and both declared types have
   * the same domain item count. If recursive inference returns null, the impl substitutor passes
   * through unchanged.
   */
  private fun substituteGenericsToSatisfyNonGenericProtocolMethod(base: SwiftCallableSymbol,
                                                                  baseSubstitutor: SwiftSubstitutor,
                                                                  impl: SwiftCallableSymbol,
                                                                  implSubstitutor: SwiftSubstitutor): SwiftSubstitutor {
    val boundGenerics = base.genericParameters
    if (boundGenerics.isEmpty() && !impl.genericParameters.isEmpty() &&
        base.swiftDeclaredType.domain.itemCount() == impl.swiftDeclaredType.domain.itemCount()) {
      val genericValue = ProtocolImplementingGenericValue(base, baseSubstitutor, impl, implSubstitutor, context)
      return SwiftSymbolsManager.getInstance(context.project).resolveContext
                 .tryRecursiveGenericInference(base, genericValue, CacheKind.Type, context.project) ?: implSubstitutor
    }
    return implSubstitutor
  }
}
