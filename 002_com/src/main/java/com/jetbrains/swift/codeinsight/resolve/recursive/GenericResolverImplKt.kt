/*
 * Infers a type for a generic variable. A direct substitutor entry wins; otherwise the partial
 * substitutions are searched depth-first. The search follows chains of variables until a
 * candidate's class symbol is not itself a generic variable.
 */
@file:JvmName("GenericResolverImplKt")

package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType

fun inferType(variable: GenericVariable, substitutor: SwiftSubstitutor, partialSubstitutions: MultiMap<GenericVariable, Substitution>): SwiftType? {

  val substitutionMap = substitutor.substitutionMap
  // A present key returns its value, even null, without falling back to the partial search.
  if (substitutionMap.containsKey(variable)) {
    return substitutionMap[variable] as SwiftType?
  }
  return findFirstTypeSymbol(variable, partialSubstitutions, ContainerUtil.newHashSet())
}

private fun findFirstTypeSymbol(variable: GenericVariable, substitutions: MultiMap<GenericVariable, Substitution>, processed: MutableSet<GenericVariable>): SwiftType? {

  // The processed set breaks cycles; with T→U and U→T, revisiting T returns null.
  if (!processed.add(variable)) {
    // recursion
    return null
  }
  // Substitutions are tried in order, and the first that leads to a concrete type wins.
  for (substitution in substitutions[variable]) {
    var candidate = substitution.type.resolveType()
    var symbol = SwiftTypeUtil.resolveClassTypeSymbol(candidate)
    if (symbol !is GenericVariable) {
      return candidate
    }

    // At most one variable is collected here, the candidate's own symbol.
    var candidates = ContainerUtil.newArrayList<GenericVariable>()
    if (symbol is GenericVariable) {
      candidates.add(symbol)
    }

    for (genericVariable in candidates) {
      var ret = findFirstTypeSymbol(genericVariable, substitutions, processed)
      if (ret != null) {
        return ret
      }
    }
  }
  return null
}
