/*
 * Treats a lazily computed type equation as optional: it fails with IncompleteResolveException
 * only when the computed type is exactly the UNKNOWN type, and it marks itself "ignorable" in its
 * debug text.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObject

class AdditionalLazyTypeEquation(
  declaration: SwiftTypeObject,
  lazyActualType: (SwiftPartialSubstitutor) -> SwiftExpectedTypeInfo,
  variables: Set<GenericVariable> = SwiftSubstitutionUtil.collectUsedGenericVariables(declaration),
  context: SwiftPlace,
  comment: String,
) : LazyTypeEquation(
  declaration,
  lazyActualType,
  variables,
  context,
  comment
) {
  override fun checkType(value: SwiftExpectedTypeInfo) {
    // The check is by identity (`!==`), so only the shared UNKNOWN instance aborts; every other
    // type, including one that merely compares equal to UNKNOWN, passes silently.
    if (value.type !== SwiftType.UNKNOWN) return
    throw IncompleteResolveException()
  }

  override fun toString(): String {
    return "ignorable ${super.toString()}"
  }
}
