/*
 * Ranks two lists of Swift generic requirements against each other, giving More, Less, Equal or
 * Ambiguous from the first list's side. compareRequirements normalizes both lists into groups, and
 * match pairs groups that share a target type. compareGroups then compares each pair by target
 * types, then same-type requirements, then conformances resolved to class symbols through
 * compareConformance. The per-pair results are folded so that any Ambiguous, or a mix of More and
 * Less, makes the whole answer Ambiguous.
 */
package com.jetbrains.swift.codeinsight.resolve.requirements

import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.codeinsight.resolve.requirements.SwiftNormalizedRequirements.SwiftRequirementGroup
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftRequirementInfo
import com.jetbrains.swift.symbols.SwiftTypeSymbol

import java.util.LinkedList

object SwiftRequirementPriorityComparator {
  enum class Result {
    More, Less, Ambiguous, Equal
  }

  @JvmStatic
  fun compareRequirements(requirements1: List<SwiftRequirementInfo>, requirements2: List<SwiftRequirementInfo>,
                          context: SwiftContext): Result {
    // Two empty lists are Equal without normalizing.
    if (requirements1.isEmpty() && requirements2.isEmpty()) {
      return Result.Equal
    }

    val normalized1 = SwiftNormalizedRequirements.normalize(requirements1)
    val normalized2 = SwiftNormalizedRequirements.normalize(requirements2)

    if (normalized1.isEmpty() && normalized2.isEmpty()) {
      return Result.Equal
    }
    // Normalization can drop everything, so emptiness is checked again; the side that still has
    // groups counts as more constrained.
    if (normalized1.isEmpty()) {
      return Result.Less
    }
    if (normalized2.isEmpty()) {
      return Result.More
    }

    val matches = match(normalized1, normalized2)

    val result = matches.map {
      val (group1, group2) = it
      compareGroups(group1, group2, context)
    }

    // One ambiguous pair decides the whole result, whatever the other pairs give.
    if (Result.Ambiguous in result) {
      return Result.Ambiguous
    }

    val more = Result.More in result
    val less = Result.Less in result
    // For example, pair results [More, Equal] give More, and [More, Less] give Ambiguous.
    return when {
      more && less -> Result.Ambiguous
      more -> Result.More
      less -> Result.Less
      else -> Result.Equal
    }
  }

  private fun match(requirements1: SwiftNormalizedRequirements,
                    requirements2: SwiftNormalizedRequirements): List<Pair<SwiftRequirementGroup?, SwiftRequirementGroup?>> {
    val result = mutableListOf<Pair<SwiftRequirementGroup?, SwiftRequirementGroup?>>()
    // Holds the second side's groups not yet paired; removing a group once matched pairs it at
    // most once.
    val used = requirements2.groups.toMutableSet()
    for (group1 in requirements1.groups) {
      // The cast throws unless the first target type is a SwiftTypeReference.
      val targetType = group1.targetTypes.first() as SwiftTypeReference
      // A group matches if it contains group1's first target type, or if group1 contains its first
      // target type.
      val group2 = used.removeFirst { it.targetTypes.contains(targetType) || group1.targetTypes.contains(it.targetTypes.first()) }
      result.add(group1 to group2)
    }
    // Second-side groups left unpaired get a null partner.
    result.addAll(used.map { null to it })
    return result
  }

  private fun <E> MutableCollection<E>.removeFirst(predicate: (E) -> Boolean): E? {
    val iterator = iterator()
    while (iterator.hasNext()) {
      val element = iterator.next()
      if (predicate(element)) {
        iterator.remove()
        return element
      }
    }
    return null
  }

  private fun compareGroups(group1: SwiftRequirementGroup?, group2: SwiftRequirementGroup?, context: SwiftContext): Result {

    // An unpaired group counts as More for side 1 or Less for side 1, depending on which side
    // holds it.
    if (group1 == null || group2 == null) {
      return when {
        (group1?.size ?: 0) > 0 -> Result.More
        (group2?.size ?: 0) > 0 -> Result.Less
        else -> {
          OCLog.LOG.error("Both must not be null")
          Result.Equal
        }
      }
    }

    // Each check in turn returns its first non-Equal answer; conformances are reached only when
    // both target sets and same-type sets are equal.
    compareTypeSets(group1.targetTypes, group2.targetTypes).takeIf { it != Result.Equal }?.let {
      return it
    }

    compareTypeSets(group1.sameRequirements, group2.sameRequirements).takeIf { it != Result.Equal }?.let {
      return it
    }

    var more = false
    var less = false

    var rest1 = 0
    // Copied so that matched conformances can be removed; what remains at the end is unmatched on
    // side 2.
    val conf2 = LinkedList(group2.conformanceRequirements)

    for (constraint1 in group1.conformanceRequirements) {
      // A constraint that does not resolve to a class symbol is skipped, and it is not counted in
      // rest1.
      val ref1 = SwiftTypeUtil.resolveClassTypeSymbol(constraint1) ?: continue
      // Removes every side-2 conformance that compares as non-ambiguous with ref1, not only the
      // first one.
      val matched = conf2.removeIf { ref2 ->
        when (compareConformance(ref1, ref2, context)) {
          Result.More -> {
            more = true
            true
          }
          Result.Less -> {
            less = true
            true
          }
          Result.Equal -> {
            true
          }
          Result.Ambiguous -> false
        }
      }
      if (!matched) {
        ++rest1
      }
    }

    val rest2 = conf2.size

    // For example, rest1=1, rest2=0 with no More or Less gives More; More with unmatched side-2
    // conformances gives Ambiguous.
    return when {
      rest1 > 0 && rest2 > 0 -> Result.Ambiguous
      more && less -> Result.Ambiguous
      more && rest2 == 0 -> Result.More
      more && rest2 > 0 -> Result.Ambiguous
      less && rest1 == 0 -> Result.Less
      less && rest1 > 0 -> Result.Ambiguous
      rest1 > 0 -> Result.More
      rest2 > 0 -> Result.Less
      else -> Result.Equal
    }
  }

  private fun compareConformance(symbol: SwiftTypeSymbol, conformance: SwiftType, context: SwiftContext): Result {

    // A conformance that cannot be resolved is Ambiguous, so it stays in conf2.
    val conformanceSymbol = SwiftTypeUtil.resolveClassTypeSymbol(conformance) ?: return Result.Ambiguous

    return when {
      symbol == conformanceSymbol -> Result.Equal
      SwiftTypeUtil.checkInheritorOrSelf(symbol, conformanceSymbol, context) -> {
        // conf1 is more specific
        Result.Less
      }
      SwiftTypeUtil.checkInheritorOrSelf(conformanceSymbol, symbol, context) -> {
        // conf2 is more specific
        Result.More
      }
      else -> Result.Ambiguous
    }
  }

  private fun <T> compareTypeSets(types1: Set<T>, types2: Set<T>): Result {
    val size1 = types1.size
    val size2 = types2.size

    return when {
      // For example, {A,B} against {A} gives More, and {A} against {B} gives Ambiguous.
      size1 > size2 && types1.containsAll(types2) -> Result.More
      size1 < size2 && types2.containsAll(types1) -> Result.Less
      size1 == size2 && types1 == types2 -> Result.Equal
      else -> Result.Ambiguous
    }
  }
}
