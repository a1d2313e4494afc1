/*
 * Configures equality and hash generation for NSObject-based types, where equality is an `isEqual`
 * method and the hash is a `hash` property rather than Hashable conformance. At construction it
 * looks up both members on the superclass to decide whether the generated code calls super, and it
 * marks every generated member with OVERRIDE. The processor it builds finds existing
 * `isEqual`/`hash` members and reports them. The generator receives the flags and the shared
 * specifier set.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.SwiftBundle.message
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import org.jetbrains.annotations.Nls

import java.util.EnumSet

internal class NsObjectBasedContext(declaration: SwiftTypeDeclaration, symbol: SwiftTypeSymbol): SwiftGenerateEqualsHashValueContext(declaration, symbol) {
    /**
     * Always false, so this context never adds Hashable conformance.
     */
    override val shouldAddHashableInheritance: Boolean = false
    private val shouldCallSuperEquals: Boolean
    private val shouldCallSuperHash: Boolean

    init {
        // Each flag is true only when the superclass lookup returned that member, and only then
        // does the generated code call super.
        val equalsAndHash = collectEqualsAndHash(superClass,  true)
        shouldCallSuperEquals = equalsAndHash.equals != null
        shouldCallSuperHash = equalsAndHash.hash != null
        // The same specifier set is later handed unchanged to the generator, so both generated
        // members get OVERRIDE.
        declarationSpecifiers.add(SwiftDeclarationSpecifiers.OVERRIDE)
    }

    override fun createEqualsAndHashProcessor(onlyHash: Boolean): EqualsAndHashProcessor {
        // Properties are always scanned for `hash`. Methods are scanned only when `isEqual` is
        // also wanted, so with onlyHash an existing `isEqual` is not looked for.
        val kinds = EnumSet.of(SwiftDeclarationKind.property)
        if (!onlyHash) kinds.add(SwiftDeclarationKind.method)
        return object: EqualsAndHashProcessor(file, symbol, kinds, onlyHash, false) {
            // Accepts `isEqual` only with exactly one parameter that is not named; a two-parameter
            // `isEqual` is rejected.
            override fun isEquals(callable: SwiftCallableSymbol): Boolean =
                callable.name == "isEqual" &&
                        callable.swiftDeclaredType.domain.items.size == 1 && !callable.swiftDeclaredType.domain.items[0].isNamed

            override fun isHash(member: SwiftMemberSymbol): Boolean =
                member.declarationKind == SwiftDeclarationKind.property &&
                        !member.isStatic &&
                        member.name == "hash"

            // Always false, so no member counts as an older-style hash here.
            override fun isOldHash(member: SwiftMemberSymbol) = false

            override fun acceptsName(name: String): Boolean = name == "hash" || name == "isEqual"

            @get:Nls
            override val alreadyDefinedMessage: String? get() {
                return when {
                    // Both found gives the combined message, one found names just that member, and
                    // none gives null.
                    equals != null && hash != null -> message("generate.method.0.and.property.1.are.already.defined", "isEqual", "hash")
                    equals != null -> message("generate.method.0.is.already.defined", "isEqual")
                    hash != null -> message("generate.property.0.is.already.defined", "hash")
                    else -> null
                }
            }
        }
    }

    override fun createGenerator(equalsTemplate: SwiftGenerateEqualsTemplate): SwiftGenerateEqualsHashValueGenerator =
        SwiftGenerateEqualsHashValueNsObjectBasedGenerator(
            declaration, declarationSpecifiers, shouldCallSuperHash, shouldCallSuperEquals, baseSymbol, equalsTemplate
        )
}
