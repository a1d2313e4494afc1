/*
 * Prepares Equatable/Hashable generation for Swift types using a top-level `==` operator and a
 * `hash(into:)` method, while also noticing an existing `hashValue` property. Construction reads
 * the base type's Hashable and Equatable inheritance to decide whether to add Hashable conformance
 * and whether the generated members call super, and it checks the superclass for a `hash` to
 * override. The processor searches the type's members and then, for `==`, project-wide top-level
 * symbols. createGenerator turns these flags plus the declaration kind into the generator's
 * inputs.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.SwiftBundle.message
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.globalCache.SwiftGlobalProjectSymbolsCache
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.types.asInoutType
import com.jetbrains.swift.psi.impl.types.resolvesTo
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import org.jetbrains.annotations.Nls

import java.util.EnumSet
import com.jetbrains.swift.lang.generate.calculateProtocolInheritanceKind
import com.jetbrains.swift.lang.generate.isActor

internal class RegularContext(declaration: SwiftTypeDeclaration, symbol: SwiftTypeSymbol) :
    SwiftGenerateEqualsHashValueContext(declaration, symbol) {
    /**
     * True only when the base type does not already inherit Hashable.
     */
    override val shouldAddHashableInheritance: Boolean
    /**
     * When true, the generated `hash` carries OVERRIDE.
     */
    private val isOverridesHash: Boolean
    private val shouldCallSuperHash: Boolean
    private val shouldCallSuperEquals: Boolean

    init {
        val hashableInheritance = baseSymbol.calculateProtocolInheritanceKind(SwiftCommonClassNames.swiftHashable, context)
        shouldAddHashableInheritance = !hashableInheritance.isInherits
        // Super's `hash` is called only when the Hashable inheritance is an override.
        shouldCallSuperHash = hashableInheritance.isOverride
        isOverridesHash = collectEqualsAndHash(superClass, true, true).hash != null
        val equatableInheritance = baseSymbol.calculateProtocolInheritanceKind(SwiftCommonClassNames.swiftEquatable, context)
        shouldCallSuperEquals = equatableInheritance.isOverride
    }

    override fun createGenerator(equalsTemplate: SwiftGenerateEqualsTemplate): SwiftGenerateEqualsHashValueGenerator {
        // Every declaration kind outside VALUE_TYPES gets an identity check in the generated `==`.
        val shouldCheckIdentity = !SwiftDeclarationKind.VALUE_TYPES.contains(baseSymbol.declarationKind)
        // Only classDeclaration gets the type check in addition.
        val shouldCheckType = baseSymbol.declarationKind == SwiftDeclarationKind.classDeclaration
        // A copy keeps OVERRIDE and NONISOLATED on `hash` alone, since the unmodified set is
        // passed separately for `==`.
        val hashSpecifiers = EnumSet.copyOf(declarationSpecifiers)
        if (isOverridesHash) hashSpecifiers.add(SwiftDeclarationSpecifiers.OVERRIDE)
        // On an actor, `hash(into:)` is marked nonisolated so it can satisfy the synchronous
        // Hashable requirement.
        if (baseSymbol.isActor) hashSpecifiers.add(SwiftDeclarationSpecifiers.NONISOLATED)
        return SwiftGenerateEqualsHashValueRegularGenerator(
            declaration,
            hashSpecifiers, this.declarationSpecifiers,
            shouldCallSuperHash, shouldCallSuperEquals, shouldCheckIdentity, shouldCheckType,
            baseSymbol,
            superClass,
            equalsTemplate
        )
    }

    override fun collectEqualsAndHashWithProcessor(
        typeSymbol: SwiftTypeSymbol,
        processor: EqualsAndHashProcessor,
        processSuperClasses: Boolean
    ) {
        // Members, and superclasses when requested, are searched first; the top-level `==` search
        // follows.
        super.collectEqualsAndHashWithProcessor(typeSymbol, processor, processSuperClasses)
        // "==" operators are declared at top level, so they are searched project-wide
        if (processor.shouldSearchForEquals) {
            SwiftGlobalProjectSymbolsCache.processTopLevelSymbols(project, processor, "==")
        }
    }

    override fun createEqualsAndHashProcessor(onlyHash: Boolean): EqualsAndHashProcessor {
        // Methods are always scanned for `hash(into:)`. Operator functions and properties are
        // added only when `==` and `hashValue` must also be found.
        val kinds = EnumSet.of(SwiftDeclarationKind.method)
        if (!onlyHash) {
            kinds.add(SwiftDeclarationKind.infixOperatorFunction)
            kinds.add(SwiftDeclarationKind.property)
        }
        return object : EqualsAndHashProcessor(file, symbol, kinds, onlyHash, true) {
            override fun isEquals(callable: SwiftCallableSymbol): Boolean {
                if (callable.name != "==") return false
                val type = callable.swiftDeclaredType
                val domain = type.domain.items
                // Matches only `==` whose two parameters both resolve to the context's type and
                // whose result resolves to Bool. For a type T, `==(T, T) -> Bool` matches, while
                // `==(T, Int) -> Bool` or a three-parameter form does not.
                if (domain.size == 2 &&
                    domain[0].swiftType.resolvesTo(this@RegularContext.symbol, place) &&
                    domain[1].swiftType.resolvesTo(this@RegularContext.symbol, place) &&
                    type.image.resolvesTo(SwiftCommonClassNames.swiftBool, place)
                ) {
                    return true
                }
                return false
            }

            override fun isHash(member: SwiftMemberSymbol): Boolean {
                // Non-callable members are rejected first. The callable must be `hash` returning
                // Void with one parameter labelled `into` of type `inout Hasher`. A plain `Hasher`
                // parameter fails because asInoutType() yields null and the comparison with true
                // is then false.
                val callable = member as? SwiftCallableSymbol ?: return false
                return callable.name == "hash"
                    && callable.swiftDeclaredType.image === SwiftType.VOID
                    && callable.swiftDeclaredType.domain.items.size == 1
                    && callable.swiftDeclaredType.domain.items[0].externalName == "into"
                    && callable.swiftDeclaredType.domain.items[0].swiftType.asInoutType()?.component?.resolvesTo(SwiftCommonClassNames.hasher, place) == true
            }

            /**
             * An instance `hashValue` property is reported as the older hash form; static ones are
             * ignored.
             */
            override fun isOldHash(member: SwiftMemberSymbol) =
                member.declarationKind == SwiftDeclarationKind.property &&
                        !member.isStatic &&
                        member.name == "hashValue"

            override fun acceptsName(name: String): Boolean {
                // Names outside these three are filtered out before the shape checks above.
                return name == "hashValue" || name == "==" || name == "hash"
            }

            @get:Nls
            override val alreadyDefinedMessage: String? get() {
                // The branches go from most to fewest found members, so all three found hits the
                // first branch, and `hash` plus `==` without `hashValue` hits the second.
                return when {
                    equals != null && hash != null && oldHash != null -> message(
                        "generate.method.0.property.1.and.operator.function.2.are.already.defined", "hash", "hashValue", "=="
                    )
                    equals != null && hash != null -> message(
                        "generate.method.0.and.operator.function.1.are.already.defined", "hash", "=="
                    )
                    equals != null && oldHash != null -> message(
                        "generate.property.0.and.operator.function.1.are.already.defined", "hashValue", "=="
                    )
                    hash != null && oldHash != null -> message(
                        "generate.method.0.and.property.1.are.already.defined", "hash", "hashValue"
                    )
                    hash != null -> message("generate.method.0.is.already.defined", "hash")
                    equals != null -> message("generate.operator.function.0.is.already.defined", "==")
                    oldHash != null -> message("generate.property.0.is.already.defined", "hashValue")
                    else -> null
                }
            }
        }
    }
}
