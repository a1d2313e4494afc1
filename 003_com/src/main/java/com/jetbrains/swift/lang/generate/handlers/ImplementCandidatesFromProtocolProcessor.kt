/*
 * Turns each requirement a protocol reports into a member-chooser candidate. A requirement is
 * skipped if it is already implemented or if its type is unresolved. The candidate is then marked
 * optional, an override, or a preferred alternative of another candidate. The processor reads and
 * writes the collections shared on owner, and it also fills the two per-tree collections passed
 * in. Because of this, duplicate detection depends on which members earlier calls have already
 * recorded. owner.implementedSignatures is only read here, so it must be filled before this
 * processor runs.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.isInvalid
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.lang.generate.SwiftMemberChooserObject
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.impl.SwiftSyntheticInitializerSymbolImpl
import java.util.EnumSet
import java.util.stream.Collectors

/**
 * Collects candidates to be implemented from a protocol.
 */
internal class ImplementCandidatesFromProtocolProcessor(name: String?,
                                                        place: SwiftPlace,
                                                        kinds: EnumSet<SwiftDeclarationKind>,
                                                        private val useNewHashableBehavior: Boolean,
                                                        private val owner: SwiftOverrideImplementContext,
                                                        private val protocolSymbol: SwiftProtocolSymbol,
                                                        private val hasImplicitImplementation: Boolean,
                                                        private val currentTreeSignatures: SwiftMemberSymbolSet,
                                                        private val currentTreeCandidates: MutableList<SwiftMemberChooserObject>)
: SwiftAbstractSymbolProcessor<SwiftSymbol>(name, place, kinds) {

    override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
        if (state.isInvalid()) {
            return true
        }
        val member = symbol as SwiftMemberSymbol

        // Each `return@run` drops the current member without adding a candidate, while the walk
        // still continues.
        run {
            // With the new Hashable behaviour, `hashValue` is never offered, and `hash(into:)` is
            // offered only when the base symbol has no `hashValue` property.
            if (useNewHashableBehavior) {
                if (member.isHashValue()) {
                    return@run
                }

                if (member.isHashInto(owner.project)) {
                    val protoSymbol = owner.baseSymbol
                    val hasHashValue = !protoSymbol.processRawMembers(HashValuePropertyProcessor(null, owner.context, SwiftDeclarationKind.property.asEnumSet()), ResolveState.initial())
                    if (hasHashValue) {
                        return@run
                    }
                }
            }

            val type = member.swiftType
            // A member whose type is missing or UNKNOWN cannot produce a usable signature, so it
            // is skipped.
            if (type == null || SwiftType.UNKNOWN === type) {
                return@run
            }

            // The member is skipped if it has a real, non-synthetic implementation or if a
            // top-level operator already satisfies it.
            if (owner.implementedSignatures.containsNonSyntheticImplementationOf(member) ||
                owner.isImplementedByTopLevelOperator(member)) {
                return@run
            }

            val mainTypeSymbol = protocolSymbol
            val candidate = owner.createCandidate(mainTypeSymbol, member)
            candidate.isImplement = true
            // The candidate is optional if the caller flagged an implicit implementation or if the
            // requirement is declared `optional`.
            candidate.isOptional = hasImplicitImplementation || member.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL)
            // Initializers from a protocol need the `required` keyword; no protocol requirement
            // needs `override`.
            candidate.isNeedsRequiredKeyword = member is SwiftInitializerSymbol
            candidate.isNeedsOverrideKeyword = false

            // When the same signature was already met in this protocol tree, owner drops the
            // earlier tree candidates the member could inherit from. Note that
            // currentTreeCandidates itself keeps them.
            if (currentTreeSignatures.containsDuplicateOf(member)) {
                currentTreeCandidates.stream()
                        .filter { owner.checkCouldInherit(member, it.symbol) }.forEach { owner.candidates.remove(it) }
            }
            // Initializers, and signatures already seen in other protocols, are grouped with every
            // candidate related to them by inheritance in either direction.
            if (member is SwiftInitializerSymbol || owner.protocolSignatures.containsDuplicateOf(member)) {
                val duplicates = owner.candidates.stream()
                        .filter { owner.checkCouldInherit(member, it.symbol) || owner.checkCouldInherit(it.symbol, member) }
                        .collect(Collectors.toList())
                duplicates.add(candidate)
                val bestChoice = owner.pickPreferredProtocolDuplicate(duplicates)
                // Example: for duplicates [A, B, new] where B is picked, A and new point to B and
                // B points to null.
                duplicates.forEach {it.preferredAlternative = if (it !== bestChoice) bestChoice else null}
            }

            // overrideExists means the superclass chain already implements this member.
            val overrideExists = owner.superClassSignatures.containsImplementationOf(member)
            var mockOverride: SwiftMemberSymbol? = null
            // The mock implementation acts as this type's version of the member. It is checked
            // against the superclass to see whether the superclass provides it as a member.
            if (owner.superClassSignatures.hasMembersWithName(member.name)) {
                //only build override if there's at least one member with the same name in super classes
                mockOverride = owner.buildMockImplementation(member, owner.symbol)
            }
            val isMockOverrideImplementedInSuperClassAsMember = mockOverride != null && owner.superClassSignatures.containsSymbolImplementedBy(mockOverride)
            // When the superclass both implements the member and provides the mock as a member,
            // the candidate is dropped in implement-only mode. Otherwise it becomes an override.
            // Initializers are excluded.
            if (overrideExists && isMockOverrideImplementedInSuperClassAsMember && member !is SwiftInitializerSymbol) {
                if (owner.isImplementOnly) {
                    return@run
                } else {
                    candidate.isImplement = false
                    candidate.isOverride = true
                }
            }
            // The first existing candidate the member could inherit from becomes the preferred
            // alternative, even when none is found and the value is null.
            if (overrideExists) {
                val superCandidate = owner.candidates.stream()
                        .filter { owner.checkCouldInherit(member, it.symbol) }
                        .findFirst()
                        .orElse(null)
                // The same implement/override switch applies when the super candidate's `required`
                // and `override` flags match this candidate's flags.
                if (isMockOverrideImplementedInSuperClassAsMember && superCandidate != null &&
                    superCandidate.isNeedsRequiredKeyword == candidate.isNeedsRequiredKeyword &&
                    superCandidate.isNeedsOverrideKeyword == candidate.isNeedsOverrideKeyword) {
                    if (owner.isImplementOnly) {
                        return@run
                    } else {
                        candidate.isImplement = false
                        candidate.isOverride = true
                    }
                }
                candidate.preferredAlternative = superCandidate
            }
            else if (isMockOverrideImplementedInSuperClassAsMember) {
                // Here the mock is implemented in the superclass but the member itself is not. The
                // related existing candidate now points to the new candidate, which becomes an
                // override while staying an implement.
                owner.candidates.stream()
                        .filter { owner.checkCouldInherit(it.symbol, mockOverride!!) }
                        .findFirst()
                        .ifPresent { it.preferredAlternative = candidate }
                candidate.isOverride = true
            }
            else {
                val impl = owner.implementedSignatures.implementationsOf(member)
                // Outside classes, an existing implementation makes the requirement optional; a
                // synthetic default initializer also counts as satisfying it.
                if (impl.isNotEmpty() && owner.baseSymbol.declarationKind != SwiftDeclarationKind.classDeclaration) {
                    if (impl.any { it is SwiftSyntheticInitializerSymbolImpl && it.isDefaultInitializer }) {
                        candidate.isSatisfiedBySyntheticDefaultInitializer = true
                    }
                    candidate.isOptional = true
                }
            }

            // The member and candidate are recorded only after all checks pass, so later calls see
            // them in their duplicate tests.
            currentTreeSignatures.add(member)
            owner.protocolSignatures.add(member)
            currentTreeCandidates.add(candidate)
            owner.candidates.add(candidate)
        }

        // Always true, so every protocol member is processed.
        return true

    }

}
