/*
 * Turns a flat list of generic requirements into groups of types that same-type requirements join
 * together, each with the conformances required of its members. `normalize` passes every
 * requirement to a private builder, which maps each type to a mutable set that all types in the
 * same group share. When two groups meet, their sets are merged and the keys are repointed to the
 * merged set. Conformance class types are kept separately, keyed by the target's type reference.
 * `build` deduplicates the shared sets by identity, splits each one into reference targets and
 * other types, attaches the collected conformances, and drops groups that carry no requirement.
 */
package com.jetbrains.swift.codeinsight.resolve.requirements

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftReferenceClassType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftRequirementInfo
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenCustomHashMap
import it.unimi.dsi.fastutil.objects.ObjectOpenCustomHashSet
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet

/**
 * Normalizes the requirements of a generic declaration into groups of types that are required
 * to be the same, together with the conformance requirements of these types.
 */
class SwiftNormalizedRequirements private constructor(val groups: List<SwiftRequirementGroup>) {
   fun isEmpty(): Boolean {
      return groups.isEmpty()
   }

   class SwiftRequirementGroup(
      val targetTypes: Set<SwiftTypeReference>,
      val sameRequirements: Set<SwiftType>,
      val conformanceRequirements: Set<SwiftClassType>,
   ) {

      init {
         assert(targetTypes.isNotEmpty())
         // A lone target with neither a same-type type nor a conformance carries no information;
         // `build` filters such groups out before construction, so this should not fire.
         assert(!(targetTypes.size <= 1 && sameRequirements.isEmpty() && conformanceRequirements.isEmpty()))
      }

      /**
       * Resolves every target on each access; targets that resolve to nothing are excluded.
       */
      val genericVariables get() = targetTypes.filter { it.resolve() is SwiftGenericSymbol }

      /**
       * Prefers a concrete same-type requirement; otherwise wraps the first target that resolves
       * to a non-generic symbol, and returns null if there is none. Which element counts as first
       * depends on hash set iteration order.
       */
      val exactType: SwiftType? get() {
         sameRequirements.firstOrNull()?.let {
            return it
         }
         (targetTypes.firstOrNull { it.resolve()?.let { s -> s !is SwiftGenericSymbol } ?: false } ?: return null).let {
            return SwiftTypeFactory.getInstance().createClassType(it)
         }
      }

      /**
       * Conformance requirements are not counted.
       */
      val size get() = targetTypes.size + sameRequirements.size

      override fun toString(): String {
         return buildString {
            if (targetTypes.size > 1) {
               append('[')
            }
            // Sorting keeps the text stable despite hash set order; targets T and U with `== Int`
            // print as `[T, U] == Int`.
            targetTypes.asSequence().map { it.toString() }.sorted().joinTo(this)
            if (targetTypes.size > 1) {
               append(']')
            }
            if (sameRequirements.isNotEmpty()) {
               append(" == ")
               append(sameRequirements.joinToString { it.presentableText })
            }
            if (conformanceRequirements.isNotEmpty()) {
               append(": ")
               append(SwiftTypeFactory.getInstance().createProtocolCompositionType(conformanceRequirements.toList()).toString())
            }
         }
      }
   }

   companion object {
      @JvmStatic
      fun normalize(list: List<SwiftRequirementInfo>): SwiftNormalizedRequirements {
         return SwiftRequirementGroupBuilder().apply { addAll(list) }.build().let(::SwiftNormalizedRequirements)
      }
   }

   private class SwiftRequirementGroupBuilder {
      /**
       * Types joined by same-type requirements map to one shared set instance, so a merge must
       * repoint every member's key.
       */
      val groups = Object2ObjectOpenCustomHashMap<SwiftType, MutableSet<SwiftType>>(SwiftRequirementTypeEqualityStrategy)
      val conformances = Object2ObjectOpenCustomHashMap<SwiftTypeReference, MutableList<SwiftClassType>>(SwiftRequirementReferenceEqualityStrategy)

      fun addAll(requirement: List<SwiftRequirementInfo>) {
         requirement.forEach(::add)
      }

      fun add(requirement: SwiftRequirementInfo) {
         // Only the expected side is simplified; the target is used as given.
         val expectedType = SwiftTypeUtil.simplify(requirement.expectedType)
         val targetType = requirement.targetType
         if (requirement.kind == SwiftRequirementInfo.Kind.sameType) {
            addPair(targetType, expectedType)
         }
         else if (targetType != SwiftType.ANY) {
            SwiftTypeUtil.visitClassTypes(expectedType) {
               addSingle(targetType)
               conformances.getOrPut(targetType.reference) { mutableListOf() }.add(it)
            }
         }
      }

      private fun addPair(type1: SwiftType, type2: SwiftType) {
         val set1 = groups[type1]
         val set2 = groups[type2]
         // Both types already have groups: `set1` absorbs `set2`, then every former member of
         // `set2` is pointed at `set1`.
         if (set1 != null && set2 != null) {
            set1.addAll(set2)
            set2.forEach { groups[it] = set1 }
         }
         else if (set1 != null) {
            set1.add(type2)
            groups[type2] = set1
         }
         else if (set2 != null) {
            set2.add(type1)
            groups[type1] = set2
         }
         else {
            // Neither type has been seen yet, so a fresh two-element group starts.
            val set = createTypeSet()
            set.add(type1)
            set.add(type2)
            groups[type1] = set
            groups[type2] = set
         }

         // Invariant after any merge: both types sit in the same group and each one maps to it.
         assert(groups[type1]!!.contains(type1))
         assert(groups[type1]!!.contains(type2))
         assert(groups[type2]!!.contains(type1))
         assert(groups[type2]!!.contains(type2))
      }

      private fun addSingle(type: SwiftReferenceClassType) {
         groups.getOrPut(type, ::createTypeSet).add(type)
      }

      private fun createTypeSet(): ObjectOpenCustomHashSet<SwiftType> {
         return ObjectOpenCustomHashSet(SwiftRequirementTypeEqualityStrategy)
      }

      private fun createReferenceSet(): ObjectOpenCustomHashSet<SwiftTypeReference> {
         return ObjectOpenCustomHashSet(SwiftRequirementReferenceEqualityStrategy)
      }

      fun build(): List<SwiftRequirementGroup> {
         return groups
            .values
            .distinctByIdentity()
            .mapNotNull { group ->
               val targetTypes = group.mapNotNullTo(createReferenceSet()) { (it as? SwiftReferenceClassType)?.reference }
               val sameRequirements = group.filterNot { it is SwiftReferenceClassType }.toSet()
               // Conformances of every member are pooled: `T == U`, `T: P` and `U: Q` give group
               // `{T, U}` requiring `P` and `Q`.
               val conformanceRequirements = targetTypes.flatMap { conformances[it] ?: emptyList() }.toSet()
               // Mirrors the group's init assertion, so no empty group reaches the constructor.
               if (targetTypes.size <= 1 && sameRequirements.isEmpty() && conformanceRequirements.isEmpty()) {
                  null
               }
               else {
                  SwiftRequirementGroup(targetTypes, sameRequirements, conformanceRequirements)
               }
            }
      }

      // Several keys share the same set instance, so duplicates are removed by identity
      private fun <T> Collection<T>.distinctByIdentity(): Iterable<T> {
         return ReferenceOpenHashSet(this)
      }
   }
}
