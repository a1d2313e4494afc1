/*
 * Decides whether one Swift member (a method, initializer, operator, property, enum case or
 * associated type) can inherit, override or implement another, and builds the substitutors that
 * map a base member's types into an implementing type. Checks go from cheap filters (name,
 * declaration kind, parameter names, generic count, staticness), through the relation between the
 * containing types (with special cases for extensions and protocols), to a comparison of
 * substituted function types built from a CallableRequestBuilder request. Callable results go
 * through SwiftCallableInheritorCache, and substitutors through SwiftSubstitutionCache. An
 * instance holds only its SwiftContext.
 */
package com.jetbrains.swift.codeinsight.resolve.inheritance

import com.intellij.util.EmptyQuery
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.unwrapIsolatedParameters
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.search.supers.SwiftMethodAncestorsSearch
import com.jetbrains.swift.search.supers.SwiftVariableAncestorsSearch
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftFailableStatus
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftRawEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftStaticness
import com.jetbrains.swift.symbols.SwiftTaggedEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension
import com.jetbrains.swift.psi.impl.types.substitution.unwrapTypeAlias

/**
 * Service used to check inheritance relations between symbols and types.
 */
class SwiftInheritanceService private constructor(private val context: SwiftContext) {

    /**
     * Returns EMPTY when either member has no containing type or both are the same object.
     * Otherwise it builds a request with the impl's type as the target, then asks the project
     * substitution cache for the implType-to-baseType substitutor, seeded with that request's impl
     * substitutor.
     */
    fun getInheritorSubstitutor(base: SwiftCallableSymbol, impl: SwiftCallableSymbol): SwiftSubstitutor {
        val baseType = base.containingTypeSymbol
        val implType = impl.containingTypeSymbol
        if (implType == null || baseType == null || base === impl) return SwiftSubstitutor.EMPTY

        val requestBuilder = CallableRequestBuilder(context)

        val request = requestBuilder.buildCallableRequest(base, impl, implType)
        val substitutor = request.implSubstitutor
        val cache = SwiftSubstitutionCache.getInstance(context.project)

        return cache.get(implType, baseType, substitutor, context)
    }

    fun checkCouldInherit(
        base: SwiftMemberSymbol, impl: SwiftMemberSymbol, targetTypeSymbol: SwiftTypeSymbol
    ): Boolean {
        if (base === impl) {
            // a member is checked against itself: only callables and variables qualify
            return base is SwiftCallableSymbol || base is SwiftVariableSymbol
        }

        // Differing names rule out inheritance before any kind-specific work. Unlike
        // checkInheriting, this path never checks how the containing types relate: callables go
        // straight to the signature comparison, and variables only need the same static flag.
        if (base.name != impl.name) return false

        return when {
            base is SwiftCallableSymbol && impl is SwiftCallableSymbol -> {
                checkCouldInheritForCallables(base, impl, targetTypeSymbol)
            }
            base is SwiftVariableSymbol && impl is SwiftVariableSymbol -> base.isStatic == impl.isStatic
            else -> false
        }
    }

    private fun checkCouldInheritForCallables(
        base: SwiftCallableSymbol, impl: SwiftCallableSymbol, targetTypeSymbol: SwiftTypeSymbol
    ): Boolean {
        // The fast checks come first because building a request and substituting types costs far
        // more.
        if (!doCallableFastChecks(base, impl)) return false

        val builder = CallableRequestBuilder(context)
        val request = builder.buildCallableRequest(base, impl, targetTypeSymbol)

        return checkCallables(request)
    }

    /**
     * Checks if 'inheritor' is 'base' itself or inherits from it
     */
    @Deprecated("The unsubstituted inheritor cannot be reliably checked due to conditional conformance ")
    fun checkInheritorOrSelf(base: SwiftTypeSymbol, inheritor: SwiftTypeSymbol): Boolean {
        // The extension fallback below runs only when SwiftTypeUtil does not already report a
        // relation.
        if (SwiftTypeUtil.checkInheritorOrSelf(base, inheritor, context)) return true

        // if inheritor is an extension, check against the base type of this extension
        if (inheritor is SwiftExtensionSymbol) {
            val inheritorSymbol = inheritor.resolveBaseTypeSymbol()
            // An extension whose extended type is base itself counts only when base is a protocol.
            // For example, an extension of protocol P checked against P gives true, but an
            // extension of struct S checked against S gives false.
            if (inheritorSymbol === base) return base.declarationKind == SwiftDeclarationKind.protocolDeclaration
            if (inheritorSymbol == null) return false

            // The extended type may itself need the same extension handling, so the check recurses
            // on it.
            return checkInheritorOrSelf(base, inheritorSymbol)
        }
        return false
    }

    fun checkDirectInheriting(base: SwiftMemberSymbol, impl: SwiftMemberSymbol): Boolean {
        // The impl's own container is the target, so members without one (free functions) are
        // rejected here.
        val targetTypeSymbol = impl.containingTypeSymbol ?: return false
        return checkInheriting(base, impl, targetTypeSymbol)
    }

    fun checkInheriting(
        base: SwiftMemberSymbol, impl: SwiftMemberSymbol, targetTypeSymbol: SwiftTypeSymbol
    ): Boolean {
        val baseKind = base.declarationKind
        val implKind = impl.declarationKind
        // Dispatches on the base's kind. The impl's kind must match, with two exceptions: a raw
        // enum case may stand in for a property, and a tagged enum case for a callable member. The
        // casts rely on each kind implying the matching symbol class.
        return when (baseKind) {
            SwiftDeclarationKind.property -> (implKind == SwiftDeclarationKind.property || impl is SwiftRawEnumCaseSymbol)
                    && checkInheriting(
                base as SwiftVariableSymbol,
                impl as SwiftVariableSymbol,
                targetTypeSymbol
            )
            in SwiftDeclarationKind.OPERATOR_FUNCTIONS -> baseKind == implKind && checkInheriting(
                base as SwiftCallableSymbol,
                impl as SwiftCallableSymbol,
                targetTypeSymbol
            )
            in SwiftDeclarationKind.CALLABLE_MEMBERS -> when {
                implKind == baseKind ->
                    checkInheriting(
                        base as SwiftCallableSymbol,
                        impl as SwiftCallableSymbol,
                        targetTypeSymbol
                    )
                impl is SwiftTaggedEnumCaseSymbol -> checkInheriting(
                    base as SwiftCallableSymbol,
                    impl as SwiftCallableSymbol,
                    targetTypeSymbol
                )
                else -> false
            }
            // An associated type may be satisfied by any declaration kind listed in
            // ASSOCIATED_TYPE_INHERITORS, not only by another associated type.
            SwiftDeclarationKind.associatedType -> (implKind in SwiftDeclarationKind.ASSOCIATED_TYPE_INHERITORS
                    && checkInheriting(
                base as SwiftAssociatedTypeSymbol, impl as SwiftTypeSymbol, targetTypeSymbol
            ))
            else -> false
        }
    }

    fun checkInheriting(
        base: SwiftVariableSymbol, impl: SwiftVariableSymbol, targetTypeSymbol: SwiftTypeSymbol
    ): Boolean {
        // Variables are matched only by name and by how their containing types relate; their
        // declared types are never compared.
        return base.name == impl.name && base is SwiftMemberSymbol && impl is SwiftMemberSymbol && checkContainingTypeInheriting(base, impl, targetTypeSymbol)
    }

    fun checkInheriting(
        baseSymbol: SwiftCallableSymbol, implSymbol: SwiftCallableSymbol, targetTypeSymbol: SwiftTypeSymbol
    ): Boolean {
        if (!doCallableFastChecks(baseSymbol, implSymbol)) return false

        // An operator with no containing type can only satisfy an operator declared in a protocol.
        // That path skips the cache and the containing-type check and compares signatures
        // directly. An operator that has a container falls through to the normal path.
        if (baseSymbol.declarationKind in SwiftDeclarationKind.OPERATOR_FUNCTIONS) {
            val baseContainingType = baseSymbol.containingTypeSymbol ?: return false

            if (implSymbol.containingTypeSymbol == null) {
                if (baseContainingType.declarationKind != SwiftDeclarationKind.protocolDeclaration) return false
                val request = CallableRequestBuilder(context).buildCallableRequest(baseSymbol, implSymbol, targetTypeSymbol)
                return checkCallables(request)
            }
        }

        val cache = SwiftCallableInheritorCache.getInstance(context.project)

        // Because of the `||`, a false from the cache does not end the check: the uncached
        // computation still runs in that case.
        return cache.get(baseSymbol, implSymbol, this) || checkCallableInheritingUncached(
            baseSymbol,
            implSymbol,
            targetTypeSymbol
        )
    }

    /**
     * Steps run from cheapest to costliest: the container-kind checks, then the relation between
     * the containing types, then the full signature comparison.
     */
    fun checkCallableInheritingUncached(
        baseSymbol: SwiftCallableSymbol,
        implSymbol: SwiftCallableSymbol,
        targetTypeSymbol: SwiftTypeSymbol
    ): Boolean {
        if (!doTypesFastChecks(baseSymbol, implSymbol)) return false
        if (!checkContainingTypeInheriting(baseSymbol, implSymbol, targetTypeSymbol)) return false

        val request = CallableRequestBuilder(context).buildCallableRequest(baseSymbol, implSymbol, targetTypeSymbol)
        return checkCallables(request)
    }

    private fun checkInheriting(
        baseSymbol: SwiftAssociatedTypeSymbol, implSymbol: SwiftTypeSymbol, targetTypeSymbol: SwiftTypeSymbol,
    ): Boolean {
        return baseSymbol.name == implSymbol.name
                && checkContainingTypeInheriting(baseSymbol, implSymbol, targetTypeSymbol)
    }

    /**
     * Same-container pairs return false, so a member never inherits from a sibling declared in the
     * same type.
     */
    fun checkContainingTypeInheriting(
        baseSymbol: SwiftMemberSymbol, implSymbol: SwiftMemberSymbol, targetTypeSymbol: SwiftTypeSymbol
    ): Boolean {
        val baseClass = baseSymbol.containingTypeSymbol ?: return false
        val implClass = implSymbol.containingTypeSymbol ?: return false
        if (baseClass === implClass) {
            return false
        }

        // A direct inheritor-or-self relation between the containers is enough.
        if (checkInheritorOrSelf(baseClass, implClass)) return true

        // Extensions are replaced by the types they extend, so the checks below can compare the
        // declared types.
        val baseUnwrappedClass = baseClass.unwrapExtension()
        val implUnwrappedClass = implClass.unwrapExtension()

        // In the case of an extension, we need to check inheriting from the protocol as well
        if (baseClass is SwiftExtensionSymbol && (baseUnwrappedClass is SwiftProtocolSymbol)) {
            // impl belongs to the extended protocol itself or to another extension of it
            if (implClass == baseUnwrappedClass || implUnwrappedClass == baseUnwrappedClass) {
                return false
            }

            if (checkInheritorOrSelf(baseUnwrappedClass, implUnwrappedClass)) {
                // When the impl's type conforms to the protocol that base's extension extends, the
                // result depends on whether an ancestor search finds at least one ancestor of the
                // base member.
                return hasAncestors(baseSymbol)
            }
        }
        // Rules out pairs whose containers make overriding impossible before checking against the
        // target type.
        if (!checkInvalidCases(baseClass, implClass, baseUnwrappedClass, implUnwrappedClass)) {
            return false
        }

        // Check the relation in the context of the target type
        val targetTypeUnwrapped = targetTypeSymbol.unwrapExtension().unwrapTypeAlias()
        // If the target is the impl's own type, base's container must be its ancestor. Otherwise
        // both must be ancestors of the target. Example: base in protocol P, impl in class C,
        // target D with D: C, P. Both checks pass, so C's member implements P's requirement for D.
        if (targetTypeUnwrapped === implUnwrappedClass) {
            if (checkInheritorOrSelf(baseClass, targetTypeSymbol)) return true
        } else {
            if (checkInheritorOrSelf(baseClass, targetTypeUnwrapped)
                && checkInheritorOrSelf(implUnwrappedClass, targetTypeUnwrapped)
            ) return true
        }

        return false
    }

    private fun checkInvalidCases(
        baseClass: SwiftTypeSymbol,
        implClass: SwiftTypeSymbol,
        baseUnwrappedClass: SwiftTypeSymbol,
        implUnwrappedClass: SwiftTypeSymbol
    ): Boolean {
        // Base is declared in an extension of the impl's own container.
        if (baseUnwrappedClass === implClass) return false

        // if the classes are extensions of the same classes then they cannot override each other
        if (baseClass is SwiftExtensionSymbol && implClass is SwiftExtensionSymbol) {
            if (baseClass.baseType.equalsInContext(implClass.baseType, context)) {
                return false
            }
        }

        // A member of an extension cannot override a member of the non-protocol type it extends.
        if (baseClass === implUnwrappedClass && baseClass !is SwiftProtocolSymbol) return false
        // a protocol member cannot override a member of a non-protocol type
        if (implClass is SwiftProtocolSymbol && baseClass !is SwiftProtocolSymbol) return false

        // if baseClass inherits implClass then impl cannot override base
        if (checkInheritorOrSelf(implClass, baseClass)) return false

        // Same as before, but for the unwrapped extensions
        if (baseUnwrappedClass !== implUnwrappedClass && checkInheritorOrSelf(
                implUnwrappedClass,
                baseUnwrappedClass
            )
        ) return false

        return true
    }

    /**
     * Returns true as soon as the ancestor search finds its first result. Any member other than a
     * callable or a variable logs an error and searches an empty query, so the result is false.
     */
    private fun hasAncestors(baseSymbol: SwiftMemberSymbol) = when (baseSymbol) {
        is SwiftCallableSymbol -> SwiftMethodAncestorsSearch.search(baseSymbol, context.project, false)
        is SwiftVariableSymbol -> SwiftVariableAncestorsSearch.search(baseSymbol, context.project, false)
        else -> {
            OCLog.LOG.error("Not intended to be called with type $baseSymbol")
            EmptyQuery.getEmptyQuery<Any?>()
        }
    }.findFirst() != null

    /**
     * Delegates to CallableRequestBuilder, which holds the substitution logic.
     */
    fun getSubstitutorForInheritedMember(
        implTypeSymbol: SwiftTypeSymbol,
        baseMemberSymbol: SwiftMemberSymbol
    ): SwiftSubstitutor {
        return CallableRequestBuilder(context).getSubstitutorForInheritedMember(implTypeSymbol, baseMemberSymbol)
    }

    private fun checkCallables(request: Request): Boolean {
        val base = request.base
        val impl = request.impl

        if (base is SwiftInitializerSymbol && impl is SwiftInitializerSymbol &&
            base.failableStatus == SwiftFailableStatus.none && impl.failableStatus != SwiftFailableStatus.none
        ) {
            // initializers cannot inherit if base is not failable but impl is failable
            return false
        }

        // Both types are substituted at the impl's place, so they resolve in the same context
        // before they are compared.
        val place = SwiftPlace.of(impl, context.project)
        var baseType = request.baseSubstitutor.substitute(base.swiftDeclaredType, place)
        var implType = request.implSubstitutor.substitute(impl.swiftDeclaredType, place)

        // Initializers are compared without their result types, because each one yields its own
        // containing type.
        if (base is SwiftInitializerSymbol && impl is SwiftInitializerSymbol) {
            baseType = baseType.stripImage()
            implType = implType.stripImage()
        }
        // Isolated-parameter wrappers are removed so they do not count as a signature difference.
        baseType = baseType.unwrapIsolatedParameters()
        implType = implType.unwrapIsolatedParameters()

        // The request's checker decides whether the two substituted types are compatible.
        return request.checker.checkType(baseType, implType, place)
    }

    /**
     * Keeps the parameter domain, async/throws kind and attributes, and replaces only the result
     * type with Void.
     */
    private fun SwiftFunctionType.stripImage(): SwiftFunctionType = SwiftTypeFactory.getInstance()
        .createFunctionType(
            domain,
            SwiftType.VOID,
            this.asyncThrowsKind,
            attributes
        )

    /**
     * Each check here uses only symbol metadata, with no type substitution.
     */
    private fun doCallableFastChecks(baseSymbol: SwiftCallableSymbol, implSymbol: SwiftCallableSymbol): Boolean {
        if (baseSymbol.name != implSymbol.name) return false
        if (!checkDeclarationKind(baseSymbol, implSymbol)) return false
        if (!SwiftTypeUtil.checkParameterNamesEqual(baseSymbol.swiftDeclaredType, implSymbol.swiftDeclaredType)) return false
        // The impl may declare more generic parameters than the base, but never fewer.
        if (baseSymbol.genericParameters.size > implSymbol.genericParameters.size) return false

        // Staticness is not checked for operator functions
        if (!baseSymbol.declarationKind.isOperatorFunction() && !checkStaticness(baseSymbol, implSymbol)) return false
        return true
    }

    /**
     * Base's container must exist and allow its members to be overridden. The impl's container may
     * be null only for operator functions.
     */
    private fun doTypesFastChecks(base: SwiftCallableSymbol, impl: SwiftCallableSymbol): Boolean {
        val baseTypeSymbol = base.containingTypeSymbol ?: return false
        if (!SwiftOverrideUtil.canMembersBeOverridden(baseTypeSymbol)) return false
        val implTypeSymbol = impl.containingTypeSymbol

        // Fast early exit
        val baseTypeKind = baseTypeSymbol.declarationKind
        val implTypeKind = implTypeSymbol?.declarationKind
        if (implTypeKind == SwiftDeclarationKind.protocolDeclaration && baseTypeKind != SwiftDeclarationKind.protocolDeclaration) {
            return false
        }

        if (implTypeSymbol == null && !impl.declarationKind.isOperatorFunction()) return false

        return true
    }

    /**
     * Kinds must match, except that a method requirement may be implemented by an enum case.
     */
    private fun checkDeclarationKind(base: SwiftCallableSymbol, impl: SwiftCallableSymbol): Boolean {
        val baseKind = base.declarationKind
        val implKind = impl.declarationKind
        return when {
            baseKind == implKind -> true
            // a method may be implemented by an enum case
            baseKind == SwiftDeclarationKind.method -> implKind == SwiftDeclarationKind.enumCase
            else -> false
        }
    }

    /**
     * Example: a protocol's `static` requirement implemented by a `class` member passes, while a
     * class's `static` member with a `class` impl fails. A `class` base accepts any static impl.
     * Otherwise the staticness must be equal.
     */
    private fun checkStaticness(base: SwiftCallableSymbol, impl: SwiftCallableSymbol): Boolean {
        val baseStaticness = base.staticness
        val implStaticness = impl.staticness
        return when {
            baseStaticness == SwiftStaticness.CLASS -> implStaticness != SwiftStaticness.NOT_STATIC
            implStaticness == SwiftStaticness.CLASS -> SwiftTypeUtil.isProtocolOrProtocolExtension(base.containingTypeSymbol)
                && baseStaticness == SwiftStaticness.STATIC
            else -> baseStaticness == implStaticness
        }
    }

    /**
     * Each call creates a new service bound to the given context, so no instance is shared between
     * contexts.
     */
    companion object {
        @JvmStatic
        fun getInstance(context: SwiftContext): SwiftInheritanceService = SwiftInheritanceService(context)
    }
}
